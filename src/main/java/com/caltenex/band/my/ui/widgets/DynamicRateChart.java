package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态心率柱状图：每个读数一根柱子，从左到右按时间排列。
 * <p>
 * With interval areas set (the age-based zone boundaries, ascending), each bar takes the colour
 * of its zone: colour i for a value that has reached i boundaries, the last colour for every
 * zone beyond the colours given; each boundary is drawn as a dashed line. A single colour paints
 * every bar. With a marker set, touching the chart highlights the nearest bar and shows the marker
 * above it; without one, touches pass on to the parent.
 */
public class DynamicRateChart extends View {

    private ChartData mData;
    private int[] mBarColors = new int[]{Color.RED};
    private int mHighlightColor = Color.RED;
    private Float[] mIntervalArea;
    private DynamicRateChartMarker mMarker;
    private int mHighlightIndex = -1;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIntervalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DynamicRateChart(Context context) {
        this(context, null);
    }

    public DynamicRateChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicRateChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mIntervalPaint.setColor(Color.LTGRAY);
        mIntervalPaint.setStyle(Paint.Style.STROKE);
        mIntervalPaint.setStrokeWidth(density);
        mIntervalPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    /**
     * Clears the data and the highlight, ready for new colours and data.
     */
    public void initDynamicChart() {
        mData = null;
        mHighlightIndex = -1;
        invalidate();
    }

    public void setBarColor(int[] colors) {
        mBarColors = colors;
        invalidate();
    }

    public void setBarHighlightColor(int color) {
        mHighlightColor = color;
        invalidate();
    }

    public void setIntervalArea(Float[] intervalArea) {
        mIntervalArea = intervalArea;
        invalidate();
    }

    public void setMarkerView(DynamicRateChartMarker marker) {
        mMarker = marker;
    }

    /**
     * Takes a copy of the readings, so later changes to the caller's list do not reach the chart.
     */
    public void setData(List<Float> values) {
        mData = new ChartData(new ArrayList<>(values));
        mHighlightIndex = -1;
        invalidate();
    }

    /**
     * Replaces the readings of the existing data.
     */
    public void notifyChanged(ArrayList<Float> values) {
        mData.values = new ArrayList<>(values);
        mHighlightIndex = -1;
        invalidate();
    }

    /**
     * The chart's data, or null before any is set.
     */
    public ChartData getData() {
        return mData;
    }

    private int getZoneColor(float value) {
        int zone = 0;
        if (mIntervalArea != null) {
            for (Float boundary : mIntervalArea) {
                if (boundary != null && value >= boundary) {
                    zone++;
                }
            }
        }
        return mBarColors[Math.min(zone, mBarColors.length - 1)];
    }

    private float getMaxValue() {
        float max = 0;
        for (Float value : mData.values) {
            max = Math.max(max, value);
        }
        if (mIntervalArea != null) {
            for (Float boundary : mIntervalArea) {
                if (boundary != null) {
                    max = Math.max(max, boundary);
                }
            }
        }
        return max <= 0 ? 1 : max * 1.1f;
    }

    private float getSlotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mData.values.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.values.isEmpty()) {
            return;
        }
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float chartHeight = bottom - top;
        float maxValue = getMaxValue();
        float slot = getSlotWidth();
        float left = getPaddingLeft();

        if (mIntervalArea != null) {
            for (Float boundary : mIntervalArea) {
                if (boundary != null) {
                    float y = bottom - chartHeight * boundary / maxValue;
                    canvas.drawLine(left, y, getWidth() - getPaddingRight(), y, mIntervalPaint);
                }
            }
        }

        for (int i = 0; i < mData.values.size(); i++) {
            float value = mData.values.get(i);
            float barLeft = left + i * slot + slot * 0.1f;
            float barRight = left + (i + 1) * slot - slot * 0.1f;
            float barTop = bottom - chartHeight * value / maxValue;
            mBarPaint.setColor(i == mHighlightIndex ? mHighlightColor : getZoneColor(value));
            canvas.drawRect(barLeft, barTop, barRight, bottom, mBarPaint);
        }

        if (mMarker != null && mHighlightIndex >= 0) {
            drawMarker(canvas, left + (mHighlightIndex + 0.5f) * slot,
                    bottom - chartHeight * mData.values.get(mHighlightIndex) / maxValue);
        }
    }

    private void drawMarker(Canvas canvas, float x, float y) {
        mMarker.refreshContent(mHighlightIndex, mData.values.get(mHighlightIndex));
        mMarker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = mMarker.getMeasuredWidth();
        int height = mMarker.getMeasuredHeight();
        mMarker.layout(0, 0, width, height);
        // Kept inside the chart: centred over the bar, above its top.
        float dx = Math.max(0, Math.min(getWidth() - width, x - width / 2f));
        float dy = Math.max(0, y - height);
        canvas.save();
        canvas.translate(dx, dy);
        mMarker.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMarker == null || mData == null || mData.values.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int index = (int) ((event.getX() - getPaddingLeft()) / getSlotWidth());
                index = Math.max(0, Math.min(mData.values.size() - 1, index));
                if (index != mHighlightIndex) {
                    mHighlightIndex = index;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The readings shown by the chart: one data set once data is set.
     */
    public static class ChartData {

        private List<Float> values;

        ChartData(List<Float> values) {
            this.values = values;
        }

        public int getDataSetCount() {
            return values == null ? 0 : 1;
        }
    }
}
