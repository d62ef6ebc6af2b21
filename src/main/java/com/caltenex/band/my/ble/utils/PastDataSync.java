/*
 * Requests and stores the band's past step and sleep summaries, and starts dynamic heart-rate
 * sync. The request methods post SYNC_OUT_DATA with a one-byte type, two requests per kind.
 * savePastData handles each reply: its first byte picks the day and kind, and SleepDataParser
 * decodes the rest. BandUiStyleStore then saves the result, and SyncFlags stamps the sync date.
 */
package com.caltenex.band.my.ble.utils;

import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.Date;

public class PastDataSync {
    /**
     * Odd types ask for one day back and even types for two days back; 1 and 2 are steps and 3 and
     * 4 are sleep, as savePastData decodes them.
     */
    private static final byte typeStepFirst = 0x01;
    private static final byte typeStepSecond = 0x02;
    private static final byte typeSleepFirst = 0x03;
    private static final byte typeSleepSecond = 0x04;

    /**
     * Posts nothing unless SyncFlags allows the sync and the firmware code is at least 126
     * (hasSyncPastData); getPastSleep follows the same gate.
     */
    public static void getPastSteps() {
        // 获取历史步数
        if (SyncFlags.isSyncPastStep() && BandTypes.hasSyncPastData()) {
            BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_OUT_DATA,
                    new byte[]{typeStepFirst}));
            BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_OUT_DATA,
                    new byte[]{typeStepSecond}));
        }
    }

    public static void getPastSleep() {
        // 获取历史睡眠
        if (SyncFlags.isSyncPastSleep() && BandTypes.hasSyncPastData()) {
            BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_OUT_DATA,
                    new byte[]{typeSleepFirst}));
            BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_OUT_DATA,
                    new byte[]{typeSleepSecond}));
        }
    }

    /**
     * Not gated by SyncFlags or the firmware code; after this first request, DynamicRateParser
     * posts the same command again after each packet that carries readings.
     */
    public static void getPastDynamicRate() {
        // 获取动态心率数据
        if (BandTypes.isDynamicRateBand() || BandTypes.isBpHrBand()) {
            BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_DYNAMIC_RATE, null));
        }
    }

    public static void savePastData(byte[] value) {
        if (value == null || value.length <= 0) {
            return;
        }

        // 保存历史记录
        byte dataType = value[0];
        // The type byte is signed, so 0 and raw values of 0x80 and above are ignored.
        if (dataType >= 1) {
            byte[] byteArray = new byte[value.length - 1];
            System.arraycopy(value, 1, byteArray, 0, byteArray.length);

            Date date;
            // E.g. type 3 is dated yesterday and type 4 two days ago.
            if (dataType % 2 == 0) {
                date = DateUtils2.getDateOfOffsetDay(-2);
            } else {
                date = DateUtils2.getDateOfOffsetDay(-1);
            }
            // Any type above 2, not just 3 and 4, is decoded as sleep.
            if (dataType <= typeStepSecond) {
                // 历史运动记录
                float[] sportDataValue = SleepDataParser.parseSportData(byteArray, false);
                // Without parsed sport data, nothing is saved and the step sync date is not
                // stamped.
                if (sportDataValue == null) {
                    return;
                }
                // The index order is steps, distance, calories, while saveSportData takes calories
                // before distance.
                int steps = (int) sportDataValue[0];
                float distanceValue = sportDataValue[1];
                float calories = sportDataValue[2];

                BandUiStyleStore.saveSportData(date, steps, calories, distanceValue);
                SyncFlags.saveSyncPastStepDate();
            } else {
                // 历史睡眠记录
                String[] sleepSplit = SleepDataParser.parseSleepData(byteArray, false, true);
                int deepMinutes = Integer.valueOf(sleepSplit[0]);
                int shallowMinutes = Integer.valueOf(sleepSplit[1]);
                String sleepDistribution = sleepSplit[2];

                // Sleep is saved only when deep plus shallow minutes stay under 1440. For
                // example, 1380 + 90 = 1470 is skipped, but the sleep sync date is still stamped.
                if ((deepMinutes + shallowMinutes) < (24 * 60)) {
                    // 睡眠数据需要重置时，数据日期加1天
                    if (DateUtils2.isSleepDataReset()) {
                        date = DateUtils2.getDateOfOffsetDay(date, 1);
                    }

                    BandUiStyleStore.saveSleepData(date, deepMinutes, shallowMinutes, sleepDistribution);
                }
                SyncFlags.saveSyncPastSleepDate();

            }
        }
    }
}
