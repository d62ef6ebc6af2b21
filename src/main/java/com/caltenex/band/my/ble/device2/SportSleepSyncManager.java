/*
 * Reads step and sleep history from the SDK service object in sdkService and stores it for the UI.
 * updateSleepData compares today's day of year with the one saved in AppPreferences and asks the
 * SDK to update its step and rate tables once per new day, skipping the first app open.
 * getPastStepInfo and getPastSleepInfo read the records for offsets -1 and -2 and save them
 * through BandUiStyleStore. They do this only when SyncFlags allows it, then record that the sync
 * ran.
 */
package com.caltenex.band.my.ble.device2;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.SleepDataParser;
import com.caltenex.band.my.ble.utils.SyncFlags;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.LogUtils;
import com.yc.pedometer.a.i;
import com.yc.pedometer.sdk.g;

import java.util.Calendar;
import java.util.Date;

/**
 * 同步运动睡眠历史数据。
 *
 */
public class SportSleepSyncManager {

    private static SportSleepSyncManager instance;

    private g sdkService;

    private SportSleepSyncManager() {
        sdkService = g.getInstance(CrpApplication.getContext());
        this.preferences = AppPreferences.getInstance();
        // The calendar is taken afresh on each updateSleepData, so a day change is seen.
        this.calendar = Calendar.getInstance();
    }

    public static SportSleepSyncManager getInstance() {
        if (instance == null) {
            instance = new SportSleepSyncManager();
        }

        return instance;
    }

    private AppPreferences preferences;

    private Calendar calendar;

    public void updateSleepData() {
        calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        LogUtils.d("currentDay: " + currentDayOfYear);
        String currentDayCallendar = com.yc.pedometer.b.a_2.getCalendar(0);

        // On the first open the flag is cleared and no update runs.
        if (preferences.isFirstOpenApp()) {
            preferences.setFirstOpenAppFinish();
        } else if (currentDayOfYear != preferences.getLastDayNumber()) {
            updateDatabases();
        }

        // Saved on every call, the first open included, so the next call compares against today.
        preferences.setLastDayCallendar(currentDayCallendar);
        preferences.setLastDayNumber(currentDayOfYear);
    }

    private void updateDatabases() {
        sdkService.updateStepSQL();
        sdkService.updateRateSQL();
    }

    public com.yc.pedometer.a.g getTodaySleepTimeInfo() {
        String callendar = com.yc.pedometer.b.a_2.getCalendar(0);
        return sdkService.querySleepInfo(callendar);
    }

    public void getPastStepInfo() {
        // The sync date is recorded only after both days are saved.
        if (SyncFlags.isSyncPastStep()) {
            String calendar = com.yc.pedometer.b.a_2.getCalendar(-1);
            i yesterdayStepInfo = sdkService.queryStepInfo(calendar);
            saveStepData(yesterdayStepInfo, -1);

            calendar = com.yc.pedometer.b.a_2.getCalendar(-2);
            i beforeYesterdayStepInfo = sdkService.queryStepInfo(calendar);
            saveStepData(beforeYesterdayStepInfo, -2);

            SyncFlags.saveSyncPastStepDate();
        }
    }

    private void saveStepData(i stepInfo, int beforeDay) {
        // A null record writes nothing, while the other day is still saved.
        if (stepInfo == null || beforeDay > 0) {
            return;
        }

        int step = stepInfo.getStep();
        int calories = stepInfo.getCalories();
        float distance = stepInfo.getDistance();

        // The same offset picks the Date the values are stored under, so -1 and -2 land on
        // different days.
        Date date = DateUtils2.getDateOfOffsetDay(beforeDay);
        LogUtils.d("step: " + step);
        BandUiStyleStore.saveSportData(date, step, calories, distance);
    }

    public void getPastSleepInfo() {
        if (SyncFlags.isSyncPastSleep()) {
            String calendar = com.yc.pedometer.b.a_2.getCalendar(-1);
            com.yc.pedometer.a.g sleepInfo = sdkService.querySleepInfo(calendar);
            saveSleepData(sleepInfo, -1);

            calendar = com.yc.pedometer.b.a_2.getCalendar(-2);
            com.yc.pedometer.a.g beforeYesterdaySleepInfo = sdkService.querySleepInfo(calendar);
            saveSleepData(beforeYesterdaySleepInfo, -2);

            SyncFlags.saveSyncPastSleepDate();
        }
    }

    private void saveSleepData(com.yc.pedometer.a.g sleepInfo, int beforeDay) {
        if (sleepInfo == null || beforeDay > 0) {
            return;
        }

        int deepTime = sleepInfo.getDeepTime();
        int lightTime = sleepInfo.getLightTime();

        // Three arrays from the record are joined into one string by SleepDataParser, which is
        // stored with the deep and light times.
        String sleepDistributionInfo =
                SleepDataParser.parseTtSleepDistributionInfo(
                        sleepInfo.getSleepStatueArray(), sleepInfo.getDurationTimeArray(), sleepInfo.getTimePointArray());

        Date date = DateUtils2.getDateOfOffsetDay(beforeDay);
        // Only deepTime is logged; lightTime and the distribution string are saved without
        // logging.
        LogUtils.d("deepTime: " + deepTime);
        BandUiStyleStore.saveSleepData(date, deepTime, lightTime, sleepDistributionInfo);
    }

}
