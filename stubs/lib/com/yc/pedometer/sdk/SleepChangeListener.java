/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): a listener the app registers,
 * under the name the app uses.
 */
package com.yc.pedometer.sdk;

/**
 * Told when the band's sleep records reached the SDK's database (read them with sdk.g.querySleepInfo).
 */
public interface SleepChangeListener {

    void onSleepChange();
}
