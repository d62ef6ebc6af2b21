/*
 * Carries one public byte array, kept as the same reference passed in.
 */
package com.caltenex.band.my.event;

public class ChunkEvent {

    public byte[] data;

    public ChunkEvent(byte[] data) {
        this.data = data;
    }
}
