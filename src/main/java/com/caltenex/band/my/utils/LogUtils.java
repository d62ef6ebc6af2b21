/*
 * Sends debug, info and error messages to Logcat under one fixed tag.
 */
package com.caltenex.band.my.utils;

import android.util.Log;

/**
 * 日志，统一 TAG
 */
public class LogUtils {

    private static final String TAG = "CrpBand";

    private LogUtils() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
