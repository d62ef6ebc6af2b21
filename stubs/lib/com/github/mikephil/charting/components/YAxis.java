package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's YAxis (com.github.mikephil.charting, not served here): one side
 * of the chart, with an optional fixed minimum and maximum and its limit lines.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency dependency;
    private Float axisMinValue;
    private Float axisMaxValue;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /**
     * The fixed minimum, or null to start at the data's minimum (0 when that is positive).
     */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    /**
     * The fixed maximum, or null to end at the data's maximum.
     */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
