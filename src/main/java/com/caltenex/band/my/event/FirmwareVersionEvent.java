package com.caltenex.band.my.event;

/**
 * The band's firmware version read, as received.
 */
public class FirmwareVersionEvent {

    public byte[] data;

    public FirmwareVersionEvent(byte[] data) {
        this.data = data;
    }
}
