/*
 * Keeps the link to the SDK Bluetooth service and auto-connects the bound band. Building the
 * singleton registers a status callback on sdkManager. When that callback reports status 39, it
 * caches the BluetoothLeService, sets YcDataSyncManager as its callback and starts a connect.
 * Connection state lives in four static flags that other classes set through the static setters
 * and read through BleConnectionState. release tears down the SDK link, resets flags and drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.caltenex.band.my.ble.device2;

import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.yc.sync.YcDataSyncManager;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.LogUtils;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.a_2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 与蓝牙服务的连接管理类。
 *
 */

public class BleServiceManager {
    private static BleServiceManager instance;
    private BluetoothLeService bleService;
    private a_2 sdkManager;

    private static boolean bleServiceInstance = false;
    private static boolean bleServiceConnecting = false;
    private static boolean bleServiceConnected = false;
    private static boolean bleServiceDisconnected = false;

    private BleServiceManager() {
        sdkManager = a_2.getInstance(CrpApplication.getContext());

        sdkManager.setServiceStatusCallback(new ServiceStatusCallback() {
            @Override
            public void OnServiceStatuslt(int status) {
                if (status == 39) {
                    // Only the first status-39 event fetches the service and sets its callback;
                    // later ones just retry the connect.
                    if (bleService == null) {
                        bleService = sdkManager.getBleService();
                        bleService.setICallback(YcDataSyncManager.getInstance());
                        bleServiceInstance = true;
                    }

                    connectBoundDevice();
                }
            }
        });
    }

    public static BleServiceManager getInstance() {
        if (instance == null) {
            instance = new BleServiceManager();
        }

        return instance;
    }

    public void startConnectBoundDevice() {
        // Cleared first, or connectBoundDevice would return at once because of a stale or refused
        // attempt.
        bleServiceConnecting = false;

        // Waits 500 ms, then runs the connect on the Android main thread.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                connectBoundDevice();
            }
        });
    }

    private void connectBoundDevice() {
        // Returns early when connected or while a connect is under way, so repeated triggers do
        // not start overlapping connects.
        if (BleConnectionState.isBleConnected() || bleServiceConnecting) {
            return;
        }

        // Posted before the MAC check, so the event is sent even when no device is bound.
        BleCmdPoster.postEvent(new BleConnectStateEvent(1001));

        String boundDeviceMac = AppSettings.getBoundMacAddr();
        if (!TextUtils.isEmpty(boundDeviceMac) && sdkManager != null) {
            boolean connectStarted = sdkManager.connect(boundDeviceMac);
            // A refused connect schedules another try through startConnectBoundDevice, so it
            // repeats every 500 ms until a connect starts; with no bound MAC nothing is tried.
            if (!connectStarted) {
                startConnectBoundDevice();
                LogUtils.e("connect error: " + connectStarted);
            } else {
                bleServiceConnecting = true;
                LogUtils.d("connecting");
            }
        }
    }

    public void release() {
        // Disconnect and unbind must run before sdkManager is set to null.
        sdkManager.disConnect();
        sdkManager.unBindService();
        sdkManager = null;
        bleService = null;
        bleServiceInstance = false;
        bleServiceConnecting = false;
        bleServiceConnected = false;
        NotificationHelper.getInstance().close();
        YcDataSyncManager.getInstance().release();
        // With instance null, the next getInstance runs the constructor again and registers a new
        // status callback.
        instance = null;
    }

    public static boolean isBleServiceInstance() {
        return bleServiceInstance;
    }

    public static boolean isBleServiceConnecting() {
        return bleServiceConnecting;
    }

    public static void setBleServiceConnecting(boolean bleServiceConnecting) {
        BleServiceManager.bleServiceConnecting = bleServiceConnecting;
    }

    public static boolean isBleServiceDisconnected() {
        return bleServiceDisconnected;
    }

    public static void setBleServiceDisconnected(boolean bleServiceDisconnected) {
        BleServiceManager.bleServiceDisconnected = bleServiceDisconnected;
    }

    public static boolean isBleServiceConnected() {
        return bleServiceConnected;
    }

    public static void setBleServiceConnected(boolean bleServiceConnected) {
        BleServiceManager.bleServiceConnected = bleServiceConnected;
    }

    /**
     * 判断当前连接的设备是否支持微信运动。
     *
     * @return 支持微信运动返回 true，否则返回 false。
     */
    public static boolean isSupportWechatSport() {
        // Returns false without touching the service when not connected.
        if (!bleServiceConnected) {
            return false;
        }

        // Both UUID strings are lowercased, so the comparison ignores case.
        String wchatSportServiceUuid = GlobalVariable.WCHAT_SERVICE_UUID.toString().toLowerCase();

        List<BluetoothGattService> services = instance.sdkManager.getBleService().getSupportedGattServices();
        if (services == null) {
            return false;
        }

        // Returns true on the first matching service; an empty list or no match gives false.
        for (BluetoothGattService service : services) {
            String serviceUuid = service.getUuid().toString().toLowerCase();
            LogUtils.d("service: " + serviceUuid);
            if (TextUtils.equals(serviceUuid, wchatSportServiceUuid)) {
                return true;
            }
        }

        return false;
    }
}
