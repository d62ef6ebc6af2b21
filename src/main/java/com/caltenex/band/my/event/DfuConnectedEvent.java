package com.caltenex.band.my.event;

/**
 * The band in DFU mode was found. Carries no data; the class alone is the signal.
 */
public class DfuConnectedEvent {
}
