/*
 * Robolectric tests that write records through the DAO classes and BandUiStyleStore, then read
 * them back the way screens and the band sync do. Each test begins with the database file deleted
 * and the DatabaseManager singleton cleared, and ends with the database closed. Between writes and
 * reads, newSession() forces values to come from the table. The tests cover one sport or sleep
 * record per day, newest-first lists, a single timed heart-rate row, three preset alarm slots, the
 * run list cap, newest-per-type achievements, stored device functions, and upgrading a version-1
 * file.
 */
package com.caltenex.band.my;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.achievementinfo.AchievementInfo2;
import com.caltenex.band.my.db.dao.achievement.*;
import com.caltenex.band.my.entity.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Records written and read back through the DAO impls as the screens and the band sync use them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * File name deleted before each test and created by hand in the upgrade test. Both steps rely
     * on it being the file DatabaseManager opens.
     */
    private static final String DB = "caltenex-db";

    /** DatabaseManager is a process-wide singleton: drop it so each test opens its own fresh file. */
    @Before
    public void freshDatabase() throws Exception {
        TestHost.freshApp();
        // The manager is cleared before the file is deleted, so the next getInstance opens the new
        // empty file and not a stale handle.
        dropManager(false);
        CrpApplication.getContext().deleteDatabase(DB);
    }

    @After
    public void closeDatabase() throws Exception {
        dropManager(true);
    }

    private static void dropManager(boolean close) throws Exception {
        // Reflection on the private static field "instance". Renaming that field makes every test
        // fail with NoSuchFieldException.
        Field field = DatabaseManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseManager manager = (DatabaseManager) field.get(null);
        // The database is closed only at teardown. In @Before, the previous test's teardown has
        // already closed it.
        if (close && manager != null) {
            manager.getMaster().getDatabase().close();
        }
        field.set(null, null);
    }

    /** A new session, so reads come from the table and not from the identity cache. */
    private static void newSession() {
        DatabaseManager.getInstance().getNewSession();
    }

    /**
     * Returns a time `days` days back at `hour`:00:00.000, so two calls with the same arguments
     * give equal times. Example: daysAgo(0, 1) is 01:00 today.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void sportAndSleepKeepOneRecordPerDayAndListNewestFirst() {
        // Writes three days out of order: 2 days ago, 40 days ago, then today at 08:00.
        BandUiStyleStore.saveSportData(daysAgo(2, 9), 3000, 0, 1500);
        BandUiStyleStore.saveSportData(daysAgo(40, 9), 9000, 0, 4500);
        BandUiStyleStore.saveSportData(daysAgo(0, 8), 1000, 0, 500);
        newSession();
        // A second write for today, after a new session, must replace the 08:00 record and not add
        // a second one.
        BandUiStyleStore.saveSportData(daysAgo(0, 20), 12000, 0, 6000);
        BandUiStyleStore.saveSleepData(daysAgo(1, 7), 90, 180, "{\"a\":1}");
        // A second sleep save for today: first with a null detail, then at 09:00 with a detail
        // that should replace the record.
        BandUiStyleStore.saveSleepData(daysAgo(0, 7), 100, 200, null);
        newSession();
        BandUiStyleStore.saveSleepData(daysAgo(0, 9), 150, 300, "{\"b\":2}");
        newSession();

        SportRecordDaoImpl sports = new SportRecordDaoImpl();
        // Any hour of the day finds that day's record: 01:00 finds the one saved at 20:00.
        SportRecord today = sports.getSportRecordOfDate(daysAgo(0, 1));
        assertEquals(12000, today.getSteps());
        assertEquals(6000, today.getDistance());
        assertEquals(Boolean.TRUE, today.getCompliance());
        assertEquals(3000, sports.getSportRecordOfDate(daysAgo(2, 23)).getSteps());
        // One day ago has no sport data, so the lookup returns null rather than a neighbouring
        // day.
        assertNull(sports.getSportRecordOfDate(daysAgo(1, 12)));
        List<SportRecord> month = sports.getAllSpoertRecord();
        // Three records: today's two writes merged into one, and the 40-day-old record is still
        // listed.
        assertEquals(3, month.size());
        // Newest first: today, then 2 days ago, then 40 days ago.
        assertEquals(12000, month.get(0).getSteps());
        assertEquals(3000, month.get(1).getSteps());
        assertEquals(9000, month.get(2).getSteps());
        assertEquals(12000, sports.getLatelySportRecord().getSteps());

        SleepRecordDaoImpl sleeps = new SleepRecordDaoImpl();
        // A 23:00 lookup finds the record saved at 09:00, with the later values from 386.
        SleepRecord night = sleeps.getSleepRecordOfDate(daysAgo(0, 23));
        assertEquals(150, night.getDeep());
        assertEquals(300, night.getShallow());
        assertEquals("{\"b\":2}", night.getDetail());
        // Midnight of yesterday finds yesterday's 07:00 record, which kept its own detail.
        assertEquals("{\"a\":1}", sleeps.getSleepRecordOfDate(daysAgo(1, 0)).getDetail());
        List<SleepRecord> all = sleeps.getAllSleepRecord();
        assertEquals(2, all.size());
        assertEquals(150, all.get(0).getDeep());
        assertEquals(150, sleeps.getLatelySleepRecord().getDeep());
    }

    @Test
    public void heartRatesReadBackNewestFirstAndTimedRateKeepsOneRow() {
        // Each DAO is a fresh instance, so nothing carries over between instances except the
        // table.
        new RealRateRecordDaoImpl().insertRateRecord(new RateRecord(null, daysAgo(1, 10), 70));
        RealRateRecordDaoImpl rates = new RealRateRecordDaoImpl();
        rates.insertRateRecord(new RateRecord(null, daysAgo(0, 10), 82));
        rates.insertRateRecord(new RateRecord(null, daysAgo(0, 11), 99)); // within a minute: dropped
        newSession();
        // The last rate is 82, not 99, so the 11:00 insert is not kept.
        assertEquals(82, rates.getLastRateRecord().getRealRate());
        List<RateRecord> rateList = new RealRateRecordDaoImpl().getAllRateRecord();
        assertEquals(2, rateList.size());
        // The list is newest first, so the oldest rate (70, a day ago) is last.
        assertEquals(70, rateList.get(1).getRealRate());

        new DynamicRateRecordDaoImpl().insertRateRecord(dynamic(daysAgo(2, 10), 65, "60,70"));
        new DynamicRateRecordDaoImpl().insertRateRecord(dynamic(daysAgo(0, 10), 90, "85,95"));
        newSession();
        DynamicRateRecordDaoImpl dynamics = new DynamicRateRecordDaoImpl();
        DynamicRateRecord last = dynamics.getLastDynamicRateRecord();
        assertEquals(90, last.getAverage());
        assertEquals("85,95", last.getData());
        List<DynamicRateRecord> dynamicList = dynamics.getAllDynamicRateRecord();
        assertEquals(2, dynamicList.size());
        assertEquals(65, dynamicList.get(1).getAverage());

        // The table starts empty, so the read returns null.
        assertNull(new TimingHeartRateRecordStore().getTimingMeasureHeartRate());
        new TimingHeartRateRecordStore().insertTimingMeasureHeartRate(new HeartRateRecord(null, daysAgo(1, 0), "60,61"));
        newSession();
        new TimingHeartRateRecordStore().insertTimingMeasureHeartRate(new HeartRateRecord(null, daysAgo(0, 0), "70,71,72"));
        newSession();
        // Two inserts, each followed by a new session, still leave one row: the second replaces
        // the first.
        assertEquals(1, DatabaseManager.getInstance().getSession().getHeartRateTimingMeasureDao().count());
        assertEquals("70,71,72", new TimingHeartRateRecordStore().getTimingMeasureHeartRate().getHeartRate());
    }

    private static DynamicRateRecord dynamic(Date start, int average, String data) {
        // Ends one minute after start, with the two values after the average set 10 above and 10
        // below it.
        return new DynamicRateRecord(null, start, new Date(start.getTime() + 60000), average,
                average + 10, average - 10, data, 1, 2, 3, 4, 5);
    }

    @Test
    public void bloodPressureAndOxygenReadBackNewestFirst() {
        // Blood pressure is inserted newest first and oxygen oldest first. Both lists must still
        // come back newest first.
        new BloodPressureRecordDaoImpl().insertBloodRecord(new BloodPressureRecord(null, daysAgo(0, 9), 75, 121, 79));
        new BloodPressureRecordDaoImpl().insertBloodRecord(new BloodPressureRecord(null, daysAgo(3, 9), 70, 110, 70));
        new BloodOxygenRecordDaoImpl().insertRecord(new BloodOxygenRecord(null, daysAgo(5, 9), 95));
        new BloodOxygenRecordDaoImpl().insertRecord(new BloodOxygenRecord(null, daysAgo(1, 9), 98));
        newSession();

        BloodPressureRecord last = new BloodPressureRecordDaoImpl().getLastBloodRecord();
        assertEquals(Integer.valueOf(75), last.getHr());
        assertEquals(Integer.valueOf(121), last.getSbp());
        List<BloodPressureRecord> pressures = new BloodPressureRecordDaoImpl().getAllBloodRecord();
        assertEquals(2, pressures.size());
        assertEquals(Integer.valueOf(110), pressures.get(1).getSbp());

        BloodOxygenRecordDaoImpl oxygen = new BloodOxygenRecordDaoImpl();
        assertEquals(Integer.valueOf(98), oxygen.getLastRecord().getBloodOxygen());
        List<BloodOxygenRecord> oxygenList = oxygen.getAllRecord();
        assertEquals(2, oxygenList.size());
        assertEquals(Integer.valueOf(95), oxygenList.get(1).getBloodOxygen());
        // Looking up by the listed row's id gives back the same value.
        assertEquals(Integer.valueOf(95), oxygen.queryBloodOxygenOfId(oxygenList.get(1).getId()).getBloodOxygen());
    }

    @Test
    public void alarmsStartAsThreeSlotsAndKeepAnUpdate() {
        AlarmRecordDaoImpl alarms = new AlarmRecordDaoImpl();
        // No alarm rows exist until initAlarmRecord runs.
        assertEquals(0, alarms.getAllAlarmRecord().size());
        alarms.initAlarmRecord();
        newSession();
        alarms = new AlarmRecordDaoImpl();
        List<AlarmRecord> slots = alarms.getAllAlarmRecord();
        assertEquals(3, slots.size());
        for (int i = 0; i < 3; i++) {
            // The three slots have alarm_id and row id both 0, 1, 2, and all start switched off.
            assertEquals(i, slots.get(i).getAlarm_id());
            assertEquals(Long.valueOf(i), slots.get(i).getId());
            assertEquals(false, slots.get(i).getSwitchOn());
        }

        AlarmRecord edit = alarms.getAlarmRecordOfId(1);
        edit.setHour(7);
        edit.setMinute(30);
        edit.setRepeat("1111100");
        edit.setSwitchOn(true);
        // The update replaces slot 1 in place: the values read back and the count stays at 3.
        alarms.updateAlarmRecord(edit);
        newSession();
        alarms = new AlarmRecordDaoImpl();
        AlarmRecord stored = alarms.getAlarmRecordOfId(1);
        assertEquals(7, stored.getHour());
        assertEquals(30, stored.getMinute());
        assertEquals("1111100", stored.getRepeat());
        assertEquals(true, stored.getSwitchOn());
        assertEquals(3, alarms.getAllAlarmRecord().size());
    }

    @Test
    public void runsAchievementsAndDeviceFunctionsReadBack() {
        RunRecordDaoImpl runs = new RunRecordDaoImpl();
        // addRunRecord returns the new row id, which is cast to int for getRunRecordOfId at 513.
        long first = runs.addRunRecord(new RunRecord(null, 1000L, 2.5f, 900, 2000L, 150f, 3000));
        long second = runs.addRunRecord(new RunRecord(null, 5000L, 4.0f, 1500, 6500L, 260f, 5200));
        newSession();
        runs = new RunRecordDaoImpl();
        RunRecord run = runs.getRunRecordOfId((int) second);
        assertEquals(4.0f, run.getDistance(), 0f);
        assertEquals(Integer.valueOf(5200), run.getStep());
        // Deleting the first run leaves only the second in the list.
        runs.deleteRunRecord(runs.getRunRecordOfId((int) first));
        List<RunRecord> left = runs.getAllRunRecord();
        assertEquals(1, left.size());
        assertEquals(Long.valueOf(second), left.get(0).getId());

        // The cloud achievement sync keeps one record per type: the newest of the type is updated.
        AchievementRecordDaoImpl achievements = new AchievementRecordDaoImpl();
        assertNull(achievements.getRecentAchievementRecordOfType(1));
        AchievementRecord best = new AchievementRecord(null, 1, 3, "best", "10000", daysAgo(2, 9), 9000, 11);
        achievements.addAchievementRecord(best);
        achievements.addAchievementRecord(new AchievementRecord(null, 4, 1, "days", "30", daysAgo(1, 9), 12, 12));
        newSession();
        achievements = new AchievementRecordDaoImpl();
        AchievementRecord recent = achievements.getRecentAchievementRecordOfType(1);
        recent.setPresent(15000);
        achievements.updateAchievementRecord(recent);
        newSession();
        achievements = new AchievementRecordDaoImpl();
        List<AchievementRecord> all = achievements.getAllAchievementRecord();
        assertEquals(2, all.size());
        // The list is ordered by date, newest first: type 4 (one day ago) comes before type 1 (two
        // days ago), even after type 1 was updated.
        assertEquals(4, all.get(0).getType());
        assertEquals(15000, all.get(1).getPresent());
        assertEquals("10000", all.get(1).getTarget());
        assertEquals(4, achievements.getRecentAchievementRecordOfDate().getType());

        BandUiStyleStore.saveSportData(daysAgo(1, 9), 8000, 0, 4000); // goal 8000 met
        BandUiStyleStore.saveSportData(daysAgo(0, 9), 5000, 0, 2500);
        AchievementInfo2 info = new AchievementRecordDaoImpl().calculateAchievementInfo();
        // Computed from the sport table after 541 and 542: best is 8000, total distance is 4000 +
        // 2500 = 6500, and one day met the goal.
        assertEquals(8000, info.getBestSteps());
        assertEquals(6500f, info.getTotalDistance(), 0f);
        assertEquals(1, info.getGoalsMet());

        DeviceFunctionRecordDaoImpl functions = new DeviceFunctionRecordDaoImpl();
        assertNull(functions.getDeviceFunction());
        functions.saveDeviceFunctions("[1,2]");
        // A second save replaces the first, so the later string is read back. deleteAll then
        // leaves nothing, giving null.
        functions.saveDeviceFunctions("[1,2,5]");
        newSession();
        assertEquals("[1,2,5]", new DeviceFunctionRecordDaoImpl().getDeviceFunction());
        new DeviceFunctionRecordDaoImpl().deleteAll();
        assertNull(new DeviceFunctionRecordDaoImpl().getDeviceFunction());
    }

    /** The run list holds the newest 100 runs; the achievement sync rewrites the newest record of a type. */
    @Test
    public void newestRunsAndNewestAchievementOfATypeComeFirst() {
        RunRecordDaoImpl runs = new RunRecordDaoImpl();
        long last = 0;
        // 101 runs are added with rising times. The list holds 100, starting with the last id, so
        // the oldest run is left out.
        for (int i = 1; i <= 101; i++) {
            last = runs.addRunRecord(new RunRecord(null, 1000L * i, 2.5f, 900, 1000L * i + 900, 150f, 3000));
        }
        List<RunRecord> listed = runs.getAllRunRecord();
        assertEquals(100, listed.size());
        assertEquals(Long.valueOf(last), listed.get(0).getId());

        AchievementRecordDaoImpl achievements = new AchievementRecordDaoImpl();
        achievements.addAchievementRecord(new AchievementRecord(null, 1, 2, "old", "8000", daysAgo(3, 9), 8000, 21));
        // Two records of type 1. The one dated one day ago, not the one from three days ago,
        // counts as the most recent.
        achievements.addAchievementRecord(new AchievementRecord(null, 1, 3, "new", "10000", daysAgo(1, 9), 9000, 22));
        newSession();
        assertEquals("new", new AchievementRecordDaoImpl().getRecentAchievementRecordOfType(1).getAchievement());
    }

    /** A version-1 file (older columns, tables added later missing) is upgraded by DbOpenHelper and keeps its rows. */
    @Test
    public void upgradeFromVersionOneKeepsRows() {
        Context context = CrpApplication.getContext();
        // The file is built by hand before DatabaseManager has opened anything, since
        // freshDatabase cleared it.
        context.getDatabasePath(DB).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB), null);
        // Old schema: SPORT has no compliance column and SLEEP has only DEEP. The tables added
        // later are not created.
        old.execSQL("CREATE TABLE \"SPORT\" (\"_id\" INTEGER PRIMARY KEY, \"DATE\" INTEGER, \"STEPS\" INTEGER NOT NULL,"
                + " \"DISTANCE\" INTEGER NOT NULL, \"CALORY\" INTEGER NOT NULL, \"GOAL\" INTEGER)");
        old.execSQL("CREATE TABLE \"SLEEP\" (\"_id\" INTEGER PRIMARY KEY, \"DATE\" INTEGER, \"DEEP\" INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE \"HEART_RATE_TIMING_MEASURE\" (\"_id\" INTEGER PRIMARY KEY, \"HEART_RATE\" TEXT)");
        old.execSQL("CREATE TABLE \"BLOOD\" (\"_id\" INTEGER PRIMARY KEY, \"DATE\" INTEGER, \"HR\" INTEGER, \"SBP\" INTEGER, \"DBP\" INTEGER)");
        old.execSQL("INSERT INTO \"SPORT\" VALUES (?, ?, ?, ?, ?, ?)", new Object[]{4, daysAgo(1, 9).getTime(), 6543, 3000, 120, 8000});
        old.execSQL("INSERT INTO \"SLEEP\" VALUES (?, ?, ?)", new Object[]{2, daysAgo(1, 7).getTime(), 95});
        old.execSQL("INSERT INTO \"HEART_RATE_TIMING_MEASURE\" VALUES (?, ?)", new Object[]{1, "60,61"});
        old.execSQL("INSERT INTO \"BLOOD\" VALUES (?, ?, ?, ?, ?)", new Object[]{3, daysAgo(1, 9).getTime(), 72, 118, 76});
        // Version 1 makes the open helper run its upgrade on the first DAO call below.
        old.setVersion(1);
        old.close();

        // This first DAO call opens the file and upgrades it.
        SportRecord sport = new SportRecordDaoImpl().getSportRecordOfDate(daysAgo(1, 20));
        assertEquals(Long.valueOf(4), sport.getId());
        assertEquals(6543, sport.getSteps());
        assertEquals(3000, sport.getDistance());
        // Rows from before the upgrade read null compliance and 0 for shallow sleep.
        assertNull(sport.getCompliance());
        SleepRecord sleep = new SleepRecordDaoImpl().getSleepRecordOfDate(daysAgo(1, 20));
        assertEquals(95, sleep.getDeep());
        assertEquals(0, sleep.getShallow());
        assertEquals("60,61", new TimingHeartRateRecordStore().getTimingMeasureHeartRate().getHeartRate());
        assertEquals(Integer.valueOf(118), new BloodPressureRecordDaoImpl().getLastBloodRecord().getSbp());
        // After the upgrade, the raw database reports version 2.
        assertEquals(2, ((SQLiteDatabase) DatabaseManager.getInstance().getMaster().getDatabase().getRawDatabase()).getVersion());

        // Tables the old file lacked are there, and the new columns take writes.
        assertNull(new BloodOxygenRecordDaoImpl().getLastRecord());
        new BloodOxygenRecordDaoImpl().insertRecord(new BloodOxygenRecord(null, daysAgo(0, 9), 97));
        // Today's sport write fills the new compliance column and adds a second row beside the
        // migrated one.
        BandUiStyleStore.saveSportData(daysAgo(0, 9), 9000, 0, 4500);
        newSession();
        assertEquals(Integer.valueOf(97), new BloodOxygenRecordDaoImpl().getLastRecord().getBloodOxygen());
        assertEquals(Boolean.TRUE, new SportRecordDaoImpl().getLatelySportRecord().getCompliance());
        assertEquals(2, new SportRecordDaoImpl().getAllSpoertRecord().size());
    }
}
