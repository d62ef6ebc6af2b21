/*
 * Static facade that reads the connection flags held in BleServiceManager and the step and sleep
 * sync state of the YcDataSyncManager singleton. It keeps no state of its own.
 */
package com.caltenex.band.my.ble.device2;

import com.caltenex.band.my.ble.yc.sync.YcDataSyncManager;

/**
 * 蓝牙连接状态。
 *
 */

public class BleConnectionState {

    public static boolean isBleServiceInstance() {
        return BleServiceManager.isBleServiceInstance();
    }

    public static boolean isBleConnected() {
        return BleServiceManager.isBleServiceConnected();
    }

    /**
     * Reads its own flag, not the negation of isBleConnected.
     */
    public static boolean isBleDisconnected() {
        return BleServiceManager.isBleServiceDisconnected();
    }

    public static boolean isBleConnecting() {
        return BleServiceManager.isBleServiceConnecting();
    }

    public static boolean isStepSyncOk() {
        return YcDataSyncManager.getInstance().isStepSyncOk();
    }

    public static boolean isSleepSyncOk() {
        return YcDataSyncManager.getInstance().isSleepSyncOk();
    }
}
