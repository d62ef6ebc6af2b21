package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart 2.x's AxisBase (com.github.mikephil.charting, not served here): how
 * an axis line, its grid lines and its labels are drawn.
 */
public abstract class AxisBase {
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private int textColor = Color.BLACK;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    /**
     * The width is stored as given, while MPAndroidChart's setAxisLineWidth converts it from dp to
     * pixels before storing it.
     */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
