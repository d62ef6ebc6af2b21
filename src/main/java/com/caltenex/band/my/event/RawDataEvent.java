/*
 * Carries one public byte array, stored as given.
 */
package com.caltenex.band.my.event;

public class RawDataEvent {

    public byte[] data;

    public RawDataEvent(byte[] data) {
        this.data = data;
    }
}
