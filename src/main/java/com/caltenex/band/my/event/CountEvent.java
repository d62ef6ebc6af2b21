/*
 * Carries a single public int count set by the constructor.
 */
package com.caltenex.band.my.event;

public class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
