/*
 * Starts and stops an endless rotation on one image view; the view holds the running animation, so
 * stop() only has to clear it.
 */
package com.caltenex.band.my.ui.anim;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 测量中的动画：测量图标绕中心旋转，直到 stop()。
 */
public class MeasureAnimation {

    private final ImageView mImageView;

    public MeasureAnimation(ImageView imageView) {
        mImageView = imageView;
    }

    public void play() {
        // One full turn per 1200 ms about the view's centre, linear so the speed is even.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        mImageView.startAnimation(rotate);
    }

    public void stop() {
        mImageView.clearAnimation();
    }
}
