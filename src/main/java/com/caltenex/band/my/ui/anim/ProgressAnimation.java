/*
 * Draws goal progress as an arc by laying a private drawable over an image view's picture and
 * animating its frame number. The constructor installs the drawable once. Each replay() runs a
 * ValueAnimator whose integer values go to setFrame, which stores the frame and invalidates so
 * that draw() repaints the sweep.
 */
package com.caltenex.band.my.ui.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.caltenex.band.my.R;

/**
 * 目标完成度圆环：在控件原有图片之上画一段从 12 点钟方向顺时针的圆弧，replay 时从起点走到终点。
 * <p>
 * Progress runs in frames 0 to 60, frame 60 being the full ring; callers scale a goal percentage
 * by 1.64 to get there, and any frame past 60 shows the full ring. Type 1 (sport) and type 2
 * (sleep) draw in their own colours.
 */
public class ProgressAnimation {

    /**
     * Any other type value, sport included, takes the green colour.
     */
    private static final int TYPE_SLEEP = 2;

    private static final int MAX_FRAME = 60;
    /**
     * Milliseconds per frame, so a full sweep from 0 to 60 lasts 960 ms.
     */
    private static final long DURATION_PER_FRAME = 16;

    private final RingDrawable mRingDrawable;
    private ValueAnimator mAnimator;

    public ProgressAnimation(ImageView imageView, int type) {
        Context context = imageView.getContext();
        int color = context.getResources().getColor(type == TYPE_SLEEP ? R.color.purple : R.color.green);
        // The stroke is 4 dp converted to pixels: at density 3 it is 12 px.
        mRingDrawable = new RingDrawable(color,
                4 * context.getResources().getDisplayMetrics().density);
        // The ring is laid over the view's own image, which also gives it its size.
        Drawable image = imageView.getDrawable();
        if (image != null) {
            imageView.setImageDrawable(new LayerDrawable(new Drawable[]{image, mRingDrawable}));
        } else {
            imageView.setImageDrawable(mRingDrawable);
        }
    }

    public void replay(int fromFrame, int toFrame) {
        if (mAnimator != null) {
            // Cancelling first keeps an earlier run from sending frames after the new one starts.
            mAnimator.cancel();
        }
        // Clamped to 0..60, so replay(0, 82) animates to 60 and replay(-5, 30) starts at 0.
        int from = Math.max(0, Math.min(MAX_FRAME, fromFrame));
        int to = Math.max(0, Math.min(MAX_FRAME, toFrame));
        mAnimator = ValueAnimator.ofInt(from, to);
        // Duration scales with distance: 0 to 45 takes 720 ms, and equal ends give zero.
        mAnimator.setDuration(Math.abs(to - from) * DURATION_PER_FRAME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRingDrawable.setFrame((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private static class RingDrawable extends Drawable {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mOval = new RectF();
        private int mFrame;

        RingDrawable(int color, float strokeWidth) {
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setFrame(int frame) {
            mFrame = frame;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Half the stroke is inset on each side, so the stroke, which is centred on the oval's
            // edge, stays inside the bounds.
            float inset = mPaint.getStrokeWidth() / 2f;
            float size = Math.min(bounds.width(), bounds.height());
            float left = bounds.exactCenterX() - size / 2f + inset;
            float top = bounds.exactCenterY() - size / 2f + inset;
            // The oval is a centred square of the shorter side: bounds of 200 by 150 with a 12 px
            // stroke give an oval 138 px across, starting 31 px from the left edge.
            mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
            // The sweep is 6 degrees per frame, so frame 30 draws half a ring and frame 0 draws
            // nothing.
            canvas.drawArc(mOval, -90, 360f * mFrame / MAX_FRAME, false, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the arc is painted and the rest of the bounds stays clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
