package com.caltenex.band.my.event;

/**
 * The band acknowledged command 20. Carries no data; the class alone is the signal.
 */
public class Command20ReplyEvent {
}
