package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart 2.x's Highlight (com.github.mikephil.charting, not served here): the
 * highlighted x index and data set.
 */
public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
