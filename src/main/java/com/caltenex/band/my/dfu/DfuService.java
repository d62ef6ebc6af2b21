package com.caltenex.band.my.dfu;

import android.app.Activity;

import com.caltenex.band.my.ui.activity.DeviceUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU 固件升级服务
 * <p>
 * Runs the transfer DeviceUpgradeActivity starts with DfuServiceInitiator. While it runs, the
 * connection service waits instead of reconnecting the band (BleScanner.isDfuing).
 */
public class DfuService extends DfuBaseService {

    private static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DeviceUpgradeActivity.class;
    }

    public static boolean isRunning() {
        return isRunning;
    }
}
