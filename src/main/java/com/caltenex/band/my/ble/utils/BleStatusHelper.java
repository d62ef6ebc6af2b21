/*
 * Reports the band connection as a single status code and starts or stops the connection
 * machinery, using one of two stacks. The BleServiceManager and BleConnectionState stack is used
 * when BandTypes.isYcBand() is true, and BluetoothConnectService otherwise. getBleConnectionStatus
 * checks, in order, whether a device is bound, whether the adapter is on, and then the state of
 * the chosen stack. The start and stop helpers act through Intents built from the context the
 * caller passes in.
 */
package com.caltenex.band.my.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.service.BleKeepService;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.device2.BleConnectionState;
import com.caltenex.band.my.ble.device2.BleServiceManager;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.service.NotificationKeepService;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.utils.AppSettings;

/**
 * 蓝牙状态获取。
 */
public class BleStatusHelper {
    /**
     * 未知
     */
    public static final int STATUS_UNKNOWN = 0x000003E8;
    /**
     * 未绑定
     */
    public static final int STATUS_NOT_BOUND = 0x000003E9;
    /**
     * 已连接
     */
    public static final int STATUS_CONNECTED = 0x000003EA;
    /**
     * 未连接
     */
    public static final int STATUS_DISCONNECTED = 0x000003EB;
    /**
     * 连接中
     */
    public static final int STATUS_CONNECTING = 0x000003EC;
    /**
     * 服务未启动
     */
    public static final int STATUS_SERVICE_STOPPED = 0x000003ED;
    /**
     * 未运行状态
     */
    public static final int STATUS_NOT_RUNNING = 0x000003ED;

    /**
     * Fetched from the system service on the first status query that finds a bound address, then
     * reused.
     */
    private static BluetoothAdapter bluetoothAdapter;

    public static boolean isConnected() {
        // True if either stack reports a link, whichever band type is active.
        return BluetoothConnectService.isBluetoothConnected()
                || BleConnectionState.isBleConnected();
    }

    public static boolean isLeisure() {
        // Equal to a STATUS_CONNECTED result, so on the isYcBand path it also requires both the
        // sleep and step syncs to have finished.
        return getBleConnectionStatus() == STATUS_CONNECTED;
    }


    public static int getBleConnectionStatus() {
        int connectionStatus;

        // An empty bound address takes priority over every other check, so an unbound app reports
        // STATUS_NOT_BOUND even with Bluetooth off.
        if (TextUtils.isEmpty(AppSettings.getBoundMacAddr())) {
            connectionStatus = STATUS_NOT_BOUND;
        } else {
            if (bluetoothAdapter == null) {
                BluetoothManager bluetoothManager = (BluetoothManager) CrpApplication.getContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            // A missing adapter or Bluetooth turned off gives STATUS_UNKNOWN, not a disconnected
            // status.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                connectionStatus = STATUS_UNKNOWN;
            } else {
                if (BandTypes.isYcBand()) {
                    if (!BleConnectionState.isBleServiceInstance()) {
                        connectionStatus = STATUS_NOT_RUNNING;
                    } else if (BleConnectionState.isBleConnecting()) {
                        connectionStatus = STATUS_CONNECTING;
                    } else if (BleConnectionState.isBleDisconnected()) {
                        connectionStatus = STATUS_DISCONNECTED;
                    } else if (BleConnectionState.isSleepSyncOk() && BleConnectionState.isStepSyncOk()) {
                        connectionStatus = STATUS_CONNECTED;
                    } else {
                        connectionStatus = STATUS_NOT_RUNNING;
                    }
                } else {
                    // On this path a stopped service is reported first, and connecting is checked
                    // before the link, so a connection in progress never reads as disconnected.
                    if (!BluetoothConnectService.isRunning()) {
                        connectionStatus = STATUS_SERVICE_STOPPED;
                    } else if (BluetoothConnectService.isBluetoothConnecting()) {
                        connectionStatus = STATUS_CONNECTING;
                    } else if (!isConnected()) {
                        connectionStatus = STATUS_DISCONNECTED;
                    } else {
                        connectionStatus = STATUS_CONNECTED;
                    }
                }
            }
        }
        return connectionStatus;
    }

    public static void startBluetoothConnectService(Context context) {
        if (BandTypes.isYcBand()) {
            // With no service instance only getInstance is called; an existing instance is asked
            // to connect to the bound device.
            if (BleConnectionState.isBleServiceInstance()) {
                BleServiceManager.getInstance().startConnectBoundDevice();
            } else {
                BleServiceManager.getInstance();
            }
            Intent intent = new Intent(context, HomeActivity.class);
            NotificationHelper.getInstance()
                    .setContentIntent(intent)
                    .setContentText(-1, true)
                    .show();
        } else {
            String boundMacAddr = AppSettings.getBoundMacAddr();
            boolean isBluetoothConnected = BluetoothConnectService.isBluetoothConnected();
            // The service is started only when a device is bound and not yet connected, so calls
            // made while connected do nothing.
            if (!TextUtils.isEmpty(boundMacAddr) && !isBluetoothConnected) {
                Intent intent = new Intent(context, BluetoothConnectService.class);
                context.startService(intent);
            }
        }
    }

    public static void stopBluetoothConnectService(Context context) {
        if (BandTypes.isYcBand()) {
            BleServiceManager.getInstance().release();
            YcCommandQueue.getInstance().release();
        } else {
            // The instance is null when the service is not running, so the disconnect is skipped
            // but stopService still runs.
            BluetoothConnectService bluetoothConnectService = BluetoothConnectService.getInstance();
            if (bluetoothConnectService != null) {
                bluetoothConnectService.disConnect();
            }
            Intent intent = new Intent(context, BluetoothConnectService.class);
            context.stopService(intent);
        }
    }

    public static void startBleKeepService(Context context) {
        Intent intent = new Intent(context, BleKeepService.class);
        context.startService(intent);
    }

    public static void startNotificationKeepService(Context context) {
        Intent intent = new Intent(context, NotificationKeepService.class);
        context.startService(intent);
    }
}
