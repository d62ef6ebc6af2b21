package com.caltenex.band.my.event;

/**
 * The band confirmed the sedentary-reminder setting. Carries no data; the class alone is the signal.
 */
public class BleSedentaryReminderSendEvent {
}
