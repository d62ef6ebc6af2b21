package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's BarDataSet (com.github.mikephil.charting, not served here):
 * bar entries with their colours (per stack part, or per bar when not stacked), the space between
 * bars, the highlight colour and whether values are written. Its values belong to the left axis.
 */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float barSpace = 0.15f;
    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 120;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setYVals(List<BarEntry> yVals) {
        this.yVals = yVals;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setBarSpacePercent(float percent) {
        this.barSpace = percent / 100f;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setHighLightAlpha(int alpha) {
        this.highLightAlpha = alpha;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public List<BarEntry> getYVals() {
        return yVals;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }
}
