/*
 * Reports whether the GPS location provider is switched on and opens the system location settings
 * screen so the user can turn it on.
 */
package com.caltenex.band.my.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS
 */
public class GpsUtils {

    private GpsUtils() {
    }

    /**
     * GPS 定位是否打开
     */
    public static boolean isOpen(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so this is false even when network-based location is
        // enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统的定位设置
     */
    public static void gotoGpsSystemSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
