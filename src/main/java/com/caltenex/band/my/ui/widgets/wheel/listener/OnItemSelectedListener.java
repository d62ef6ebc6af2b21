package com.caltenex.band.my.ui.widgets.wheel.listener;

/**
 * Called when the user settles a wheel on another item. Setting the item from code does not call
 * it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
