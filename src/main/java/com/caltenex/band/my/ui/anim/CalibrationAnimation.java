/*
 * Wraps a view rotation plus a one-way completion flag that callers can poll after complete() has
 * cleared the animation.
 */
package com.caltenex.band.my.ui.anim;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 升级/校准进行中的动画：图片绕中心不停旋转，complete() 后停止且不再重复。
 */
public class CalibrationAnimation {

    private final ImageView mImageView;
    private boolean isComplete = false;

    public CalibrationAnimation(ImageView imageView) {
        mImageView = imageView;
    }

    public void play() {
        // Pivots at half the width and half the height of the view itself, turning once per 1500
        // ms at constant speed and repeating until clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        mImageView.startAnimation(rotate);
    }

    /**
     * Stops the rotation and marks the work done.
     */
    public void complete() {
        mImageView.clearAnimation();
        // Nothing resets the flag; calling play() again spins the image, but isComplete() stays
        // true.
        isComplete = true;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
