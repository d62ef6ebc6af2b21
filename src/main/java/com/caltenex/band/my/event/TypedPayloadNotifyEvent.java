/*
 * Tags a byte payload with an int type; TYPE_FIRST and TYPE_SECOND are the declared values, and
 * any int is accepted.
 */
package com.caltenex.band.my.event;

public class TypedPayloadNotifyEvent {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public int type;
    public byte[] data;

    public TypedPayloadNotifyEvent(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
