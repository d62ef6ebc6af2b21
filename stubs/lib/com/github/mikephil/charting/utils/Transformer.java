package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart 2.x's Transformer (com.github.mikephil.charting, not served here):
 * turns chart values (x along the bar slots, y along one axis) into pixels of the chart's content
 * area for the part of the x range in view.
 */
public class Transformer {
    private float xStart;
    private float xScale;
    private float yMin;
    private float yScale;
    private final RectF content = new RectF();

    /**
     * Sets the x values in view (xStart to xStart + xRange) and the y range onto the content area.
     */
    public void prepare(float xStart, float xRange, float yMin, float yMax, RectF content) {
        this.xStart = xStart;
        this.xScale = content.width() / xRange;
        this.yMin = yMin;
        this.yScale = content.height() / (yMax - yMin);
        this.content.set(content);
    }

    /**
     * Converts x, y pairs in place.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + (pts[i] - xStart) * xScale;
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) * yScale;
        }
    }

    /**
     * The x value under a pixel column.
     */
    public float pixelToXValue(float pixelX) {
        return xStart + (pixelX - content.left) / xScale;
    }

    public float getXScale() {
        return xScale;
    }
}
