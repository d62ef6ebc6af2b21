/*
 * Wraps one public boolean flag, set at construction and writable afterwards.
 */
package com.caltenex.band.my.event;

/**
 * 带布尔值的事件
 */
public class BooleanEvent {

    public boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
