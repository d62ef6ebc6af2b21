package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.x's BarEntry (com.github.mikephil.charting, not served here): one
 * bar, or one stacked bar whose value is the sum of its parts.
 */
public class BarEntry extends Entry {
    private final float[] vals;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
        this.vals = null;
    }

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    /**
     * The stacked parts, bottom first; null for a plain bar.
     */
    public float[] getVals() {
        return vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float val : vals) {
            sum += val;
        }
        return sum;
    }
}
