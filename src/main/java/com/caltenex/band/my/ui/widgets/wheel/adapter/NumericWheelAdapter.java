/*
 * Maps wheel positions to consecutive integers formatted as text.
 */
package com.caltenex.band.my.ui.widgets.wheel.adapter;

/**
 * 数字滚轮适配器：minValue 到 maxValue（含）的整数，每项按 format 格式化。
 * For example (4, 16, "%d000") gives "4000" to "16000" at items 0 to 12.
 */
public class NumericWheelAdapter implements WheelAdapter<String> {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // Both bounds are included, so 4 to 16 gives 13 items. A maxValue below minValue gives a
        // count of zero or less, which WheelView treats as no items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public String getItem(int index) {
        // Index 0 maps to minValue.
        return String.format(mFormat, mMinValue + index);
    }
}
