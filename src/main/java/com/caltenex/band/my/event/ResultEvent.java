/*
 * Holds a result byte array behind a getter and setter, returning the same array reference that
 * was stored.
 */
package com.caltenex.band.my.event;

public class ResultEvent {

    private byte[] result;

    public ResultEvent(byte[] result) {
        this.result = result;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }
}
