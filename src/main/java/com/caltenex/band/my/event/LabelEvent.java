/*
 * Wraps one public string, stored as given and writable afterwards.
 */
package com.caltenex.band.my.event;

public class LabelEvent {

    public String text;

    public LabelEvent(String text) {
        this.text = text;
    }
}
