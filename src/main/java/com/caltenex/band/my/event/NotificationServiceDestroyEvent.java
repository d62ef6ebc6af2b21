package com.caltenex.band.my.event;

/**
 * The notification listener service was destroyed. Carries no data; the class alone is the signal.
 */
public class NotificationServiceDestroyEvent {
}
