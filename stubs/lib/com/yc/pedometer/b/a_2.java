/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): its calendar helper, under the
 * name the app uses. The SDK keys its step and sleep records by day as "yyyyMMdd".
 */
package com.yc.pedometer.b;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class a_2 {

    /**
     * The day dayOffset days from today as "yyyyMMdd": 0 today, -1 yesterday.
     */
    public static String getCalendar(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }
}
