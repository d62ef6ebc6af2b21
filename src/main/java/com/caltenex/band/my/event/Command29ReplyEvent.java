package com.caltenex.band.my.event;

/**
 * The band acknowledged command 29. Carries no data; the class alone is the signal.
 */
public class Command29ReplyEvent {
}
