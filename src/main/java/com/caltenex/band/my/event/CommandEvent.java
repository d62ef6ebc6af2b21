/*
 * Bundles a code, a byte payload and a length that is stored separately from the payload's own
 * size.
 */
package com.caltenex.band.my.event;

public class CommandEvent {

    public int code;
    public byte[] payload;
    public int length;

    public CommandEvent(int code, byte[] payload, int length) {
        this.code = code;
        this.payload = payload;
        this.length = length;
    }

}
