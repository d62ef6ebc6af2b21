package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's IBarDataSet (com.github.mikephil.charting, not served here):
 * what the bar chart reads of a data set.
 */
public interface IBarDataSet {
    List<BarEntry> getYVals();

    String getLabel();

    int getColor(int index);

    /**
     * Share of each bar's slot left empty, 0 to 1.
     */
    float getBarSpace();

    int getHighLightColor();

    int getHighLightAlpha();

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    YAxis.AxisDependency getAxisDependency();
}
