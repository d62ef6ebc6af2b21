package com.caltenex.band.my.event;

/**
 * Posted when a new avatar image has been downloaded. Carries no data; the class alone is the signal.
 */
public class AvatarChangeEvent {
}
