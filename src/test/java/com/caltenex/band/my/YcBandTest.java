/*
 * Runs the app's YC band path end to end under Robolectric, against YcBandSimulator as the band.
 * Each test binds a band model by its scan name, connects through BleStatusHelper, then drives
 * real activities, fragments, receivers and managers. It asserts on three things: what the band
 * received, read back through YcBandSimulator by command number, what the app stored in its DAOs
 * and settings, and what was posted on EventBus. Per-test setup wipes the static singletons and
 * the database, because they outlive each Robolectric application. It also swaps Rx's computation
 * scheduler for a TestScheduler, so delayed retries fire only when a test advances it.
 */
package com.caltenex.band.my;

import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.*;
import com.caltenex.band.my.ble.upgrade.DfuProgressListener;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.yc.converter.*;
import com.caltenex.band.my.ble.yc.sync.YcDataSyncManager;
import com.caltenex.band.my.broadcast.MessageReceiver;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.achievement.*;
import com.caltenex.band.my.entity.*;
import com.caltenex.band.my.event.*;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.service.notification.NotificationSender;
import com.caltenex.band.my.ui.activity.*;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.*;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.kyleduo.switchbutton.SwitchButton;
import com.yc.pedometer.b.a_2;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.PedometerSleepManager;
import com.yc.pedometer.sdk.YcBandSimulator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The YC band path (models 4, 49, 50) run the way the app runs it, against the SDK stand-in's band. */
@RunWith(RobolectricTestRunner.class)
public class YcBandTest {

    private static final String MAC = "C0:FF:EE:00:00:04";
    /**
     * JUnit builds a new test instance for every test method, so each test starts with an empty
     * Bus and a TestScheduler at time zero.
     */
    private final Bus bus = new Bus();
    private final TestScheduler timer = new TestScheduler();
    private Context ctx;

    /** Everything posted on the app's EventBus. */
    public static class Bus {
        /**
         * Events are kept in posting order, which lets states() assert on the exact sequence of
         * connection states.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * Subscribing to Object makes EventBus deliver every posted event here, whatever its
         * class.
         */
        @Subscribe
        public void on(Object event) {
            got.add(event);
        }

        /**
         * isInstance also counts subclasses of the given type, not only exact matches.
         */
        int count(Class<?> type) {
            return (int) got.stream().filter(type::isInstance).count();
        }

        /**
         * Only BleConnectStateEvent entries are kept, in the order they arrived, so assertions can
         * check both membership and order.
         */
        List<Integer> states() {
            List<Integer> states = new ArrayList<>();
            for (Object e : got) if (e instanceof BleConnectStateEvent) states.add(((BleConnectStateEvent) e).state);
            return states;
        }
    }

    static {
        // A static initializer runs once, when the class is first loaded, so the property is
        // already set before any test builds the app.
        System.setProperty("band.server", "http://127.0.0.1:9/"); // uploads fail at once
    }

    /** Singletons outlive Robolectric's per-test application: a new band, app state and database. */
    @Before
    public void newBand() throws Exception {
        // The app is rebuilt before the singletons below are cleared, so nothing cached refers to
        // an old application context.
        TestHost.freshApp();
        android.os.SystemClock.setCurrentTimeMillis(new java.util.Date().getTime()); // the app mixes both clocks
        RxJavaHooks.setOnComputationScheduler(s -> timer); // BleServiceManager's 500 ms retry waits for advanceTimeBy
        YcBandSimulator.reset();
        // These statics keep the service binding and its connecting, connected and disconnected
        // flags. If they were not reset, a test could start out looking already connected.
        clear(BleServiceManager.class, "instance", "bleServiceInstance", "bleServiceConnecting", "bleServiceConnected", "bleServiceDisconnected");
        for (Class<?> c : new Class<?>[]{YcDataSyncManager.class, YcCommandQueue.class, SportSleepSyncManager.class,
                AppPreferences.class, FirmwareUpgradeManager.class, NotificationHelper.class, DatabaseManager.class,
                com.yc.pedometer.sdk.a_2.class, com.yc.pedometer.sdk.b.class, PedometerSleepManager.class,
                com.yc.pedometer.update.a_2.class}) {
            // Nulling each "instance" field makes the next getInstance build a new object. That
            // object then reads the fresh preferences and the new database.
            clear(c, "instance");
        }
        clear(BleStatusHelper.class, "bluetoothAdapter");
        ctx = CrpApplication.getContext();
        // The database file is deleted so that the DAOs of each test start with no records.
        ctx.deleteDatabase("caltenex-db");
        // Without an enabled adapter on the shadow, startBluetoothConnectService would find
        // Bluetooth off.
        shadowOf(((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The bus is registered last, so it only collects events posted by the test body.
        EventBus.getDefault().register(bus);
    }

    @After
    public void done() {
        // EventBus.getDefault is process-wide. A Bus left registered here would keep collecting
        // events during later tests.
        EventBus.getDefault().unregister(bus);
        // This restores the default schedulers, so the TestScheduler hook does not leak into other
        // test classes.
        RxJavaHooks.reset();
        // Closing the database releases the file before the next test deletes it.
        DatabaseManager.getInstance().getMaster().getDatabase().close();
    }

    @Test
    public void connectsOnStatus39AndReconnectsAfterLinkLoss() {
        // With auto-reply off, nothing happens until the test calls reportServiceStatus,
        // reportConnectState or acknowledge, so each stage can be checked on its own.
        YcBandSimulator.setAutoReply(false);
        bind(R.string.xy_band2);
        assertTrue(BandTypes.isYcBand());
        BleStatusHelper.startBluetoothConnectService(ctx);
        idle();
        // Starting the service alone does not change the status. The service status report below
        // has to come first.
        assertEquals(BleStatusHelper.STATUS_NOT_RUNNING, BleStatusHelper.getBleConnectionStatus());

        YcBandSimulator.reportServiceStatus(39);
        assertTrue(BleConnectionState.isBleServiceInstance());
        assertTrue(BleConnectionState.isBleConnecting());
        YcBandSimulator.reportConnectState(ICallback.STATE_CONNECTED);
        assertTrue(BleConnectionState.isBleConnected());
        assertEquals(Arrays.asList(1001, 1004), bus.states());
        // a new link syncs steps, then sleep, one command at a time; then the link is idle
        assertEquals(Arrays.asList(2), cmds());
        YcBandSimulator.acknowledge();
        // Sleep sync is only sent after the steps command is acknowledged, so the queue never has
        // two commands waiting on the band.
        assertEquals(Arrays.asList(2, 3), cmds());
        YcBandSimulator.acknowledge();
        assertEquals(BleStatusHelper.STATUS_CONNECTED, BleStatusHelper.getBleConnectionStatus());

        YcBandSimulator.reportConnectState(ICallback.STATE_DISCONNECTED);
        assertTrue(bus.states().contains(1003));
        assertEquals(BleStatusHelper.STATUS_DISCONNECTED, BleStatusHelper.getBleConnectionStatus());
        BleStatusHelper.startBluetoothConnectService(ctx); // e.g. Bluetooth back on: a new attempt after 500 ms
        // The reconnect delay sits on the TestScheduler, so it fires only when the scheduler is
        // advanced, not when the looper idles.
        timer.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(BleConnectionState.isBleConnecting());
        YcBandSimulator.reportConnectState(ICallback.STATE_CONNECTED);
        assertTrue(BleConnectionState.isBleConnected());
    }

    @Test
    public void stepsAndSleepReachTheDatabaseAndThePages() {
        // Distances are given as floats and stored scaled by 1000: 5.6 becomes 5600 and 0.9
        // becomes 900.
        YcBandSimulator.putSteps(a_2.getCalendar(-1), 8200, 5.6f, 310);
        YcBandSimulator.putSteps(a_2.getCalendar(0), 1234, 0.9f, 45);
        // Each end value is the sum of the durations so far: 60, then 60+120=180, then
        // 180+300=480. The 480 checked at the end of the test matches both the last end and the
        // total duration.
        int[] status = {1, 0, 1}, duration = {60, 120, 300}, end = {60, 180, 480};
        YcBandSimulator.putSleep(a_2.getCalendar(-1), 120, 360, status, duration, end);
        YcBandSimulator.putSleep(a_2.getCalendar(0), 100, 380, status, duration, end);
        bind(R.string.xy_band2);
        // the pages as DeviceDataFragment builds them
        CrpBaseActivity host = Robolectric.buildActivity(CrpBaseActivity.class).setup().get();
        DeviceDataUploadPresenterImpl upload = new DeviceDataUploadPresenterImpl(host);
        DeviceSportFragment sport = DeviceSportFragment.newInstance(upload, new SportRecordDaoImpl());
        // The change listeners are set up before connecting, so today's values reach the pages
        // during the sync that connect() triggers.
        sport.setYcStepChangeListener();
        DeviceSleepFragment sleep = DeviceSleepFragment.newInstance(upload, new SleepRecordDaoImpl());
        sleep.setYcSleepChangeListener();
        show(host, sport);
        show(host, sleep);
        connect();

        SportRecord past = new SportRecordDaoImpl().getSportRecordOfDate(DateUtils2.getDateOfOffsetDay(-1));
        assertEquals(8200, past.getSteps());
        assertEquals(5600, past.getDistance());
        assertEquals(310, past.getCalory());
        SleepRecord night = new SleepRecordDaoImpl().getSleepRecordOfDate(DateUtils2.getDateOfOffsetDay(-1));
        assertEquals(120, night.getDeep());
        assertEquals(360, night.getShallow());
        assertTrue(night.getDetail().contains("\"total\":120"));
        // Yesterday's records produce exactly one notify event and one payload event. A second
        // count would mean the past data was handled twice.
        assertEquals(1, bus.count(TypedPayloadNotifyEvent.class));
        assertEquals(1, bus.count(TypedPayloadEvent.class));
        // today's values reach the pages (1005, 1006) and are stored
        assertTrue(bus.states().containsAll(Arrays.asList(1005, 1006)));
        assertEquals("1234", text(sport, R.id.tv_sport_actual));
        assertEquals(900, new SportRecordDaoImpl().getSportRecordOfDate(new java.util.Date()).getDistance());
        assertEquals(380, new SleepRecordDaoImpl().getSleepRecordOfDate(DateUtils2.getSleepDate()).getShallow());
        assertEquals(480, SportSleepSyncManager.getInstance().getTodaySleepTimeInfo().getSleepTotalTime());
    }

    @Test
    public void theSleepPageSeesTheDayChange() {
        bind(R.string.xy_band2);
        CrpBaseActivity host = Robolectric.buildActivity(CrpBaseActivity.class).setup().get();
        DeviceSleepFragment sleep = DeviceSleepFragment.newInstance(new DeviceDataUploadPresenterImpl(host), new SleepRecordDaoImpl());
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            // GMT-12 and GMT+14 are 26 hours apart, so the calendar date differs between the two
            // calls whatever the real time is.
            sleep.setYcSleepChangeListener(); // the page opens: today is recorded
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // the phone's date moves on
            sleep.setYcSleepChangeListener();
            // The stored day number has to follow the second call. This shows the listener records
            // the new day and does not keep the one seen when the page opened.
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), AppPreferences.getInstance().getLastDayNumber());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void measuresHeartRateOnTheRatePage() {
        bind(R.string.tt_rate_band);
        assertTrue(BandTypes.isRealRateBand());
        connect();
        CrpBaseActivity host = Robolectric.buildActivity(CrpBaseActivity.class).setup().get();
        DeviceRealRateFragment page = DeviceRealRateFragment.newInstance(new RealRateRecordDaoImpl());
        show(host, page);
        YcBandSimulator.setHeartRate(72);
        page.getView().findViewById(R.id.ll_rate_data).performClick();
        idle();
        // After the click, the last byte sent under command 17 is 2, and the band reports that it
        // is measuring.
        assertArrayEquals(new byte[]{2}, data(17));
        assertTrue(YcBandSimulator.isMeasuringRate());

        // The readings are delayed looper tasks, so idleFor is needed to run them; idle() alone
        // would not advance the clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9)); // the band reports each second
        // After nine seconds, command 17 has gone out again with 3, and the band has stopped
        // measuring.
        assertArrayEquals(new byte[]{3}, data(17));
        assertFalse(YcBandSimulator.isMeasuringRate());
        assertTrue(bus.states().contains(1007));
        assertEquals("72", text(page, R.id.tv_rate_real));
        assertEquals(72, new RealRateRecordDaoImpl().getLastRateRecord().getRealRate());
    }

    @Test
    public void aSecondRateMeasurementWaitsForItsOwnReadings() {
        bind(R.string.tt_rate_band);
        connect();
        CrpBaseActivity host = Robolectric.buildActivity(CrpBaseActivity.class).setup().get();
        DeviceRealRateFragment page = DeviceRealRateFragment.newInstance(new RealRateRecordDaoImpl());
        show(host, page);
        // The second round uses a different rate, 80. If the page still showed 72 after the second
        // round, it would have taken a reading from the first measurement.
        for (int rate : new int[]{72, 80}) {
            YcBandSimulator.setHeartRate(rate);
            page.getView().findViewById(R.id.ll_rate_data).performClick();
            idle();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two seconds in, the measurement must still be running. A single early reading must
            // not end it.
            assertTrue(YcBandSimulator.isMeasuringRate()); // not ended by its first reading
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(String.valueOf(rate), text(page, R.id.tv_rate_real));
        }
    }

    @Test
    public void alarmsGoToTheirBandSlots() {
        bind(R.string.xy_band2);
        connect();
        new AlarmRecordDaoImpl().initAlarmRecord();
        // SmartAlarmEditActivity saves alarm 0: band slot 1 (getTTAlarmId), switched on
        SmartAlarmEditActivity edit = Robolectric.buildActivity(SmartAlarmEditActivity.class,
                new Intent(ctx, SmartAlarmEditActivity.class).putExtra("alarm_id", 0)).setup().get();
        edit.save();
        idle();
        // Byte 0 is the band slot and byte 4 the switch. Alarm 0 maps to slot 1, and its switch
        // byte is 1.
        assertEquals(1, data(4)[0]);
        assertEquals(1, data(4)[4]);
        assertEquals(1, bus.count(DailyAlarmSendEvent.class));
        assertTrue(edit.isFinishing());
        assertTrue(new AlarmRecordDaoImpl().getAlarmRecordOfId(0).getSwitchOn());
        // SmartAlarmActivity switches alarm 2 on: band slot 3
        SmartAlarmActivity list = Robolectric.buildActivity(SmartAlarmActivity.class).setup().get();
        AlarmRecord third = new AlarmRecordDaoImpl().getAlarmRecordOfId(2);
        third.setHour(6);
        list.setAlarmState(true, third);
        idle();
        // Alarm 2 maps to slot 3. The expected repeat byte comes from the same AlarmDataUtils call
        // the app uses, the hour byte is the 6 set above, and the last byte is the switch.
        assertArrayEquals(new byte[]{3, (byte) AlarmDataUtils.formatAlarmRepeatMode(third.getRepeat()), 6, 0, 1}, data(4));
    }

    @Test
    public void settingsGoOutWithTheConvertersValues() {
        AppSettings.setUserHeight(175);
        AppSettings.setUserWeight(68);
        AppSettings.setUserGendar(2);
        AppSettings.setUserBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 30);
        AppSettings.setUserGoalSteps(9000);
        AppSettings.setTimeSystem(0);
        AppSettings.setDominantHand(1);
        AppSettings.setBandUiStyle(1);
        bind(R.string.xy_band2);
        connect();

        Robolectric.buildActivity(UserInfoActivity.class).setup().get().exit(); // leaving pushes the profile
        // The bytes are height, weight, gender and age. 175 is narrowed to a byte and wraps to -81
        // as a signed value. The age 30 comes from birth year = current year minus 30.
        assertArrayEquals(new byte[]{(byte) 175, 68, 2, 30}, data(1));
        Robolectric.buildActivity(GoalSettingActivity.class).setup().get().back();
        idle();
        // The goal of 9000 is sent as four bytes in big-endian order: 0x00002328 = 9000.
        assertArrayEquals(new byte[]{0, 0, 0x23, 0x28}, data(22));

        DeviceOtherSettingActivity other = Robolectric.buildActivity(DeviceOtherSettingActivity.class).setup().get();
        View page = other.findFragment(DeviceOtherSettingFragment.class).getView();
        ((SwitchButton) page.findViewById(R.id.sbtn_quick_view)).setChecked(true);
        idle();
        assertArrayEquals(new byte[]{1}, data(21));
        page.findViewById(R.id.time_system).performClick();
        pick(1); // 24-hour
        // Only the clock changed, from 0 to 1. The unit byte stays 1 (metric), and the 24-hour
        // setting converts to 2.
        assertArrayEquals(new byte[]{1, 2}, data(25)); // metric 1, 24-hour 2
        assertEquals(1, AppSettings.getTimeSystem());
        page.findViewById(R.id.dominant_hand).performClick();
        pick(0); // left hand, with the stored dial (style 1)
        // Left hand 0 converts to 1. The stored style 1 (classic portrait) converts to dial 0.
        assertArrayEquals(new byte[]{1, 0}, data(24));
        assertEquals(0, AppSettings.getDominantHand());

        DeviceScreenChooceAcivity dial = Robolectric.buildActivity(DeviceScreenChooceAcivity.class).setup().get();
        dial.findViewById(R.id.classic_landscape_area).performClick();
        idle();
        // Classic landscape is style 3, which converts to dial 2. The hand byte stays 1 from the
        // pick above.
        assertArrayEquals(new byte[]{1, 2}, data(24)); // left hand, dial 2
        assertEquals(3, AppSettings.getBandUiStyle());
    }

    @Test
    public void notificationsReachTheBand() {
        AppSettings.setSmsNotification(true);
        AppSettings.setPhoneNotification(true);
        AppSettings.setWechatNotification(true);
        bind(R.string.xy_band2);
        connect();
        MessageReceiver receiver = new MessageReceiver();
        receiver.onReceive(ctx, new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION) // from 5550501: "hello"
                .putExtra("pdus", new Object[]{new byte[]{0, 4, 7, -127, 0x55, 5, 5, -15, 0, 0, 0x21, 0x10, 0x10, 0x21, 0x43, 0x65, 0,
                        5, -24, 0x32, -101, -3, 6}}));
        idle();
        assertEquals("hello", YcBandSimulator.getLastCommand(7).text);
        assertEquals("5550501", YcBandSimulator.getLastCommand(7).sender);

        TelephonyManager phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        receiver.onReceive(ctx, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        idle();
        assertEquals("5550100", YcBandSimulator.getLastCommand(8).text);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        receiver.onReceive(ctx, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        // When the call state returns to idle, a command 9 is sent, and it carries no number
        // extra.
        assertNotNull(YcBandSimulator.getLastCommand(9));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE); // WeChat is type 4 on a Chinese band
        try {
            Notification note = new Notification();
            note.tickerText = " Lin: dinner? ";
            NotificationSender.sendNewMessageNotification(note, NotificationSender.WECHAT_PACKAGE);
        } finally {
            Locale.setDefault(locale);
        }
        idle();
        YcBandSimulator.Command app = YcBandSimulator.getLastCommand(14);
        // The ticker text is trimmed before it goes to the band.
        assertEquals("Lin: dinner?", app.text);
        assertArrayEquals(new byte[]{4}, app.data);
        // The full log shows that, after the sync commands 2 and 3, only the three notification
        // paths and the app message reached the band, in that order.
        assertEquals(Arrays.asList(2, 3, 7, 8, 9, 14), cmds());
    }

    @Test
    public void firmwareUpdateReportsProgressThenDone() {
        bind(R.string.xy_band2);
        connect();
        // DeviceFragment: the band's image version, then the server's
        FirmwareUpgradeManager upgrade = FirmwareUpgradeManager.getInstance(ctx);
        upgrade.registerUpgradeBroadcastReceiver();
        final List<Integer> checks = new ArrayList<>();
        upgrade.setFirmwareCheckListener(checks::add);
        // Queuing command 32 makes the band report its image version, which the app stores as the
        // local version.
        YcCommandQueue.getInstance().insertCmdQueue(new BleCommand(32));
        idle();
        assertEquals("V1.0.0", AppPreferences.getInstance().getLocalVersion());
        YcBandSimulator.setServerFirmwareVersion("V1.1.0");
        // Clearing the upgrade setting first means the check starts from no earlier result, so the
        // listener fires exactly once.
        upgrade.clearUpgradeSetting();
        upgrade.accessServerersionStatus(AppPreferences.getInstance().getLocalVersion());
        idle();
        assertEquals(Arrays.asList(1), checks);
        assertTrue(upgrade.hasNewFirmwareVersion());
        assertEquals("V1.1.0", upgrade.getNewFirmwareVersion());
        // DeviceUpgradeActivity
        final List<Object> progress = new ArrayList<>();
        upgrade.startUpgrade(new DfuProgressListener() {
            public void onProgressChanged(int p) { progress.add(p); }
            public void onCompleted() { progress.add("done"); }
            public void onError(String error) { progress.add(error); }
        });
        idle();
        // Progress arrives in steps of 25 from 0 to 100, followed by one completion and no error.
        assertEquals(Arrays.asList(0, 25, 50, 75, 100, "done"), progress);
        assertEquals("V1.1.0", YcBandSimulator.getFirmwareVersion());
        // After a completed upgrade the band reports the server's version, and the manager no
        // longer offers an update.
        assertFalse(upgrade.hasNewFirmwareVersion());
    }

    @Test
    public void convertersFollowTheBandsCodes() {
        // dial: styles 1 classic portrait, 2 modern portrait, 3 classic landscape -> 0, 1, 2; none (0) -> 0
        assertArrayEquals(new int[]{0, 1, 2, 0}, new int[]{YcDialConverter.myDialForYc(1),
                YcDialConverter.myDialForYc(2), YcDialConverter.myDialForYc(3), YcDialConverter.myDialForYc(0)});
        // hand: left 0 -> 1, right 1 -> 2; unit: metric 1, imperial 2; clock: 12-hour 0 -> 1, 24-hour 1 -> 2
        assertArrayEquals(new int[]{1, 2, 1, 2, 1, 2}, new int[]{YcDominantHandConverter.myDominantHandForYc(0),
                YcDominantHandConverter.myDominantHandForYc(1), YcMetricUnitConverter.myMetriceUnitForYc(false),
                YcMetricUnitConverter.myMetriceUnitForYc(true), YcTimeSystemConverter.myTimeSystemForYc(0),
                YcTimeSystemConverter.myTimeSystemForYc(1)});
    }

    // ---- the app's steps ----

    /** ScanBandActivity.bondBluetoothDevice: the scan name and MAC of the chosen band. */
    private void bind(int scanName) {
        BandTypes.saveBoundDeviceScanName(ctx.getString(scanName));
        AppSettings.setBoundMacAddr(MAC);
    }

    /** The band answers by itself: status 39, link, step and sleep sync. */
    private void connect() {
        // This works only while the band answers by itself. The first test turns auto-reply off
        // and drives each stage by hand instead.
        BleStatusHelper.startBluetoothConnectService(ctx);
        idle();
        // A single idle() is expected to be enough for the whole exchange, service status through
        // the sync, to settle.
        assertEquals(BleStatusHelper.STATUS_CONNECTED, BleStatusHelper.getBleConnectionStatus());
    }

    private static void show(CrpBaseActivity host, Fragment page) {
        // commitNow attaches the fragment synchronously, so its view exists as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
    }

    private static String text(Fragment page, int id) {
        // This throws if the fragment has no view yet, so the page must have been shown first.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same index is passed as both position and id, so a listener that reads either one
        // sees the chosen item.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    private static byte[] data(int cmd) {
        // Returns the payload of the latest command with this number. It throws if the band never
        // received that command.
        return YcBandSimulator.getLastCommand(cmd).data;
    }

    private static List<Integer> cmds() {
        List<Integer> cmds = new ArrayList<>();
        // Commands are listed in the order the band received them, so repeats and ordering both
        // show up in assertions.
        for (YcBandSimulator.Command c : YcBandSimulator.getCommands()) cmds.add(c.cmd);
        return cmds;
    }

    private static void idle() {
        // idle() runs only tasks that are already due. Delayed tasks need idleFor on the looper,
        // or the TestScheduler for Rx delays.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only static fields can be reset this way, because the target passed is null.
     */
    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean cannot hold null, so it gets false. Any other primitive field
            // would make set throw IllegalArgumentException.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }
}
