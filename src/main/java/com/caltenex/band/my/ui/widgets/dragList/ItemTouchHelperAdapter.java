package com.caltenex.band.my.ui.widgets.dragList;

/**
 * A list adapter whose rows can be dragged to a new place.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row moved over another: the adapter reorders its items and tells the list.
     */
    void itemTouchOnMove(int oldPosition, int newPosition);
}
