/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): a listener the app registers,
 * under the name the app uses.
 */
package com.yc.pedometer.sdk;

/**
 * Told today's totals whenever the band reports steps; distance in kilometres.
 */
public interface StepChangeListener {

    void onStepChange(int steps, float distance, int calories);
}
