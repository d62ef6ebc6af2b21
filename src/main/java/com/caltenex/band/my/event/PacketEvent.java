/*
 * Wraps a public byte array, stored as the same reference passed in.
 */
package com.caltenex.band.my.event;

public class PacketEvent {

    public byte[] data;

    public PacketEvent(byte[] data) {
        this.data = data;
    }
}
