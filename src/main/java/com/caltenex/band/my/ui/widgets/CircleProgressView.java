/*
 * Draws a full grey ring with an orange arc over it, whose sweep is the stored progress as a share
 * of 100. setProgress clamps the value and redraws. Both paints use the same stroke width and the
 * same oval, so the arc lies exactly on the ring.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上从 12 点钟方向顺时针画出 0–100 的进度。
 */
public class CircleProgressView extends View {

    private static final int MAX_PROGRESS = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 4dp stroke in pixels, shared by both paints so the arc covers the ring exactly.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(strokeWidth);
        mRingPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        // Round caps extend past the arc's ends by half the stroke width, so even a small progress
        // shows as a dot.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
    }

    /**
     * @param progress 0 to 100; values outside are drawn as the nearest end
     */
    public void setProgress(int progress) {
        // Example: 150 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval, so insetting by half of it keeps the ring inside the
        // largest centred square.
        float inset = mRingPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(mOval, mRingPaint);
        // Android measures angles clockwise from 3 o'clock, so -90 starts at 12 o'clock; a
        // progress of 25 sweeps 90°, to 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
    }
}
