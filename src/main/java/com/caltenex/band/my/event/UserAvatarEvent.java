package com.caltenex.band.my.event;

/**
 * The user's avatar changed. Carries no data; the class alone is the signal.
 */
public class UserAvatarEvent {
}
