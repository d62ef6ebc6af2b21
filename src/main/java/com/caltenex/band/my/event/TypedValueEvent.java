/*
 * Carries a single public int value set by the constructor.
 */
package com.caltenex.band.my.event;

public class TypedValueEvent {

    public static final int TYPE_FIRST = 1;

    public int value;

    public TypedValueEvent(int value) {
        this.value = value;
    }
}
