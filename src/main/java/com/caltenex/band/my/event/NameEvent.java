/*
 * Carries one public name string set by the constructor.
 */
package com.caltenex.band.my.event;

public class NameEvent {

    public String name;

    public NameEvent(String name) {
        this.name = name;
    }
}
