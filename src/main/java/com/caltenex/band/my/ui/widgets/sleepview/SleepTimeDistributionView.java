/*
 * Draws a night's sleep segments as side-by-side bars that fill the padded width in proportion to
 * their minutes. setSleepTimeDistribution keeps the info's detail list and asks for a redraw, and
 * onDraw reads that list on each pass, so later changes to the same list show on the next draw.
 */
package com.caltenex.band.my.ui.widgets.sleepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;

import java.util.List;

/**
 * 睡眠分布图：把一晚的睡眠段从左到右按时长比例排成柱条。
 * <p>
 * Type 2 (deep) is drawn full height, 1 (light) two thirds and 0 (awake) one third, each in its
 * own colour. Null or an empty list clears the view.
 */
public class SleepTimeDistributionView extends View {

    /**
     * Codes compared with detail.getType(); any other value is drawn like awake by the switch's
     * default branch.
     */
    private static final int TYPE_AWAKE = 0;
    private static final int TYPE_LIGHT = 1;
    private static final int TYPE_DEEP = 2;

    private final Paint mDeepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAwakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<DeviceSleepDataInfo.DataBean.DetailBean> mDetails;

    public SleepTimeDistributionView(Context context) {
        this(context, null);
    }

    public SleepTimeDistributionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepTimeDistributionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDeepPaint.setColor(context.getResources().getColor(R.color.sleep_chart_deep_bar_color));
        mLightPaint.setColor(context.getResources().getColor(R.color.sleep_chart_shallow_bar_color));
        mAwakePaint.setColor(context.getResources().getColor(R.color.yellow));
    }

    public void setSleepTimeDistribution(SleepTimeDistributionInfo info) {
        // A null info leaves mDetails null, so onDraw returns before drawing and the view is
        // blank.
        mDetails = info == null ? null : info.getDetail();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDetails == null || mDetails.isEmpty()) {
            return;
        }
        // Negative totals count as zero here and again when scaling, so segment widths add up to
        // exactly the padded width.
        int totalMinutes = 0;
        for (DeviceSleepDataInfo.DataBean.DetailBean detail : mDetails) {
            totalMinutes += Math.max(0, detail.getTotal());
        }
        // An all-zero night draws nothing, which also avoids dividing by zero below.
        if (totalMinutes <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        float left = getPaddingLeft();
        for (DeviceSleepDataInfo.DataBean.DetailBean detail : mDetails) {
            // Example: totals 60, 30 and 90 give 180 minutes; over 360 px the segments are 120, 60
            // and 180 px wide.
            float segmentWidth = width * Math.max(0, detail.getTotal()) / totalMinutes;
            Paint paint;
            float segmentHeight;
            switch (detail.getType()) {
                case TYPE_DEEP:
                    paint = mDeepPaint;
                    segmentHeight = height;
                    break;
                case TYPE_LIGHT:
                    paint = mLightPaint;
                    segmentHeight = height * 2 / 3f;
                    break;
                case TYPE_AWAKE:
                default:
                    paint = mAwakePaint;
                    segmentHeight = height / 3f;
                    break;
            }
            // Bars rise from the bottom padding edge, and left moves on by each width so segments
            // touch without gaps.
            canvas.drawRect(left, bottom - segmentHeight, left + segmentWidth, bottom, paint);
            left += segmentWidth;
        }
    }
}
