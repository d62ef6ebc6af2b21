package com.caltenex.band.my.event;

/**
 * The band acknowledged a type-7 push (time format). Carries no data; the class alone is the signal.
 */
public class PushType7ReplyEvent {
}
