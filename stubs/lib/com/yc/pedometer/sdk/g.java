/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): the SDK's own database of what the
 * band reported, steps and sleep by day ("yyyyMMdd", see b.a_2.getCalendar), under the name the
 * app uses. A step or sleep sync copies the band's records in.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.a.i;

import java.util.HashMap;
import java.util.Map;

public class g {

    private static g instance;

    final Map<String, i> steps = new HashMap<>();
    final Map<String, com.yc.pedometer.a.g> sleeps = new HashMap<>();

    private g() {
    }

    public static synchronized g getInstance(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    static g get() {
        return getInstance(null);
    }

    /**
     * The night that ended on the given day, or null when the band reported none.
     */
    public synchronized com.yc.pedometer.a.g querySleepInfo(String calendar) {
        return sleeps.get(calendar);
    }

    /**
     * The given day's steps, or null when the band reported none.
     */
    public synchronized i queryStepInfo(String calendar) {
        return steps.get(calendar);
    }

    /**
     * Called when the day changes. Records are already kept by day, so there is nothing to move.
     */
    public void updateStepSQL() {
    }

    /**
     * Called when the day changes. Records are already kept by day, so there is nothing to move.
     */
    public void updateRateSQL() {
    }
}
