package com.caltenex.band.my;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.*;
import com.caltenex.band.my.db.dao.achievement.*;
import com.caltenex.band.my.entity.*;
import com.caltenex.band.my.ui.activity.*;
import com.caltenex.band.my.ui.fragment.*;
import com.caltenex.band.my.ui.widgets.DynamicRateChart;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.utils.*;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.*;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.*;

/**
 * The data tab as a user runs it (Home, a phone stored, a band stand-in bound: its scan name and firmware
 * set the pages), then the rules it rests on. At 09:30 (before the 20:00 sleep reset); the user is 40.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // cloud uploads
public class DataTabTest {

    /**
     * Counts the tests run so far in this JVM; setUp bumps it before building the phone number, so
     * each test stores and reads server data under a number of its own.
     */
    private static int users;
    private Application app;
    /**
     * The JVM default zone as found before setUp replaces it; tearDown puts it back so the offset
     * chosen here does not leak into later test classes.
     */
    private TimeZone savedZone;
    private String phone;
    /**
     * Stays null when openHome was given no values, meaning the band is off; openHome's connection
     * wait then passes at once.
     */
    private BandStandIn band;
    /**
     * Kept as a controller, not an activity, so tests can recreate Home and hand it new intents.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // 34,230,000 ms is 09:30:30 into a day; the offset is that target minus the current UTC
        // time of day, wrapped into −12 h..+12 h. Example: at 00:30:00 UTC, 34,230,000 − 1,800,000
        // = 32,430,000 ms, already in range, so the offset is 540.5 min.
        long day = 86_400_000L, offset = Math.floorMod(34_230_000L - System.currentTimeMillis() + day / 2, day) - day / 2;
        // Rounding to whole minutes moves the result by at most 30 s, so with the 30 s margin the
        // local time lands between 09:30 and 09:31 (540.5 → 541 min gives +09:01 and a local
        // 09:31).
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) Math.round(offset / 60_000.0) * 60)));
        TestHost.freshApp();
        // EventBus.getDefault builds a new bus when this field is null, so subscribers left by the
        // previous test's activities get no events here.
        setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        // The first test in a run gets 137100 + 10001, which is 13710010001; the next gets
        // 13710010002.
        phone = "137100" + (10000 + ++users);
        AppSettings.setUserPhoneNumber(phone);
        // With this age the rate pages derive their zone limits from 220 − 40 = 180 (see the
        // real-rate test).
        AppSettings.setUserBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 40);
    }

    @After
    public void tearDown() {
        // Restores the zone that setUp replaced.
        TimeZone.setDefault(savedZone);
    }

    // jobs

    @Test
    public void pullOnTheSportPageShowsTodayStoresUploadsAndFillsThePastTwoDays() {
        openHome("CS-EPT-MY-BP", "MY-NM-V1.5.0", b -> b.setSport(7342, 310, 5200)); // steps, kcal, m
        // The pages come from the bound scan name and firmware; this pair gives all five.
        assertPages("Sport Sleep DynamicRate BloodPressure BloodOxygen");
        assertEquals("7342 5.2 km 310.0", sport()); // read on connecting
        await(() -> !server("sportDays").isEmpty());
        // today reads the only stored day; its values are the ones read when the band connected.
        assertEquals("[7342, 310, 5200]", today("sportDays", "step", "calorie", "metre"));
        band.setSport(8000, 330, 5600);
        band.setPastSport(1, 6000, 250, 4000);
        band.setPastSport(2, 9000, 380, 6300);
        // The drag ends at 500 px and the four-second idle covers the command exchange with the
        // band.
        pull();
        assertEquals("8000 5.6 km 330.0", sport());
        Notification step = shadowOf(BluetoothConnectService.getInstance()).getLastForegroundNotification();
        // The band service's foreground notification text leads with the step count that the pull
        // just read.
        assertTrue(step.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("当前步数：8000,"));
        assertEquals(Arrays.asList(0x31, 0x33, 0x33), band.receivedCommands()); // time, past day 1, 2
        // After the pull the store holds today and the two past days the band sent, in that order.
        List<SportRecord> rows = new SportRecordDaoImpl().getAllSpoertRecord();
        assertEquals("8000/330/5600 6000/250/4000 9000/380/6300", join(rows,
                r -> r.getSteps() + "/" + r.getCalory() + "/" + r.getDistance()));
        assertEquals("[7342]", today("sportDays", "step")); // one upload per 5 min

        View chart = history(0).findViewById(R.id.sport_chart), screen = chart.getRootView(); // today
        int[] ids = {R.id.tv_sport_today_steps, R.id.tv_sport_add_precent, R.id.tv_sport_today_calorie,
                R.id.tv_sport_today_distance};
        // 133% and 66% match each day's steps over the day before's (8000/6000 and 6000/9000), cut
        // to whole percent.
        assertEquals("8000 133% 330.0 5.6", texts(screen, ids));
        select(chart, 28); // yesterday's bar
        assertEquals("6000 66% 250.0 4.0", texts(screen, ids));
    }

    @Test
    public void firstPullWithANewBandStoresItsEmptyPastDaysAsZeros() {
        // The band reports no past days, so the pull has nothing but today's count to give.
        openHome("CS-EPT-MY-BP", "MY-NM-V1.5.0", b -> b.setSport(7342, 310, 5200)); // nothing counted before today
        pull();
        // The two past days still get rows, with every field at 0.
        assertEquals("7342/310/5200 0/0/0 0/0/0", join(new SportRecordDaoImpl().getAllSpoertRecord(),
                r -> r.getSteps() + "/" + r.getCalory() + "/" + r.getDistance()));
    }

    @Test
    public void pagesRebuiltByTheSystemAfterHomeIsRecreatedStillWork() {
        openHome("CS-EPT-MY-BP", "MY-NM-V1.5.0", b -> b.setSport(7342, 310, 5200)); // five pages
        // Five rounds because openHome showed five pages; after each recreate the fragment manager
        // rebuilds the page on screen.
        for (int i = 0; i < 5; i++) { // each page in turn on screen as Home is rebuilt: it is set up again at once
            pager().setCurrentItem(i);
            home.recreate();
        }
        // Lets the rebuilt Home and its pages settle and reconnect before the pull.
        idle(3000);
        band.setSport(8000, 330, 5600);
        // The sport page goes back on screen so that the pull refreshes it.
        pager().setCurrentItem(0);
        pull();
        assertEquals("8000 5.6 km 330.0", sport());
    }

    @Test
    public void pullOnTheSleepPageShowsLastNightAndItsTimeline() {
        openHome("EPT-MY-BP", "MY-NM-V1.5.0", b -> {
            // Each triple is state, hour, minute: deep runs 23:10–01:00 (110 min), light
            // 22:30–23:10 plus 01:00–06:30 (40 + 330 = 370 min), so the night totals 480 min.
            b.setSleep(0, 22, 0, 1, 22, 30, 2, 23, 10, 1, 1, 0, 0, 6, 30); // awake, light, deep, light, up
            // Day 1: light 23:00–01:00 (120 min), deep 01:00–06:00 (300 min), 420 min in all,
            // starting at 23:00.
            b.setPastSleep(1, 1, 23, 0, 2, 1, 0, 0, 6, 0);
            // Day 2: deep 00:00–02:00 (120 min), light 02:00–07:00 (300 min).
            b.setPastSleep(2, 2, 0, 0, 1, 2, 0, 0, 7, 0);
        });
        assertPages("Sport Sleep"); // model 11: no rate page
        // Page 1 is the sleep page; it must be on screen for the pull to refresh it.
        pager().setCurrentItem(1);
        pull();
        View sleep = page(1);
        // 110 min shows as 1 h 50, 370 as 6 h 10, and the 480-min night as 8 h 0.
        assertEquals("1 50 6 10 8 0", texts(sleep, R.id.tv_device_sleep_deep_hour, R.id.tv_device_sleep_deep_minte,
                R.id.tv_device_sleep_light_hour, R.id.tv_device_sleep_light_minte, R.id.tv_sleep_daily_time_hour,
                R.id.tv_sleep_daily_time_minute));
        // The timeline's start and end times only show after the progress area is tapped.
        tap(sleep, R.id.device_sleep_progress_area);
        assertEquals("22:00 06:30", texts(sleep, R.id.tv_sleep_start_time, R.id.tv_sleep_end_timme));
        List<SleepRecord> rows = new SleepRecordDaoImpl().getAllSleepRecord(); // today, day 1, day 2
        assertEquals("110/370 300/120 120/300", join(rows, r -> r.getDeep() + "/" + r.getShallow()));
        await(() -> !server("sleepDays").isEmpty());
        assertEquals("[110.0, 370.0]", today("sleepDays", "deep", "shallow"));

        View screen = history(1).getRootView();
        assertEquals("8 0 1 50", texts(screen, R.id.tv_sleep_total_time_hour, R.id.tv_sleep_total_time_minute,
                R.id.tv_deep_sleep_time_hour, R.id.tv_deep_sleep_time_minute));
        select(screen.findViewById(R.id.sleep_chart), 28);
        // Yesterday's night is day 1: 420 min is 7 h, 300 min deep is 5 h, and it began at 23:00.
        assertEquals("7 5 23:00", texts(screen, R.id.tv_sleep_total_time_hour, R.id.tv_deep_sleep_time_hour,
                R.id.tv_sleep_start_time));
    }

    @Test
    public void pullOnTheSleepPageOfAProtocol2001BandShowsItsTotalsAndKeepsTheLink() {
        // A band of this name is given the 2001 flag in openHome.
        openHome("MyBand2", "MY-NM-V1.5.0", b -> b.setSleepTotals(370, 110)); // light, deep minutes
        pager().setCurrentItem(1);
        pull();
        // Totals read straight from the band: 110 min is 1 h 50 deep, 370 min is 6 h 10 light.
        assertEquals("1 50 6 10", texts(page(1), R.id.tv_device_sleep_deep_hour, R.id.tv_device_sleep_deep_minte,
                R.id.tv_device_sleep_light_hour, R.id.tv_device_sleep_light_minte));
        idle(11000); // past the 10 s command timeout: 8197 and the past days' 51 were answered
        // Every command got an answer, so the link is still up after the timeout.
        assertTrue(band.isConnected());
    }

    @Test
    public void measureHeartRateOnTheRealRatePageThenItsHistory() {
        // This scan name and firmware give a single-reading rate page as page 2.
        openHome("XYBand", "MY-NE-V1.5.0", b -> b.setHeartRate(72));
        assertPages("Sport Sleep RealRate");
        pager().setCurrentItem(2);
        // "-.-" means not yet measured; the four zone limits are 60, 70, 80 and 90% of 180 (220 −
        // 40): 108, 126, 144, 162.
        assertEquals("-.- 108 126 144 162", texts(page(2), R.id.tv_rate_real, R.id.tv_rate_fat_buring,
                R.id.tv_rate_cardiopulmonary, R.id.tv_rate_fstamina, R.id.tv_rate_anaerobic));
        tap(page(2), R.id.ll_rate_data);
        assertEquals("72", texts(page(2), R.id.tv_rate_real));
        assertEquals(72, (int) new RealRateRecordDaoImpl().getLastRateRecord().getRealRate());
        // The history for type 2 holds one row, and its detail shows the same reading.
        assertEquals("72", texts(openFirstRow(history(2), "72"), R.id.tv_rate_detail));
    }

    @Test
    public void continuousSessionFillsChartAndZonesAndTheTimedListShowsToday() {
        openHome("NRF-R1", "MY-MA-V1.5.0", b -> b.setHeartRate(75));
        assertPages("Sport Sleep DynamicRate");
        pager().setCurrentItem(2);
        // The same view starts and stops the session.
        tap(page(2), R.id.ll_dynamic_rate_data); // start: 104 [00]
        assertEquals("75", texts(page(2), R.id.tv_heart_rate)); // live reading
        tap(page(2), R.id.ll_dynamic_rate_data); // stop: 104 [FF]
        assertArrayEquals(new byte[]{(byte) 0xFF}, band.lastPayload(104));
        // The start of the current minute in seconds, less 20 minutes; the store keeps it in
        // milliseconds and the upload in seconds.
        long start = System.currentTimeMillis() / 60_000 * 60 - 20 * 60;
        // The twelve samples sum to 1543, range 100–170.
        band.setDynamicRate(start, 100, 105, 110, 115, 120, 128, 135, 146, 150, 164, 170, 100);
        pull(); // 0x34 until the end packet
        View dyn = page(2);
        // 1543 / 12 is 128.58, shown as 128.
        assertEquals("128", texts(dyn, R.id.tv_heart_rate)); // 1543 / 12
        assertEquals(12, ((List<?>) getField(((DynamicRateChart) dyn.findViewById(R.id.dynamic_rate_chart))
                .getData(), "values")).size());
        // Split at the zone limits 108/126/144/162: 100, 105, 100 below; 110, 115, 120; 128, 135;
        // 146, 150; 164, 170 at the top, so 3, 3, 2, 2, 2.
        assertArrayEquals(new int[]{3, 3, 2, 2, 2}, getField(dyn.findViewById(R.id.dynamic_rate_distribution), "mCounts"));
        DynamicRateRecord r = new DynamicRateRecordDaoImpl().getLastDynamicRateRecord();
        assertEquals("128/100/170/" + start * 1000, r.getAverage() + "/" + r.getMinHeartRate() + "/"
                + r.getMaxHeartRate() + "/" + r.getStartDate().getTime());
        await(() -> uploads("device/heartrate").size() == 1);
        assertEquals("[170, 100, 128, " + start + "]", pick(uploads("device/heartrate").get(0), "highest", "minimum", "average", "datetime"));

        for (int part = 0; part < 4; part++) { // 72 five-minute samples; slot k (2 h) reads 60 + 2k
            int[] rates = new int[72];
            // Only parts 0 and 1 get readings, at samples 0, 24 and 48 (every 2 h): part 0 gives
            // 60, 62, 64 and part 1 gives 66, 68, 70; parts 2 and 3 stay zero.
            for (int slot = 0; slot < 3 && part < 2; slot++) rates[slot * 24] = 60 + 2 * (part * 3 + slot);
            band.setDayHeartRates(part, rates);
        }
        // The timed measuring switch lives on the other-settings screen, not on the rate page.
        Activity settings = Robolectric.buildActivity(DeviceOtherSettingActivity.class).setup().get();
        tap(settings.getWindow().getDecorView(), R.id.sbtn_heart_rate_timing_measure); // 24-hour measuring on
        RecyclerView list = page(2).findViewById(R.id.rcv_heart_rate_timing_measure);
        // layout measures the list so that the RecyclerView makes its rows; the 10:00 slot is
        // still ahead at 09:30.
        assertEquals(5, layout(list).getAdapter().getItemCount()); // 00:00..08:00 by 09:30
        StringBuilder rates = new StringBuilder();
        for (int i = 0; i < 5; i++) rates.append(texts(list.getChildAt(i), R.id.tv_timing_measure_value)).append(' ');
        assertEquals("60 62 64 66 68 ", rates.toString());
        // Six uploads: the session above plus the five timed slots.
        await(() -> uploads("device/heartrate").size() == 6); // and one per 2 hours
        // The dynamic rate history is type 4, even though its page is page 2 here.
        assertEquals("128", texts(openFirstRow(history(4), "128"), R.id.tv_dynamic_average_rate));
    }

    @Test
    public void bloodPressureMeasuredFromItsPageThenCalibrationAndHistory() {
        // This scan name and firmware give the blood pressure page as page 2.
        openHome("NRF-MY", "MY-NL-V1.5.0", b -> b.setBloodPressure(70, 120, 80));
        assertPages("Sport Sleep BloodPressure");
        pager().setCurrentItem(2);
        tap(page(2), R.id.iv_blood_measure); // 105 [0, 0, 0]
        assertEquals("120 80 70", texts(page(2), R.id.tv_systolic_blood, R.id.tv_diastolic_blood, R.id.tv_measure_hr));
        BloodPressureRecord bp = new BloodPressureRecordDaoImpl().getLastBloodRecord();
        assertEquals("120/80/70", bp.getSbp() + "/" + bp.getDbp() + "/" + bp.getHr());
        await(() -> uploads("device/bloodpressure").size() == 1);
        assertEquals("[120, 80]", pick(uploads("device/bloodpressure").get(0), "sbp", "dbp"));

        tap(page(2), R.id.tv_blood_calibration);
        Activity set = started(SetBloodCalibrationDataActivity.class);
        // Each pair is an input field and the value typed into it.
        for (int[] field : new int[][]{{R.id.et_hr, 72}, {R.id.et_sbp, 118}, {R.id.et_dbp, 78}}) {
            ((EditText) set.findViewById(field[0])).setText(String.valueOf(field[1]));
        }
        set.findViewById(R.id.start_calibration).performClick();
        Activity calibrating = started(BpCalibrationActivity.class);
        idle(1000);
        // The calibration frame carries rate, systolic, diastolic in that order, as typed.
        assertArrayEquals(new byte[]{72, 118, 78}, band.lastPayload(105));
        assertTrue(calibrating.isFinishing()); // the band answered
        assertEquals(app.getString(R.string.calibration_complete), ShadowToast.getTextOfLatestToast());
        // The pressure history is type 3, and its row shows systolic/diastolic.
        View detail = openFirstRow(history(3), "120/80");
        assertEquals("120 80", texts(detail, R.id.tv_systolic_blood, R.id.tv_diastolic_blood));
    }

    @Test
    public void bloodOxygenMeasuredFromItsPageThenHistory() {
        // This scan name gets the same five pages as CS-EPT-MY-BP, with blood oxygen last.
        openHome("FIT757", "MY-NM-V1.5.0", b -> b.setBloodOxygen(98));
        assertPages("Sport Sleep DynamicRate BloodPressure BloodOxygen");
        pager().setCurrentItem(4);
        tap(page(4), R.id.iv_blood_oxygen_measure); // 107 [00]
        assertEquals("98", texts(page(4), R.id.tv_blood_oxygen));
        assertEquals(98, (int) new BloodOxygenRecordDaoImpl().getLastRecord().getBloodOxygen());
        await(() -> uploads("device/bloodoxygen").size() == 1);
        assertEquals("[98]", pick(uploads("device/bloodoxygen").get(0), "saturation"));
        // Blood oxygen history is type 5.
        assertEquals("98", texts(openFirstRow(history(5), "98"), R.id.tv_blood_oxygen));
    }

    @Test
    public void historyDetailsStayOpenWhenTheirScreenIsRecreated() {
        // The records go straight into the store, so no band or Home is involved.
        Date now = new Date();
        new RealRateRecordDaoImpl().insertRateRecord(new RateRecord(null, now, 72));
        new BloodPressureRecordDaoImpl().insertBloodRecord(new BloodPressureRecord(null, now, 70, 120, 80));
        new DynamicRateRecordDaoImpl().insertRateRecord(new DynamicRateRecord(null, now, now, 128, 170, 100, "[100,170]", 1, 0, 0, 0, 1));
        new BloodOxygenRecordDaoImpl().insertRecord(new BloodOxygenRecord(null, now, 98));
        // Each row holds the history type, the list row's text, the detail fragment class and the
        // view that shows the value.
        Object[][] details = {{2, "72", RealHeartRateDetailFragement.class, R.id.tv_rate_detail},
                {3, "120/80", BloodPressureDetailFragment.class, R.id.tv_systolic_blood},
                {4, "128", DynamicRateDetailFragment.class, R.id.tv_dynamic_average_rate},
                {5, "98", BloodOxygenDetailFragment.class, R.id.tv_blood_oxygen}};
        for (Object[] d : details) {
            ActivityController<UserHistoryDataActivity> screen = Robolectric.buildActivity(UserHistoryDataActivity.class,
                    new Intent(app, UserHistoryDataActivity.class).putExtra(UserHistoryDataActivity.DATA_FLAG, (int) d[0])).setup();
            idle(100);
            openFirstRow(top(screen.get()), (String) d[1]);
            screen.recreate(); // a rotation: the fragments are made anew
            idle(100);
            // The detail fragment is looked up by its class name as tag, so it must have been
            // re-added under that tag after the rebuild.
            Fragment detail = screen.get().getSupportFragmentManager().findFragmentByTag(((Class<?>) d[2]).getName());
            // "120/80" splits to "120", the value the systolic view shows; the other values have
            // no slash and stay whole.
            assertEquals(((String) d[1]).split("/")[0], texts(detail.getView(), (int) d[3]));
        }
    }

    @Test
    public void measurementsStartedOnTheBandOpenTheirPages() {
        openHome("CS-EPT-MY-BP", "MY-NM-V1.5.0", b -> { }); // five pages
        // A measurement started on the band makes the app start Home again with an intent, which
        // newIntent delivers.
        band.measureStarted(104);
        idle(500);
        home.newIntent(nextStarted(HomeActivity.class));
        assertEquals(2, pager().getCurrentItem()); // dynamic rate, not O2
        // The live reading reaches page 2 without a tap on the page.
        band.sendRealHeartRate(66);
        idle(500);
        assertEquals("66", texts(page(2), R.id.tv_heart_rate));
        band.measureStarted(105);
        idle(500);
        home.newIntent(nextStarted(HomeActivity.class));
        assertEquals(3, pager().getCurrentItem());
        assertEquals(app.getString(R.string.bp_measuring), texts(page(3), R.id.tv_measure));
        // The band's frame is rate, systolic, diastolic; the page shows them as 125, 82 and 68.
        band.sendFrame(105, new byte[]{68, 125, 82});
        idle(500);
        assertEquals("125 82 68", texts(page(3), R.id.tv_systolic_blood, R.id.tv_diastolic_blood, R.id.tv_measure_hr));
    }

    @Test
    public void shareASportDayHandsItsCardToTheChooser() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With this package installed the card offers a direct share to it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        AppSettings.setUserNickname("Lin");
        openHome("NRF-MY", "MY-NL-V1.5.0", b -> b.setSport(9876, 402, 7100));
        assertEquals("1.6 h", labelled(page(0), R.id.tv_active)); // active time in hours
        View history = history(0);
        assertEquals("1.6 h", labelled(history, R.id.tv_sport_today_time));
        // The history activity's title bar is read through its field, and its right-hand text is
        // the share action.
        Object title = getField(history.getContext(), "tbUserdataTitle");
        assertEquals(app.getString(R.string.share), ((TextView) getField(title, "mRightText")).getText());
        ((View) getField(title, "mRightArea")).performClick();
        Activity share = started(ShareActivity.class);
        View card = share.getWindow().getDecorView();
        // The card's views show steps, kilometres (7100 m is 7.1), kilocalories and the stored
        // nickname.
        assertEquals("9876 7.1 402.0 Lin", texts(card, R.id.tv_share_achievement, R.id.tv_blood_assessment,
                R.id.tv_resting, R.id.tv_nickname));
        assertEquals("1.6 Active (h)", labelled(card, R.id.tv_active));
        tap(card, R.id.wechat_share_area);
        // The share goes through a chooser; the intent it wraps under EXTRA_INTENT is the one
        // addressed to the package.
        Intent send = shadowOf(share).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm image/png", send.getPackage() + " " + send.getType());
        // The card image was written to a file that is not empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // The chart's selected day drives what the share card shows.
        select(history.findViewById(R.id.sport_chart), 28); // yesterday: no record
        ((View) getField(title, "mRightArea")).performClick();
        // With no record for that day every figure on the card is zero.
        assertEquals("0 0.0 0.0 0.0", texts(started(ShareActivity.class).getWindow().getDecorView(),
                R.id.tv_share_achievement, R.id.tv_blood_assessment, R.id.tv_resting, R.id.tv_active));
    }

    @Test
    public void pullWithTheBandAwayAsksToConnectAndChangesNothing() {
        // A past day already stored, to show that the pull below adds none.
        BandUiStyleStore.saveSportData(DateUtils2.getDateOfOffsetDay(-1), 4321, 150, 3000); // yesterday's sync
        openHome("NRF-MY", "MY-NL-V1.5.0", null); // the band is off
        // Long enough for connection attempts to run without success.
        idle(9000);
        String status = texts(home.get().getWindow().getDecorView(), R.id.tv_device_data_status);
        assertEquals(app.getString(R.string.ble_state_connecting), status);
        assertTrue(BluetoothConnectService.isRunning());
        pull();
        // Only the stored past day is left; the pull with the band away wrote no row.
        assertEquals(1, new SportRecordDaoImpl().getAllSpoertRecord().size());
        // With no reading for today, the page shows the not-measured mark.
        assertEquals("-.-", texts(page(0), R.id.tv_sport_actual));
    }

    @Test
    @Config(qualifiers = "en-rUS") // the unit wheel shows
    public void unitSwitchRedrawsTheSportPage() {
        openHome("NRF-MY", "MY-NL-V1.5.0", b -> b.setSport(7342, 310, 5200));
        // Type 3 with "170" opens the dialog holding the unit wheel.
        Activity set = Robolectric.buildActivity(SetOthersActivity.class, new Intent(app, SetOthersActivity.class)
                .putExtra("set_user_others_type", 3).putExtra("set_user_others_content", "170")).setup().get();
        ((WheelView) getField(set, "mThirdWheelView")).setCurrentItem(1);
        // Leaving through the dismiss area applies the choice.
        tap(set.getWindow().getDecorView(), R.id.v_activity_set_others_dismiss_area);
        // 5200 m is 3.23 mi, shown with one decimal.
        assertEquals("7342 3.2 mi 310.0", sport());
    }

    // rules

    @Test
    public void parsersGiveStepsDistanceCaloriesAndDeepLightAndTheStoreKeepsOneRowPerDay() {
        byte[] live = {(byte) 0xAE, 0x1C, 0, 0x36, 1, 0, 0x50, 0x14, 0}; // 7342 steps, 310 kcal, 5200 m
        // The result is ordered steps, distance, calories, unlike the order in the frame.
        assertArrayEquals(new float[]{7342, 5200, 310}, SleepDataParser.parseSportData(live, false), 0);
        live[6] = live[7] = 0; // no distance
        // With distance zero the parser returns all zeros, not just a zero distance.
        assertArrayEquals(new float[]{0, 0, 0}, SleepDataParser.parseSportData(live, false), 0);
        byte[] first = {0, 0, 0x1C, (byte) 0xAE, 0, 0, (byte) 0xCB, 0x20, 0, 0x2F, 0x4D, 0x60}; // x10000
        // In this layout distance comes out in kilometres (5.2), not metres as in the live frame.
        assertArrayEquals(new float[]{7342, 5.2f, 310}, SleepDataParser.parseSportData(first, true), 0.001f);
        // Eight bytes are too short for the live frame and give null.
        assertNull(SleepDataParser.parseSportData(new byte[8], false));

        byte[] night = {0, 22, 0, 1, 22, 30, 2, 23, 10, 1, 1, 0, 0, 6, 30};
        String[] sleep = SleepDataParser.parseSleepData(night, false, true);
        assertEquals("110 370", sleep[0] + " " + sleep[1]); // deep, light
        Calendar clock = Calendar.getInstance(); // light since 07:00
        // A single light-sleep record from 07:00 counts up to the current time: 150 min at 09:30.
        assertEquals(String.valueOf((clock.get(Calendar.HOUR_OF_DAY) - 7) * 60 + clock.get(Calendar.MINUTE)),
                SleepDataParser.parseSleepData(new byte[]{1, 7, 0}, false, false)[1]);
        sleep = SleepDataParser.parseSleepData(new byte[]{0, 0, 0x54, 0x60, 0, 0, 0x1A, (byte) 0x90}, true, false);
        // 6800 s is 113.3 min, cut to 113; 21600 s is 360 min.
        assertEquals("113 360", sleep[0] + " " + sleep[1]); // 6800 s deep, 21600 s light
        Date now = new Date(); // a second save the same day replaces the first
        BandUiStyleStore.saveSleepData(now, 100, 300, null);
        BandUiStyleStore.saveSleepData(now, 110, 370, "{}");
        BandUiStyleStore.saveSportData(now, 500, 20, 300);
        BandUiStyleStore.saveSportData(now, 800, 31, 480);
        // Only the second save of each kind is left, the one row of that day.
        assertEquals("110/370", join(new SleepRecordDaoImpl().getAllSleepRecord(), r -> r.getDeep() + "/" + r.getShallow()));
        assertEquals("800/31/480", join(new SportRecordDaoImpl().getAllSpoertRecord(),
                r -> r.getSteps() + "/" + r.getCalory() + "/" + r.getDistance()));
    }

    // helpers

    /** Bluetooth on, the band bound and (values not null) on; Home opened: it starts the band service. */
    private void openHome(String scanName, String firmware, Consumer<BandStandIn> values) {
        // Bluetooth must be on, or Home would not start the band service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSettings.setBoundMacAddr(BandStandIn.SECOND_ADDRESS);
        AppSettings.setBoundDeviceScanName(scanName);
        AppSettings.setDeviceFirmwareVersion(firmware);
        if (values != null) {
            // Only a band scanned as "MyBand2" gets the 2001 flag.
            band = new BandStandIn(BandStandIn.SECOND_ADDRESS, scanName, scanName.equals("MyBand2")); // 2001
            band.setFirmwareVersion(firmware);
            // The test's values are set before Home opens, so the first reads on connecting see
            // them.
            values.accept(band);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(500);
        // Robolectric only records the services Home starts; this loop drains that queue and
        // builds the band service by hand, dropping any other.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(BluetoothConnectService.class.getName())) {
                Robolectric.buildService(BluetoothConnectService.class, s).create().startCommand(0, 1);
            }
        }
        // With no band there is nothing to wait for; otherwise the service must report a
        // connection within await's 300 rounds.
        await(() -> band == null || BluetoothConnectService.isBluetoothConnected());
        // Leaves time for the reads done on connecting and the first uploads.
        idle(3000);
    }

    private List<Fragment> pages() {
        // The pages are the list held in DeviceDataFragment's field; get throws if Home has no
        // such fragment.
        return getField(home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceDataFragment).findFirst().get(), "mFragemntList");
    }

    /** The data tab's pages, by their Device...Fragment names. */
    private void assertPages(String names) {
        // Stripping "Device" and "Fragment" leaves the short names, so a class named
        // DeviceSportFragment reads "Sport".
        assertEquals(names, join(pages(), f -> f.getClass().getSimpleName().replaceAll("Device|Fragment", "")));
    }

    private ViewPager pager() {
        return home.get().findViewById(R.id.device_data_viewpager);
    }

    private View page(int i) {
        return pages().get(i).getView();
    }

    private String sport() {
        // Reads four values; in this app they are steps, kilometres, the distance unit and
        // calories.
        return texts(page(0), R.id.tv_sport_actual, R.id.tv_blood_assessment, R.id.tv_device_sport_distance_unit,
                R.id.tv_resting);
    }

    /** Pulls the data tab down by 400 px and lets go. */
    private void pull() {
        // 100 to 500 is 400 px down at x = 100.
        drag(home.get().findViewById(R.id.ptr_device_data), 100, 100, 500);
        // Lets the refresh and its band exchange finish.
        idle(4000);
    }

    /**
     * Every event carries the same time stamp; moves go 20 px at a time, so 100 to 500 makes 20
     * moves. With fromY equal to toY no move is sent, and down then up is a tap.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (float y = fromY; y < toY; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** A tap on a chart's bar. */
    private static void select(View chart, int index) {
        // The chart's private method is called to set up its transformers first; without it
        // barLeft and the pixel conversion would work on unset state.
        callInstanceMethod(chart, "prepareTransformers");
        Float left = callInstanceMethod(chart, "barLeft", from(int.class, index), from(int.class, 0));
        // Half a unit to the right of the bar's left edge, in chart values; the y value does not
        // matter.
        float[] pos = {left + 0.5f, 0};
        ((BarChart) chart).getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pos);
        // A tap at the bar's x, halfway up the chart.
        drag(chart, pos[0], chart.getHeight() / 2f, chart.getHeight() / 2f);
        idle(100);
    }

    /** The history button of the current page; the history fragment's view. */
    private View history(int type) {
        // The button opens the history screen for the page on show.
        tap(home.get().getWindow().getDecorView(), R.id.btn_device_data_details);
        Activity history = started(UserHistoryDataActivity.class);
        // The type sent in the intent must be the one the test expects.
        assertEquals(type, history.getIntent().getIntExtra(UserHistoryDataActivity.DATA_FLAG, -1));
        idle(100);
        return top(history);
    }

    private static View top(Object activity) {
        List<Fragment> shown = ((UserHistoryDataActivity) activity).getSupportFragmentManager().getFragments();
        // The last fragment added is the one on top.
        return shown.get(shown.size() - 1).getView(); // the list, or the detail started on it
    }

    /** Checks the history list's one row and taps it; the detail's view. */
    private View openFirstRow(View history, String value) {
        // The list must be measured and laid out before the RecyclerView makes row views.
        RecyclerView rows = layout(history.findViewById(R.id.history_data_list));
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // Pressure rows show their value in tv_blood, all others in tv_data.
        assertEquals(value, texts(row, row.findViewById(R.id.tv_blood) != null ? R.id.tv_blood : R.id.tv_data));
        row.performClick();
        idle(100);
        // The history view's context is its activity, whose top fragment is now the detail.
        return top(history.getContext());
    }

    private static <T extends View> T layout(T view) {
        // A fixed 480 × 1600 screen size.
        view.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(1600, EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    private Intent nextStarted(Class<? extends Activity> cls) {
        // Drains the started activities, dropping those of other classes; the first match wins.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Reached when the queue ran out with no match.
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private Activity started(Class<? extends Activity> cls) {
        // The activity is built from the recorded intent and run through setup.
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** What the server stand-in keeps for this phone: sportDays, sleepDays or records. */
    private <T> Map<String, T> server(String what) {
        Object user = ((Map<?, ?>) getField(TestServer.get(), "usersByPhone")).get(phone);
        return user == null ? Collections.emptyMap() : getField(user, what);
    }

    private String today(String what, String... keys) {
        // Takes the first stored day; with one day uploaded that is today.
        return pick(this.<Map<String, ?>>server(what).values().iterator().next(), keys);
    }

    private List<Map<String, String>> uploads(String path) {
        // Uploads are listed by path; a path with none gives an empty list.
        return this.<List<Map<String, String>>>server("records").getOrDefault(path, Collections.emptyList());
    }

    private static String pick(Map<String, ?> values, String... keys) {
        // Keys not found print as null.
        return Arrays.toString(Arrays.stream(keys).map(values::get).toArray());
    }

    private static <T> String join(List<T> items, Function<T, String> show) {
        StringJoiner all = new StringJoiner(" ");
        items.forEach(item -> all.add(show.apply(item)));
        return all.toString();
    }

    private static String texts(View root, int... ids) {
        StringJoiner all = new StringJoiner(" ");
        for (int id : ids) {
            // Throws ClassCastException if an id is not a TextView.
            all.add(((TextView) root.findViewById(id)).getText());
        }
        return all.toString();
    }

    /** A value and the label beside it. */
    private static String labelled(View root, int id) {
        View value = root.findViewById(id);
        ViewGroup row = (ViewGroup) value.getParent();
        // The label is the view right after the value in the same parent.
        return texts(row, id) + " " + ((TextView) row.getChildAt(row.indexOfChild(value) + 1)).getText();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // One second of looper time lets the click's work and the band's answer run.
        idle(1000);
    }

    /** Waits (uploads run on their own threads). */
    private static void await(BooleanSupplier done) {
        // At most 300 rounds, each 10 ms of looper time and 10 ms real, so about 3 s before the
        // final check fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(10);
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for ms, a task a millisecond: idleFor never ends on the pull layout's scroller. */
    private static void idle(long ms) {
        ShadowLooper looper = shadowOf(getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // getNextScheduledTaskTime is zero when nothing is queued, which ends the loop; tasks due
        // after the end are left.
        for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= end; ) {
            looper.runOneTask();
            // One millisecond per task keeps a task that reposts itself at once from looping
            // without end.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // Brings the clock to the end when the tasks did not get that far.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }
}
