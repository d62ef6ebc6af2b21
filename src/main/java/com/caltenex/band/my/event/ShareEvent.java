package com.caltenex.band.my.event;

/**
 * Asks the sport history page to share the selected day. Carries no data; the class alone is the signal.
 */
public class ShareEvent {
}
