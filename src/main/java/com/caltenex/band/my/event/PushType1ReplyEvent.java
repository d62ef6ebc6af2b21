package com.caltenex.band.my.event;

/**
 * The band acknowledged a type-1 push (alarm). Carries no data; the class alone is the signal.
 */
public class PushType1ReplyEvent {
}
