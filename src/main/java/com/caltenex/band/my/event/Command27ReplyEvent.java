package com.caltenex.band.my.event;

/**
 * The band acknowledged command 27. Carries no data; the class alone is the signal.
 */
public class Command27ReplyEvent {
}
