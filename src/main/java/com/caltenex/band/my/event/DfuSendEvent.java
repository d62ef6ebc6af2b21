package com.caltenex.band.my.event;

/**
 * The band accepted the switch to DFU mode. Carries no data; the class alone is the signal.
 */
public class DfuSendEvent {
}
