package com.caltenex.band.my.event;

/**
 * The band confirmed the home-screen style. Carries no data; the class alone is the signal.
 */
public class DeviceScreenUiSendEvent {
}
