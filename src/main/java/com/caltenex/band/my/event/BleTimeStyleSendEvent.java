package com.caltenex.band.my.event;

/**
 * The band confirmed the time-format setting. Carries no data; the class alone is the signal.
 */
public class BleTimeStyleSendEvent {
}
