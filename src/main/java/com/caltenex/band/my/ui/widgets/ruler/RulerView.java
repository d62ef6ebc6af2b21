package com.caltenex.band.my.ui.widgets.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向刻度尺：中间的指针指向当前值，左右拖动刻度改变数值。
 * <p>
 * A partition is the span between two long marks: it covers partitionValue units, is
 * partitionWidthInDP wide and is cut into smallPartitionCount small steps, so one step is
 * partitionValue / smallPartitionCount units and the value always moves in whole steps. Long
 * marks stand at multiples of partitionValue and are labelled value / partitionScale, so an inch
 * ruler with partition 12 and scale 12 is labelled in feet.
 * <p>
 * The setters only store; refershRule() applies them: the value jumps to the origin (held inside
 * start..end), the ruler is redrawn and the listener is told the value. While dragging, the
 * listener hears every change.
 */
public class RulerView extends View {

    private int mStartValue = 0;
    private int mEndValue = 100;
    private int mOriginValue = 0;
    private int mPartitionWidthInDP = 50;
    private int mPartitionValue = 5;
    private int mSmallPartitionCount = 5;
    private int mPartitionScale = 1;

    private int mCurrentValue;
    private OnValueChangeListener mValueChangeListener;

    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX;
    private int mDownValue;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mScalePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        mScalePaint.setStrokeWidth(density);
        mTextPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mIndicatorPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        mIndicatorPaint.setStrokeWidth(3 * density);
    }

    public void setStartValue(int startValue) {
        mStartValue = startValue;
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
    }

    public void setOriginValue(int originValue) {
        mOriginValue = originValue;
    }

    public void setPartitionWidthInDP(int partitionWidthInDP) {
        mPartitionWidthInDP = partitionWidthInDP;
    }

    public void setPartitionValue(int partitionValue) {
        mPartitionValue = partitionValue;
    }

    public void setSmallPartitionCount(int smallPartitionCount) {
        mSmallPartitionCount = smallPartitionCount;
    }

    public void setPartitionScale(int partitionScale) {
        mPartitionScale = partitionScale;
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    /**
     * Applies the stored range and origin, redraws, and reports the value.
     */
    public void refershRule() {
        mCurrentValue = clampValue(mOriginValue);
        invalidate();
        notifyValueChange();
    }

    private int getStepValue() {
        return Math.max(1, mPartitionValue / Math.max(1, mSmallPartitionCount));
    }

    private float getPixelsPerUnit() {
        float partitionWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mPartitionWidthInDP, getResources().getDisplayMetrics());
        return partitionWidth / Math.max(1, mPartitionValue);
    }

    private int clampValue(int value) {
        return Math.max(mStartValue, Math.min(mEndValue, value));
    }

    private void notifyValueChange() {
        if (mValueChangeListener != null) {
            mValueChangeListener.onValueChange(mCurrentValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float pixelsPerUnit = getPixelsPerUnit();
        int step = getStepValue();
        float longMark = height * 0.45f;
        float shortMark = height * 0.25f;

        canvas.drawLine(0, 0, getWidth(), 0, mScalePaint);
        for (int value = mStartValue; value <= mEndValue; value++) {
            if (value % step != 0 && value % mPartitionValue != 0) {
                continue;
            }
            float x = centerX + (value - mCurrentValue) * pixelsPerUnit;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            if (value % mPartitionValue == 0) {
                canvas.drawLine(x, 0, x, longMark, mScalePaint);
                String label = String.valueOf(value / Math.max(1, mPartitionScale));
                canvas.drawText(label, x, longMark + mTextPaint.getTextSize() * 1.3f, mTextPaint);
            } else {
                canvas.drawLine(x, 0, x, shortMark, mScalePaint);
            }
        }
        canvas.drawLine(centerX, 0, centerX, height * 0.6f, mIndicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mCurrentValue;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // Dragging the marks to the left brings larger values under the pointer.
                float units = (mDownX - event.getX()) / getPixelsPerUnit();
                int step = getStepValue();
                int value = mDownValue + Math.round(units / step) * step;
                value = clampValue(value);
                if (value != mCurrentValue) {
                    mCurrentValue = value;
                    invalidate();
                    notifyValueChange();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }
}
