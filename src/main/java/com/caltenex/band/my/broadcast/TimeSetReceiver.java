/*
 * On any received broadcast, builds the current time-zone time payload with TimeUtils, logs it as
 * hex and posts it with the SYNC_TIME code through BleCmdPoster. The intent itself is never read.
 */
package com.caltenex.band.my.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.TimeUtils;

/**
 * 收到广播时向手环发送时区时间数据
 */
public class TimeSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] data = TimeUtils.formatTimeZoneData();
        LogUtils.d("time: " + ByteUtils.byte2hex(data));
        BleCmdPoster.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_TIME, data));
    }
}
