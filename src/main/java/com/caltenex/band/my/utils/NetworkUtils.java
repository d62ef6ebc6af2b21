/*
 * Reports whether the device currently has a connected active network, using the application
 * context.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltenex.band.my.app.CrpApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CrpApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all; one that exists can still be
        // connecting, which also counts as false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
