package com.caltenex.band.my.event;

/**
 * The band acknowledged command 21. Carries no data; the class alone is the signal.
 */
public class Command21ReplyEvent {
}
