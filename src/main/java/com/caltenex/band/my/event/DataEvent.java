/*
 * Holds one public byte array, stored without copying.
 */
package com.caltenex.band.my.event;

public class DataEvent {

    public byte[] data;

    public DataEvent(byte[] data) {
        this.data = data;
    }
}
