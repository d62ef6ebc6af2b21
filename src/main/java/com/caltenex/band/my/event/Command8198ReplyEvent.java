package com.caltenex.band.my.event;

/**
 * The band acknowledged command 8198 (find band). Carries no data; the class alone is the signal.
 */
public class Command8198ReplyEvent {
}
