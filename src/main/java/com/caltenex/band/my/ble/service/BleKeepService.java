/*
 * Runs as a sticky background service that waits for the restart broadcast. When the broadcast
 * arrives, it stops the Bluetooth connection, removes the bond held by the scanner and, five
 * seconds later, starts the connection service again. The receiver and the handler share mContext,
 * which onCreate sets before the receiver is registered, so the receiver never sees it as null.
 */
package com.caltenex.band.my.ble.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.utils.LogUtils;

/**
 * 蓝牙保持服务。
 */
public class BleKeepService extends Service {
    private static final int RESTART_BLE_SERVICE = 1;
    /**
     * Delay in milliseconds between tearing the connection down and starting it again.
     */
    private static final int RESTART_PERIOD = 5 * 1000;
    public static final String BLE_SERVICE_RESET_BROADCAST =
            "com.crp.ble.service.restart.broadcast";
    private Context mContext;
    private BroadcastReceiver mBleServiceResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("restart ble service");
            // The restart is queued on the handler instead of being run here, so stopping and
            // unbonding get a five-second gap before startBluetoothConnectService is called.
            BleStatusHelper.stopBluetoothConnectService(mContext);
            BleScanner.getInstance(mContext).removeBond();

            //重启服务
            mHandler.sendEmptyMessageDelayed(RESTART_BLE_SERVICE, RESTART_PERIOD);
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that constructs the service, which is
     * the main thread, so the delayed restart runs there; message codes other than
     * RESTART_BLE_SERVICE are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESTART_BLE_SERVICE:
                    BleStatusHelper.startBluetoothConnectService(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        IntentFilter bleServiceResetFilter = new IntentFilter();
        bleServiceResetFilter.addAction(BLE_SERVICE_RESET_BROADCAST);
        registerReceiver(mBleServiceResetReceiver, bleServiceResetFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBleServiceResetReceiver);
    }
}
