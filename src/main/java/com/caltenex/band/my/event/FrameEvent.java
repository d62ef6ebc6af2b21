/*
 * Carries one public byte array, kept as the same reference passed in.
 */
package com.caltenex.band.my.event;

public class FrameEvent {

    public byte[] data;

    public FrameEvent(byte[] data) {
        this.data = data;
    }
}
