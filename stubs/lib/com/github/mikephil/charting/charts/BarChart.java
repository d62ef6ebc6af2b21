/*
 * Lays out each x index as a slot one bar wide per data set, plus the group space. Values map to
 * pixels through the left and right transformers, which are prepared again before each draw and
 * tap. The first x index in view is kept clamped to the data, both when dragging and when the data
 * changes.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's BarChart (com.github.mikephil.charting, not served here): a
 * plain view that keeps its BarData and draws it as simple (stacked) bars with x labels, limit
 * lines, axis lines and, where switched on, grid, y labels, values, shadows and legend. At most the
 * visible range of x indexes is in view; a horizontal drag scrolls it. A tap highlights the bar and
 * tells the listener; tapping the highlighted bar again clears it. Bar heights can rise with
 * {@link #animateY}. It does not zoom, so the zoom switches are only kept.
 */
public class BarChart extends View {

    protected BarData mData;
    protected ChartAnimator mAnimator;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Transformer mLeftTransformer = new Transformer();
    private final Transformer mRightTransformer = new Transformer();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float mDp;
    private final int mTouchSlop;

    private String mDescription = "Description";
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = true;
    private int mMaxVisibleValueCount = 100;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;
    private boolean mScaleEnabled = true;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLowestVisibleX;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mListener;
    private float mTouchDownX;
    private float mTouchDownLowestX;
    private boolean mDragging;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDp = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextSize(10 * mDp);
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Takes changed data or x labels into account and redraws.
     */
    public void notifyDataSetChanged() {
        mLowestVisibleX = clampLowest(mLowestVisibleX);
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftTransformer : mRightTransformer;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Values are written only while fewer x indexes than this are in view.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        notifyDataSetChanged();
    }

    /**
     * Scrolls so the given x index is the first in view, as far as the data allows.
     */
    public void moveViewToX(float xIndex) {
        mLowestVisibleX = clampLowest(xIndex);
        invalidate();
    }

    /**
     * Highlights the bar without telling the listener; a negative index clears the highlight.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        mHighlight = xIndex < 0 || mData == null ? null : new Highlight(xIndex, dataSetIndex);
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    /**
     * Where a marker for the entry would go, in pixels: the top middle of its bar. This plain chart
     * draws no marker view itself.
     */
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        float[] pos = new float[]{barLeft(e.getXIndex(), highlight.getDataSetIndex()) + 0.5f,
                e.getVal() * mAnimator.getPhaseY()};
        getTransformer(mData.getDataSetByIndex(highlight.getDataSetIndex()).getAxisDependency())
                .pointValuesToPixel(pos);
        return pos;
    }

    private int xCount() {
        return mData == null ? 0 : mData.getXVals().size();
    }

    private float visibleRange() {
        return Math.max(1, Math.min(mVisibleXRangeMaximum, xCount()));
    }

    private float clampLowest(float lowest) {
        return Math.max(0, Math.min(lowest, xCount() - visibleRange()));
    }

    /**
     * Width of one x index in chart values: one bar per data set plus the group space.
     */
    private float step() {
        return mData.getDataSetCount() + mData.getGroupSpace();
    }

    private float barLeft(int xIndex, int dataSetIndex) {
        return xIndex * step() + mData.getGroupSpace() / 2f + dataSetIndex;
    }

    private float axisMin(YAxis axis) {
        return axis.getAxisMinValue() != null ? axis.getAxisMinValue() : Math.min(0, mData.getYMin());
    }

    /**
     * The library adds ten percent of space above the highest value by default. Here the maximum
     * is the highest value itself, so the tallest bar reaches the top of the content area.
     */
    private float axisMax(YAxis axis) {
        float max = axis.getAxisMaxValue() != null ? axis.getAxisMaxValue() : mData.getYMax();
        return max > axisMin(axis) ? max : axisMin(axis) + 1;
    }

    private void prepare(Transformer transformer, YAxis axis) {
        transformer.prepare(mLowestVisibleX * step(), visibleRange() * step(), axisMin(axis), axisMax(axis), mContent);
    }

    /**
     * Lays out the content area (room for x labels and legend below) and the two axes' transformers
     * for the range in view.
     */
    private void prepareTransformers() {
        float textHeight = mPaint.getTextSize();
        float bottomSpace = textHeight + 6 * mDp + (mLegend.isEnabled() ? textHeight + 6 * mDp : 0);
        mContent.set(getPaddingLeft() + 10 * mDp, getPaddingTop() + 10 * mDp,
                getWidth() - getPaddingRight() - 10 * mDp, getHeight() - getPaddingBottom() - bottomSpace);
        prepare(mLeftTransformer, mAxisLeft);
        prepare(mRightTransformer, mAxisRight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || xCount() == 0) {
            return;
        }
        prepareTransformers();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, mLeftTransformer, mContent.left, Paint.Align.LEFT);
        drawYAxis(canvas, mAxisRight, mRightTransformer, mContent.right, Paint.Align.RIGHT);

        int first = (int) Math.floor(mLowestVisibleX);
        int last = Math.min(xCount() - 1, (int) Math.ceil(mLowestVisibleX + visibleRange()));
        boolean valuesFit = visibleRange() < mMaxVisibleValueCount;
        canvas.save();
        canvas.clipRect(mContent.left, 0, mContent.right, getHeight());
        for (int setIndex = 0; setIndex < mData.getDataSetCount(); setIndex++) {
            IBarDataSet set = mData.getDataSetByIndex(setIndex);
            Transformer transformer = getTransformer(set.getAxisDependency());
            for (BarEntry entry : set.getYVals()) {
                if (entry.getXIndex() >= first && entry.getXIndex() <= last) {
                    drawBar(canvas, set, setIndex, entry, transformer, valuesFit);
                }
            }
        }
        drawXAxis(canvas, first, last);
        canvas.restore();

        // Only the left axis's limit lines are drawn here, and their labels are not written. The
        // library draws the limit lines of both axes, with their labels.
        for (LimitLine limitLine : mAxisLeft.getLimitLines()) {
            float[] pts = {0, limitLine.getLimit()};
            mLeftTransformer.pointValuesToPixel(pts);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(limitLine.getLineColor());
            mPaint.setStrokeWidth(limitLine.getLineWidth());
            mPaint.setPathEffect(limitLine.getDashPathEffect());
            canvas.drawLine(mContent.left, pts[1], mContent.right, pts[1], mPaint);
            mPaint.setPathEffect(null);
        }
        drawLegendAndDescription(canvas);
    }

    private void drawBar(Canvas canvas, IBarDataSet set, int setIndex, BarEntry entry, Transformer transformer,
                         boolean valuesFit) {
        float left = barLeft(entry.getXIndex(), setIndex) + set.getBarSpace() / 2f;
        float right = left + 1 - set.getBarSpace();
        float phase = mAnimator.getPhaseY();
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawBarShadow) {
            float[] shadow = {left, 0, right, 0};
            transformer.pointValuesToPixel(shadow);
            mPaint.setColor(Color.rgb(215, 215, 215));
            canvas.drawRect(shadow[0], mContent.top, shadow[2], mContent.bottom, mPaint);
        }
        float[] parts = entry.getVals() != null ? entry.getVals() : new float[]{entry.getVal()};
        float base = 0;
        for (int i = 0; i < parts.length; i++) {
            float[] rect = {left, (base + parts[i]) * phase, right, base * phase};
            transformer.pointValuesToPixel(rect);
            mPaint.setColor(set.getColor(entry.getVals() != null ? i : entry.getXIndex()));
            canvas.drawRect(rect[0], rect[1], rect[2], rect[3], mPaint);
            base += parts[i];
        }
        float[] top = {left, entry.getVal() * phase, right, 0};
        transformer.pointValuesToPixel(top);
        if (mHighlight != null && mHighlight.getXIndex() == entry.getXIndex()
                && mHighlight.getDataSetIndex() == setIndex) {
            mPaint.setColor(set.getHighLightColor());
            mPaint.setAlpha(set.getHighLightAlpha());
            canvas.drawRect(top[0], top[1], top[2], top[3], mPaint);
            mPaint.setAlpha(255);
        }
        if (set.isDrawValuesEnabled() && valuesFit) {
            // The data set's value text colour and size are not used. Values are always black at
            // the chart's own text size, where the library uses each data set's value colour and
            // size.
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mDrawValueAboveBar ? top[1] - 3 * mDp : top[1] + mPaint.getTextSize() + 3 * mDp;
            canvas.drawText(String.valueOf(entry.getVal()), (top[0] + top[2]) / 2f, y, mPaint);
        }
    }

    /**
     * The x labels always go below the content here, while the library's x axis puts them on top
     * by default.
     */
    private void drawXAxis(Canvas canvas, int first, int last) {
        List<String> xVals = mData.getXVals();
        int every = mXAxis.getSpaceBetweenLabels() + 1;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = first; i <= last; i++) {
            float[] center = {i * step() + step() / 2f, 0};
            mLeftTransformer.pointValuesToPixel(center);
            if (mXAxis.isDrawLabelsEnabled() && i % every == 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(xVals.get(i), center[0], mContent.bottom + mPaint.getTextSize() + 3 * mDp, mPaint);
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mDp);
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(center[0], mContent.top, center[0], mContent.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    /**
     * Axis line at the side, and five evenly spaced grid lines and labels from minimum to maximum.
     */
    private void drawYAxis(Canvas canvas, YAxis axis, Transformer transformer, float x, Paint.Align align) {
        mPaint.setTextAlign(align);
        float min = axisMin(axis);
        float max = axisMax(axis);
        // The library rounds the label step to readable numbers and by default puts the labels
        // outside the content area. Here the five labels are the raw float values, written at the
        // content edge. For a 0 to 10 axis they read 0.0, 2.5, 5.0, 7.5 and 10.0.
        for (int i = 0; i <= 4; i++) {
            float value = min + (max - min) * i / 4f;
            float[] pts = {0, value};
            transformer.pointValuesToPixel(pts);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mDp);
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mContent.left, pts[1], mContent.right, pts[1], mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(axis.getTextColor());
                canvas.drawText(String.valueOf(value), x, pts[1], mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(axis.getAxisLineWidth());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        float y = getHeight() - getPaddingBottom() - 3 * mDp;
        if (mLegend.isEnabled()) {
            float x = mContent.left;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                IBarDataSet set = mData.getDataSetByIndex(i);
                mPaint.setColor(set.getColor(0));
                float size = mPaint.getTextSize();
                canvas.drawRect(x, y - size, x + size, y, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x + size * 1.5f, y, mPaint);
                x += size * 2.5f + mPaint.measureText(set.getLabel());
            }
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mContent.right, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || xCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prepareTransformers();
                mTouchDownX = event.getX();
                mTouchDownLowestX = mLowestVisibleX;
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mTouchDownX;
                if (mDragging || Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    mLowestVisibleX = clampLowest(mTouchDownLowestX - dx / (mLeftTransformer.getXScale() * step()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    prepareTransformers();
                    onTap(event.getX());
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x) {
        float value = mLeftTransformer.pixelToXValue(x);
        int xIndex = (int) Math.floor(value / step());
        int setIndex = (int) Math.floor(value - xIndex * step() - mData.getGroupSpace() / 2f);
        if (xIndex < 0 || xIndex >= xCount() || setIndex < 0 || setIndex >= mData.getDataSetCount()) {
            return;
        }
        if (mHighlight != null && mHighlight.getXIndex() == xIndex && mHighlight.getDataSetIndex() == setIndex) {
            mHighlight = null;
            invalidate();
            if (mListener != null) {
                mListener.onNothingSelected();
            }
            return;
        }
        for (BarEntry entry : mData.getDataSetByIndex(setIndex).getYVals()) {
            if (entry.getXIndex() == xIndex) {
                mHighlight = new Highlight(xIndex, setIndex);
                invalidate();
                if (mListener != null) {
                    mListener.onValueSelected(entry, setIndex, mHighlight);
                }
                return;
            }
        }
    }
}
