package com.caltenex.band.my.event;

/**
 * The user's profile changed. Carries no data; the class alone is the signal.
 */
public class UserInfoChangeEvent {
}
