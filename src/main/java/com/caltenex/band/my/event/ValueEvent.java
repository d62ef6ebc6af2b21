/*
 * Wraps one public int value, set by the constructor and writable afterwards.
 */
package com.caltenex.band.my.event;

/**
 * 带Value的事件
 */
public class ValueEvent {

    public int value;

    public ValueEvent(int value) {
        this.value = value;
    }
}
