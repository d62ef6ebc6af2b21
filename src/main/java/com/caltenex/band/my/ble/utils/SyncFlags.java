package com.caltenex.band.my.ble.utils;

import android.text.format.DateUtils;

import com.caltenex.band.my.utils.AppSettings;

/**
 * 历史数据同步标记
 * <p>
 * Past steps and past sleep are each synced once a day: the time of the last sync is kept in
 * AppSettings, and removing the band resets it to 0.
 */
public class SyncFlags {

    private SyncFlags() {
    }

    /**
     * 今天还没有同步历史步数
     */
    public static boolean isSyncPastStep() {
        return !DateUtils.isToday(AppSettings.getSyncPastStepDate());
    }

    /**
     * 今天还没有同步历史睡眠
     */
    public static boolean isSyncPastSleep() {
        return !DateUtils.isToday(AppSettings.getSyncPastSleepDate());
    }

    public static void saveSyncPastStepDate() {
        AppSettings.setSyncPastStepDate(System.currentTimeMillis());
    }

    public static void saveSyncPastSleepDate() {
        AppSettings.setSyncPastSleepDate(System.currentTimeMillis());
    }
}
