package com.caltenex.band.my.event;

public class CommandRequestEvent {

    /**
     * Every instance starts with this fixed command id.
     */
    public int commandId = 8193;
    public byte[] payload;
    public int length;

    public CommandRequestEvent(byte[] payload, int length) {
        this.payload = payload;
        this.length = length;
    }

}
