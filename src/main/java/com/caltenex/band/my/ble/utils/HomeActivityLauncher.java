/*
 * Opens HomeActivity with a measurement type the band started and its raw data as extras.
 */
package com.caltenex.band.my.ble.utils;

import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.ui.activity.HomeActivity;

/**
 * 打开首页并带上手环发起的测量
 * <p>
 * HomeActivity reads the extras in processExtraData, on create or on a new intent.
 */
public class HomeActivityLauncher {

    /**
     * 1 心率测量，2 血压测量
     */
    public static final String MEASURE_TYPE = "measure_type";
    public static final String MEASURE_DATA = "measure_data";

    private HomeActivityLauncher() {
    }

    public static void startHomeActivity(Context context, int measureType, byte[] measureData) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK lets a context that is not an activity start it; CLEAR_TOP with SINGLE_TOP
        // reuses a running home screen and hands it the extras as a new intent instead of stacking
        // a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MEASURE_TYPE, measureType);
        intent.putExtra(MEASURE_DATA, measureData);
        context.startActivity(intent);
    }
}
