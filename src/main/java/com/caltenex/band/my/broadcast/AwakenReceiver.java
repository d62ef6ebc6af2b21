/*
 * Starts the Bluetooth connection service on any broadcast this receiver gets, logging the action
 * first; nothing else in the intent is read.
 */
package com.caltenex.band.my.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.utils.LogUtils;

/**
 * 唤醒蓝牙
 */
public class AwakenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("收到广播 : " + intent.getAction());
        BleStatusHelper.startBluetoothConnectService(context);
    }
}
