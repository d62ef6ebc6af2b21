/*
 * Wraps a byte array in a public field; the array is stored as given.
 */
package com.caltenex.band.my.event;

public class BufferEvent {

    public byte[] data;

    public BufferEvent(byte[] data) {
        this.data = data;
    }

}
