package com.caltenex.band.my.event;

/**
 * A cloud sync finished: 1 sport, 2 sleep, 3 goal steps.
 */
public class DataSyncEvent {

    public int type;

    public DataSyncEvent(int type) {
        this.type = type;
    }
}
