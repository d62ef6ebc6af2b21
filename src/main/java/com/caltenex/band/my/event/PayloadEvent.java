/*
 * Holds one public byte array, kept without copying.
 */
package com.caltenex.band.my.event;

public class PayloadEvent {

    public byte[] data;

    public PayloadEvent(byte[] data) {
        this.data = data;
    }
}
