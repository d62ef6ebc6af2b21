package com.caltenex.band.my.event;

/**
 * The band confirmed an alarm switch. Carries no data; the class alone is the signal.
 */
public class AlarmSwitchSendEvent {
}
