/*
 * Draws one horizontal bar split into five segments, laid out left to right from the lowest zone.
 * Each segment's width is its zone's count as a share of all counts. setDynamicRateData stores the
 * counts and redraws, and onDraw sums them and places the segments end to end.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caltenex.band.my.R;

/**
 * 动态心率区间分布：一条横条按五个心率区间（轻松、燃脂、有氧、无氧、极限）的读数个数分段，
 * 颜色与图表的区间颜色一致。No readings leave the bar empty.
 */
public class DynamicRateDistributionView extends View {

    /**
     * One paint per zone, using the same index as mCounts.
     */
    private final Paint[] mZonePaints = new Paint[5];
    private final int[] mCounts = new int[5];

    public DynamicRateDistributionView(Context context) {
        this(context, null);
    }

    public DynamicRateDistributionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicRateDistributionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colour resource ids, resolved below; their order must match the order of the counts.
        int[] colors = new int[]{
                R.color.rate_light,
                R.color.rate_wight,
                R.color.rate_aerobic,
                R.color.rate_anaerobic,
                R.color.rate_max
        };
        for (int i = 0; i < colors.length; i++) {
            mZonePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            mZonePaints[i].setColor(context.getResources().getColor(colors[i]));
        }
    }

    /**
     * Reading counts per zone, lowest zone first.
     */
    public void setDynamicRateData(int lightCount, int wightCount, int aerobicCount,
                                   int anaerobicCount, int maxCount) {
        mCounts[0] = lightCount;
        mCounts[1] = wightCount;
        mCounts[2] = aerobicCount;
        mCounts[3] = anaerobicCount;
        mCounts[4] = maxCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (int count : mCounts) {
            // Negative counts are treated as 0 in both the total and the segment widths.
            total += Math.max(0, count);
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        for (int i = 0; i < mCounts.length; i++) {
            // Example: counts 10, 30, 0, 10, 0 on a 200px bar give a total of 50 and widths of 40,
            // 120, 0, 40 and 0; the zero zones draw nothing.
            float segmentWidth = width * Math.max(0, mCounts[i]) / total;
            canvas.drawRect(left, top, left + segmentWidth, bottom, mZonePaints[i]);
            // Each segment starts where the last one ended, so the segments fill the width without
            // gaps.
            left += segmentWidth;
        }
    }
}
