/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): a listener the app registers,
 * under the name the app uses.
 */
package com.yc.pedometer.sdk;

/**
 * Told each heart rate the band measures; sportState is 0 for a resting reading.
 */
public interface RateChangeListener {

    void onRateChange(int rate, int sportState);
}
