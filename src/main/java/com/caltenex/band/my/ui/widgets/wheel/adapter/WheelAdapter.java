package com.caltenex.band.my.ui.widgets.wheel.adapter;

/**
 * Items shown by a {@link com.caltenex.band.my.ui.widgets.wheel.WheelView}. The wheel reads the
 * adapter on every draw, so an adapter over a list shows later changes to that list.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
