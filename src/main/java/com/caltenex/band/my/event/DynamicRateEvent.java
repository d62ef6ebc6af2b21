package com.caltenex.band.my.event;

/**
 * A dynamic heart-rate packet from the band, as received.
 */
public class DynamicRateEvent {

    public byte[] data;

    public DynamicRateEvent(byte[] data) {
        this.data = data;
    }
}
