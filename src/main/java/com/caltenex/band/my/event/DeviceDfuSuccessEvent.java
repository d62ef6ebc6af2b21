package com.caltenex.band.my.event;

/**
 * A firmware upgrade finished. Carries no data; the class alone is the signal.
 */
public class DeviceDfuSuccessEvent {
}
