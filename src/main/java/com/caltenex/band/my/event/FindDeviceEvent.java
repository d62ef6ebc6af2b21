package com.caltenex.band.my.event;

/**
 * The band answered the find-band command. Carries no data; the class alone is the signal.
 */
public class FindDeviceEvent {
}
