package com.caltenex.band.my.event;

/**
 * The band sent command 102 (camera shutter). Carries no data; the class alone is the signal.
 */
public class DeviceCommand102Event {
}
