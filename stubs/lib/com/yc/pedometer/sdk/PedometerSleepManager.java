/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): where the app registers to hear
 * that the band's sleep records reached the SDK's database, under the name the app uses.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

public class PedometerSleepManager {

    private static PedometerSleepManager instance;

    SleepChangeListener sleepChangeListener;

    private PedometerSleepManager() {
    }

    public static synchronized PedometerSleepManager getInstance(Context context) {
        if (instance == null) {
            instance = new PedometerSleepManager();
        }
        return instance;
    }

    static PedometerSleepManager get() {
        return getInstance(null);
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        sleepChangeListener = listener;
    }
}
