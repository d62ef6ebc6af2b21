/*
 * Carries a single public int index set by the constructor.
 */
package com.caltenex.band.my.event;

public class IndexEvent {

    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
