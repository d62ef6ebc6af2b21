/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): where the app registers for the
 * band's live step and heart-rate reports, under the name the app uses.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

public class b {

    private static b instance;

    StepChangeListener stepChangeListener;
    RateChangeListener rateChangeListener;

    private b() {
    }

    public static synchronized b getInstance(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    static b get() {
        return getInstance(null);
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepChangeListener = listener;
    }

    public void setOnRateListener(RateChangeListener listener) {
        rateChangeListener = listener;
    }
}
