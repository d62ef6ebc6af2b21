package com.caltenex.band.my.event;

/**
 * A blood-pressure measurement started on the band, with the band's data.
 */
public class BloodMeasureEvent {

    public byte[] data;

    public BloodMeasureEvent(byte[] data) {
        this.data = data;
    }
}
