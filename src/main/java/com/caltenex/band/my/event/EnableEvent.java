/*
 * Wraps one boolean behind a getter and setter, so holders can read or change it.
 */
package com.caltenex.band.my.event;

public class EnableEvent {

    private boolean enable;

    public EnableEvent(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
