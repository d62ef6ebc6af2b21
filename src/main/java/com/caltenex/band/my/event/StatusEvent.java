/*
 * Carries a single public int status set by the constructor.
 */
package com.caltenex.band.my.event;

public class StatusEvent {

    public int status;

    public StatusEvent(int status) {
        this.status = status;
    }
}
