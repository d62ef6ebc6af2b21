/*
 * Serves the items of a list to a wheel, counting a null list as empty.
 */
package com.caltenex.band.my.ui.widgets.wheel.adapter;

import java.util.List;

/**
 * 列表数据的滚轮适配器。持有调用者的列表本身，列表之后的增删在滚轮上可见。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int index) {
        // There is no null check here; WheelView asks for items only when the count is above zero.
        return mItems.get(index);
    }
}
