/*
 * Reacts to Bluetooth adapter state changes. Turning off posts a StatusEvent and a
 * BleConnectStateEvent with code 1008, and for a Yc band also shows the ongoing notification with
 * its Bluetooth-off text. Turning on restarts the connection service and then posts a StatusEvent.
 */
package com.caltenex.band.my.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.StatusEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.utils.LogUtils;

/**
 * 蓝牙状态广播接收器
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra yields -1, which, like the TURNING_ON and TURNING_OFF states, matches no
        // case and is ignored.
        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        LogUtils.e("bluetooth state changed:" + blueState);
        switch (blueState) {
            case BluetoothAdapter.STATE_OFF:
                BleCmdPoster.postEvent(new StatusEvent(BluetoothAdapter.STATE_OFF));
                BleCmdPoster.postEvent(new BleConnectStateEvent(1008));
                if (BandTypes.isYcBand()) {
                    // Passing false selects the Bluetooth-off string in setContentText, so the -1
                    // step is never shown.
                    NotificationHelper.getInstance().setContentIntent(new Intent(context, HomeActivity.class))
                            .setContentText(-1, false).show();

                }

                break;

            case BluetoothAdapter.STATE_ON:
                BleStatusHelper.startBluetoothConnectService(context);
                BleCmdPoster.postEvent(new StatusEvent(BluetoothAdapter.STATE_ON));
                break;
        }
    }

}
