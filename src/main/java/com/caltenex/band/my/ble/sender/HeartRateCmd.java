/*
 * Builds the band's 24-hour heart-rate commands, each a code with a one-byte payload, and posts
 * them through BleCmdPoster for the link to send.
 */
package com.caltenex.band.my.ble.sender;

import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.CodePayloadEvent;

/**
 * 24 小时心率命令
 */
public class HeartRateCmd {

    private HeartRateCmd() {
    }

    /**
     * 查询 24 小时心率的一包：0-3 今天，4-7 昨天
     */
    public static void sendQuery24HourHreatRateCmd(byte partType) {
        BleCmdPoster.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_24HOUR_HREAT_RATE,
                new byte[]{partType}));
    }

    /**
     * 设置 24 小时心率测量间隔，0 关闭
     */
    public static void send24HourHreatRateIntervalCmd(int interval) {
        // Only the low eight bits of the interval are sent.
        BleCmdPoster.postBleCmd(new CodePayloadEvent(BleConstant.SET_24HOUR_HREAT_RATE,
                new byte[]{(byte) interval}));
    }
}
