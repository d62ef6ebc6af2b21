/*
 * Pairs a text string with an on/off flag, both public and set at construction.
 */
package com.caltenex.band.my.event;

/**
 * 带文本和开关的事件
 */
public class TextToggleEvent {

    public String text;
    public boolean enabled;

    public TextToggleEvent(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

}
