/*
 * Wraps a public byte array, kept as the reference passed in.
 */
package com.caltenex.band.my.event;

public class ResponseBytesEvent {

    public byte[] data;

    public ResponseBytesEvent(byte[] data) {
        this.data = data;
    }
}
