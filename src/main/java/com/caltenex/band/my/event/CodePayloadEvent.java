/*
 * Pairs an integer code with a byte payload, both public and stored as given.
 */
package com.caltenex.band.my.event;

public class CodePayloadEvent {

    public int code;
    public byte[] payload;

    public CodePayloadEvent(int code, byte[] payload) {
        this.code = code;
        this.payload = payload;
    }

}
