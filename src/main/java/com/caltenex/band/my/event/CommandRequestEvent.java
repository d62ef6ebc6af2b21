/*
 * Holds a payload and a queue number; commandId starts at 8193 and the constructor leaves it as
 * is.
 */
package com.caltenex.band.my.event;

public class CommandRequestEvent {

    public int commandId = 8193;
    public byte[] payload;
    public int queueNumber;

    public CommandRequestEvent(byte[] payload, int queueNumber) {
        this.payload = payload;
        this.queueNumber = queueNumber;
    }

}
