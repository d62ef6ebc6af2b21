/*
 * Runs an endless pulse on one image view until stop() clears it.
 */
package com.caltenex.band.my.ui.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 心率测量中的动画：心形图标像心跳一样放大缩小，直到 stop()。
 */
public class RateMeasureAnimation {

    private final ImageView mImageView;

    public RateMeasureAnimation(ImageView imageView) {
        mImageView = imageView;
    }

    public void play() {
        // Grows to 1.2 times about the centre in 400 ms, then REVERSE shrinks it back, so each
        // beat lasts 800 ms.
        ScaleAnimation beat = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        beat.setDuration(400);
        beat.setRepeatMode(Animation.REVERSE);
        beat.setRepeatCount(Animation.INFINITE);
        mImageView.startAnimation(beat);
    }

    public void stop() {
        mImageView.clearAnimation();
    }
}
