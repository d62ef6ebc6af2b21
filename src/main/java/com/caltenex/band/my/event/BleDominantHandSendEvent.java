package com.caltenex.band.my.event;

/**
 * The band confirmed the dominant-hand setting. Carries no data; the class alone is the signal.
 */
public class BleDominantHandSendEvent {
}
