package com.caltenex.band.my.event;

/**
 * The band's battery read; byte 0 is the level in percent.
 */
public class BatteryEvent {

    public byte[] data;

    public BatteryEvent(byte[] data) {
        this.data = data;
    }
}
