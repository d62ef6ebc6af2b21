package com.caltenex.band.my.event;

/**
 * Connection state as a code: 1001 connecting, 1003 disconnected, 1004 connected, 1008 Bluetooth
 * off; the data pages post 1005 (sport), 1006 (sleep) and 1007 (heart rate) when they are done.
 */
public class BleConnectStateEvent {

    public int state;

    public BleConnectStateEvent(int state) {
        this.state = state;
    }
}
