package com.caltenex.band.my.event;

/**
 * The band confirmed the language setting. Carries no data; the class alone is the signal.
 */
public class BleLanguageSendEvent {
}
