package com.caltenex.band.my;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.sender.HeartRateCmd;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.*;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.achievement.*;
import com.caltenex.band.my.entity.*;
import com.caltenex.band.my.event.*;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.fragment.DeviceBloodPressureFragment;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.GlobalVariable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The band jobs of the app's own BLE stack, run the way the app runs them: BluetoothConnectService
 * started as BleStatusHelper starts it, talking to the band stand-in over Robolectric's Bluetooth
 * shadows; each job asserts the event the waiting screen subscribes to, with the band's values.
 */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    /** Everything posted on the app's EventBus. */
    public static class Bus {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(Object event) { got.add(event); }
    }

    private final Bus bus = new Bus();
    private Application app;
    private ServiceController<BluetoothConnectService> controller;

    /** Singletons outlive Robolectric's per-test application, adapter and looper: drop them. */
    @Before
    public void fresh() {
        TestHost.freshApp();
        app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("caltenex-db");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EventBus.getDefault().register(bus);
    }

    /** onDestroy (as the system stops it) clears the service's statics and EventBus entry. */
    @After
    public void stop() {
        if (controller != null) controller.destroy();
        EventBus.getDefault().unregister(bus);
        DeviceBloodPressureFragment.isMeasureBlood = false;
        DatabaseManager.getInstance().getMaster().getDatabase().close();
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private BandStandIn connect(BandStandIn band) {
        AppSettings.setBoundMacAddr(band.getAddress());
        AppSettings.setBoundDeviceScanName(band.getName());
        BleStatusHelper.startBluetoothConnectService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothConnectService.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildService(BluetoothConnectService.class, start).create().startCommand(0, 1);
        idle(3000);
        assertTrue(band.isConnected());
        assertTrue(BluetoothConnectService.isBluetoothConnected());
        return band;
    }

    /** A band whose firmware version (>= 126) the app read earlier. */
    private BandStandIn connectSecond(BandStandIn band) {
        AppSettings.setDeviceFirmwareVersion(BandStandIn.DEFAULT_VERSION);
        return connect(band);
    }

    private static void send(int code, byte[] payload) { BleCmdPoster.postBleCmd(new CodePayloadEvent(code, payload)); }

    /** Steps, distance, calories of the last sport event, as DeviceSportFragment parses it. */
    private float[] sport(boolean bigEndian) {
        return SleepDataParser.parseSportData(last(TypedPayloadNotifyEvent.class).data, bigEndian);
    }

    /** What the system broadcasts when the phone's Bluetooth changes state. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    private <T> List<T> got(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object e : bus.got) if (type.isInstance(e)) list.add(type.cast(e));
        return list;
    }

    private <T> T last(Class<T> type) {
        List<T> list = got(type);
        assertFalse("no " + type.getSimpleName(), list.isEmpty());
        return list.get(list.size() - 1);
    }

    private List<Integer> states() {
        List<Integer> list = new ArrayList<>();
        for (BleConnectStateEvent e : got(BleConnectStateEvent.class)) list.add(e.state);
        return list;
    }

    private static byte[] b(int... v) {
        byte[] data = new byte[v.length];
        for (int i = 0; i < v.length; i++) data[i] = (byte) v[i];
        return data;
    }

    @Test
    public void connectsSyncsTimeAndLiveSport() {
        BandStandIn band = BandStandIn.second();
        band.setSport(7342, 310, 5200);
        AppSettings.setPushUserInfo(true); // user data changed since the last push
        connect(band);
        List<Integer> states = states();
        assertEquals(1001, (int) states.get(0)); // connecting (posted by scan and by connect)
        assertEquals(1004, (int) states.get(states.size() - 1));
        assertFalse(states().contains(1003));
        // time first (49 = 0x31: 5 bytes), then the sport read gives the first steps
        assertEquals(0x31, band.getReceived().get(0).cmd);
        assertEquals(5, band.getReceived().get(0).payload.length);
        assertEquals(2, last(TypedPayloadNotifyEvent.class).type);
        assertArrayEquals(new float[]{7342, 5200, 310}, sport(false), 0f); // steps, distance, calories
        // 1004 starts BleDataPusher: user info (8194/2 = 0x12), goal (8194/6 = 0x16), units (0x1A)
        assertTrue(band.receivedCommands().toString(), band.receivedCommands().containsAll(Arrays.asList(0x12, 0x16, 0x1A)));
        assertFalse(AppSettings.isPushUserInfo()); // cleared by the replies
        assertEquals(BleStatusHelper.STATUS_CONNECTED, BleStatusHelper.getBleConnectionStatus());

        // the band notifies new steps on its own; the app's poll (8196) reads them too
        band.setSport(8000, 330, 5600);
        band.sendSport();
        idle(500);
        assertArrayEquals(new float[]{8000, 5600, 330}, sport(false), 0f);
        band.setSport(8120, 335, 5690);
        int before = got(TypedPayloadNotifyEvent.class).size();
        send(8196, null);
        idle(500);
        assertEquals(before + 1, got(TypedPayloadNotifyEvent.class).size());
        assertEquals(8120f, sport(false)[0], 0f);
    }

    @Test
    public void bluetoothOffPosts1008AndOnReconnects() {
        BandStandIn band = connectSecond(BandStandIn.second());
        bus.got.clear();
        // the system switches Bluetooth off: the link drops and STATE_CHANGED is broadcast
        band.disconnect();
        bluetooth(false);
        idle(3000);
        assertTrue(states().contains(1008));
        assertFalse(states().contains(1004));
        assertFalse(BluetoothConnectService.isBluetoothConnected());
        assertEquals(BleStatusHelper.STATUS_UNKNOWN, BleStatusHelper.getBleConnectionStatus());

        // on: the receiver starts the service (delivered to the running one); it reconnects
        bus.got.clear();
        shadowOf(app).clearStartedServices();
        bluetooth(true);
        band.advertise();
        idle(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothConnectService.class.getName(), start.getComponent().getClassName());
        controller.withIntent(start).startCommand(0, 2);
        idle(3000);
        assertEquals(1004, (int) states().get(states().size() - 1));
        assertTrue(band.isConnected());
        assertTrue(BluetoothConnectService.isBluetoothConnected());
    }

    @Test
    public void aStoppedServiceClosesItsLinkAndReconnectsNoMore() {
        BandStandIn band = connectSecond(BandStandIn.second());
        controller.destroy(); // the system stops the service while the band is connected
        assertFalse(band.isConnected());
        shadowOf(app).clearStartedServices();
        connect(band);
        band.disconnect(); // the link drops: a reconnect waits 1.5 s
        idle(100);
        controller.destroy();
        idle(5000);
        assertFalse(band.isConnected());
        controller = null;
    }

    @Test
    public void sleepAndPastData() {
        BandStandIn band = BandStandIn.second();
        // light 22:00-23:00, deep -23:30, light -00:30, deep -01:30, light -06:20, awake
        band.setSleep(1, 22, 0, 2, 23, 0, 1, 23, 30, 2, 0, 30, 1, 1, 30, 0, 6, 20);
        band.setPastSport(1, 6000, 250, 4000);
        band.setPastSport(2, 9100, 380, 6100);
        band.setPastSleep(1, 1, 23, 0, 2, 1, 0, 0, 6, 0);
        band.setPastSleep(2, 1, 22, 30, 2, 0, 30, 0, 7, 0);
        connectSecond(band);
        send(8197, null); // DeviceDataFragment's sleep page
        idle(1000);
        TypedPayloadEvent sleep = last(TypedPayloadEvent.class);
        assertEquals(2, sleep.type);
        assertEquals(18, sleep.data.length); // 23-byte frame, two notifications, joined again
        String[] parsed = SleepDataParser.parseSleepData(sleep.data, false, false);
        assertEquals("90", parsed[0]);  // deep
        assertEquals("410", parsed[1]); // light
        assertEquals(0x32, (int) band.receivedCommands().get(band.receivedCommands().size() - 1));

        PastDataSync.getPastSteps();
        PastDataSync.getPastSleep();
        idle(2000);
        assertEquals(Arrays.asList(1, 2, 3, 4), payloadsOf(band, 51));
        Set<String> saved = new HashSet<>(); // yesterday's and the day before's records
        for (SportRecord r : new SportRecordDaoImpl().getAllSpoertRecord())
            saved.add(r.getSteps() + " " + r.getCalory() + " " + r.getDistance());
        for (SleepRecord r : new SleepRecordDaoImpl().getAllSleepRecord()) saved.add(r.getDeep() + "/" + r.getShallow());
        assertEquals(new HashSet<>(Arrays.asList("6000 250 4000", "9100 380 6100", "300/120", "390/120")), saved);
    }

    @Test
    public void pastStepsOfAnotherLengthDoNotStopTheHistory() {
        BandStandIn band = BandStandIn.second();
        band.setPastSport(2, 9100, 380, 6100);
        connectSecond(band);
        band.sendFrame(51, b(1, 0x70, 0x17, 0, 0, 0xFA, 0, 0, 0, 0xA0, 0x0F, 0, 0)); // yesterday, 4 bytes a value
        idle(500);
        PastDataSync.getPastSteps();
        idle(2000);
        assertEquals(9100, new SportRecordDaoImpl().getSportRecordOfDate(DateUtils2.getDateOfOffsetDay(-2)).getSteps());
    }

    private static List<Integer> payloadsOf(BandStandIn band, int cmd) {
        List<Integer> list = new ArrayList<>();
        for (BandStandIn.Frame f : band.getReceived()) if (f.cmd == cmd) list.add((int) f.payload[0]);
        return list;
    }

    /** DeviceDynamicRateFragment's part: each DynamicRateEvent goes to its DynamicRateParser. */
    public static class DynamicRateScreen {
        final DynamicRateParser parser = new DynamicRateParser(new DynamicRateRecordDaoImpl());
        DynamicRateRecord record;

        @Subscribe
        public void on(DynamicRateEvent e) { record = parser.saveDynamicRateData(e.data); }
    }

    @Test
    public void heartRates() {
        BandStandIn band = BandStandIn.second();
        long start = System.currentTimeMillis() / 1000 / 60 * 60 - 3 * 3600;
        band.setDynamicRate(start, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82);
        for (int part = 0; part < 4; part++) band.setDayHeartRates(part, 60 + part, 61 + part, 62 + part);
        band.setHeartRate(72);
        connectSecond(band);

        // dynamic heart rate: 52, one packet per request, the parser asks for the next
        DynamicRateScreen screen = new DynamicRateScreen();
        EventBus.getDefault().register(screen);
        try {
            PastDataSync.getPastDynamicRate();
            idle(2000);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        assertEquals(3, got(DynamicRateEvent.class).size()); // start, data, end
        assertNotNull(screen.record);
        assertEquals("76 70-82", screen.record.getAverage() + " " + screen.record.getMinHeartRate() + "-"
                + screen.record.getMaxHeartRate());
        assertEquals(start * 1000, screen.record.getStartDate().getTime());
        assertEquals(1, new DynamicRateRecordDaoImpl().getAllDynamicRateRecord().size());

        // 24-hour heart rate: part 0 asked as HomeActivity does, parts 1-3 chained by the parser
        HeartRateCmd.sendQuery24HourHreatRateCmd((byte) 0);
        idle(2000);
        assertEquals(Arrays.asList(0, 1, 2, 3), payloadsOf(band, 0x35));
        assertEquals(Arrays.asList(60, 61, 62, 61, 62, 63, 62, 63, 64, 63, 64, 65),
                last(HeartRateEvent.class).getHeartRate().getMeasureData());

        // measure heart rate (DeviceRealRateFragment): 104 -> 72 bpm
        send(104, null);
        idle(1000);
        assertEquals(72, last(HeartRateDataEvent.class).getHeartRate());
        // heart-rate measurement notifications (bpm: unsigned byte 1)
        band.sendRealHeartRate(66);
        idle(500);
        assertEquals(66, last(RealHeartRateEvent.class).getRealHeartRate());
        band.sendRealHeartRate(150);
        idle(500);
        assertEquals(150, last(RealHeartRateEvent.class).getRealHeartRate());
    }

    @Test
    public void bloodPressureAndOxygen() {
        BandStandIn band = BandStandIn.second();
        band.setBloodPressure(70, 120, 80);
        band.setBloodOxygen(98);
        connectSecond(band);
        // DeviceBloodPressureFragment marks its measurement, then sends 105 [0, 0, 0]
        DeviceBloodPressureFragment.isMeasureBlood = true;
        send(105, b(0, 0, 0));
        idle(1000);
        assertArrayEquals(b(70, 120, 80), last(DataEvent.class).data);
        // DeviceBloodOxygenFragment: 107 [0] -> 98 %
        send(107, b(0));
        idle(1000);
        assertEquals(98, last(BloodOxygenEvent.class).getBloodOxygen());

        // measurements started on the band open HomeActivity with the measure type
        DeviceBloodPressureFragment.isMeasureBlood = false;
        shadowOf(app).clearNextStartedActivities();
        band.measureStarted(104);
        band.measureStarted(105);
        idle(500);
        for (int type = 2; type >= 1; type--) { // most recent first
            Intent home = shadowOf(app).getNextStartedActivity();
            assertNotNull(home);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(type, home.getIntExtra(HomeActivityLauncher.MEASURE_TYPE, 0));
        }
    }

    @Test
    public void alarmsSetAndQuery() {
        BandStandIn band = BandStandIn.second();
        band.setAlarm(0, 0x7f, 7, 30, true);
        connectSecond(band);
        // SmartAlarmEditActivity: 8194 [1, id, repeat, hour, minute, on] -> band 0x11
        send(8194, AlarmDataUtils.getAlarmData(1, "1111100", 6, 45, 1));
        idle(1000);
        assertArrayEquals(b(1, 0x1f, 6, 45, 1), band.lastPayload(0x11));
        assertFalse(got(DailyAlarmSendEvent.class).isEmpty());
        assertFalse(got(AlarmSwitchSendEvent.class).isEmpty());
        // SmartAlarmActivity: 8195 [1] -> 0x21, reply 33 -> PacketEvent with both alarms
        send(8195, b(1));
        idle(1000);
        byte[] alarms = last(PacketEvent.class).data;
        assertArrayEquals(b(0, 0x7f, 7, 30, 1, 1, 0x1f, 6, 45, 1), alarms);
        assertEquals(2, BandUiStyleStore.saveAlarmInfo(alarms).size()); // the screen's handler
        AlarmRecord second = new AlarmRecordDaoImpl().getAlarmRecordOfId(1);
        assertEquals("1111100 6:45", second.getRepeat() + " " + second.getHour() + ":" + second.getMinute());
    }

    @Test
    public void settingsSetAndQuery() {
        BandStandIn band = connectSecond(BandStandIn.second());
        // set, then query: right hand, language 2, sedentary on, function list, dial 3, 24-hour time, quick view on
        int[][] cmds = {{20, 1}, {36}, {27, 2}, {43}, {29, 1}, {45}, {21, 1, 0, 1, 1}, {37}, {25, 3}, {41},
                {8194, 7, 1}, {8195, 7}, {8194, 8, 1}, {8195, 8}};
        for (int[] c : cmds) send(c[0], c.length == 1 ? null : b(Arrays.copyOfRange(c, 1, c.length)));
        idle(5000);
        List<Integer> received = band.receivedCommands();
        assertEquals(Arrays.asList(0x14, 0x24, 0x1B, 0x2B, 0x1D, 0x2D, 0x15, 0x25, 0x19, 0x29, 0x17, 0x27, 0x18, 0x28),
                received.subList(received.size() - 14, received.size()));
        // the "sent" events the setting screens wait for, then the queried values
        for (Class<?> c : new Class<?>[]{BleDominantHandSendEvent.class, BleLanguageSendEvent.class,
                BleSedentaryReminderSendEvent.class, DeviceScreenUiSendEvent.class, BleTimeStyleSendEvent.class,
                BleQuickViewSendEvent.class}) assertFalse(c.getSimpleName(), got(c).isEmpty());
        assertEquals(1, last(CountEvent.class).count);
        assertArrayEquals(b(2), last(BufferEvent.class).data);
        assertEquals(1, last(ValueEvent.class).value);
        assertArrayEquals(b(1, 0, 1, 1), last(ResultEvent.class).getResult()); // DeviceFunctionActivity
        assertArrayEquals(b(3), last(RawDataEvent.class).data);               // DeviceScreenChooceAcivity
        assertEquals(1, AppSettings.getTimeSystem());
        assertTrue(AppSettings.isDeviceQuickView());
    }

    @Test
    public void findBandBatteryAndVersion() {
        BandStandIn band = BandStandIn.second();
        band.setBattery(87);
        band.setFirmwareVersion("MY-NM-V1.6.2");
        connect(band);
        send(8198, null); // DeviceOtherSettingFragment: find band
        idle(1000);
        assertNotNull(band.lastPayload(0x61));
        assertFalse(got(FindDeviceEvent.class).isEmpty());
        send(8195, b(0x12)); // DeviceFragment: battery, version, then time format and quick view
        idle(2000);
        assertArrayEquals(b(87), last(BatteryEvent.class).data);
        assertEquals("MY-NM-V1.6.2", new String(last(FirmwareVersionEvent.class).data, StandardCharsets.US_ASCII));
        assertEquals("MY-NM-V1.6.2", AppSettings.getDeviceFirmwareVersion());
        List<Integer> cmds = band.receivedCommands();
        assertEquals(Arrays.asList(0x27, 0x28), cmds.subList(cmds.size() - 2, cmds.size()));
    }

    @Test
    public void bandSendsFindPhoneMusicAndShutter() {
        BandStandIn band = connectSecond(BandStandIn.second());
        BluetoothConnectService service = controller.get();
        band.findPhone();
        idle(500);
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000},
                shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        band.music(2);
        band.music(1);
        band.music(0);
        idle(500);
        List<Integer> keys = new ArrayList<>(); // down and up of next, previous, play (nothing playing)
        for (KeyEvent k : shadowOf(audio).getDispatchedMediaKeyEvents()) keys.add(k.getKeyCode() * 10 + k.getAction());
        int n = KeyEvent.KEYCODE_MEDIA_NEXT * 10, p = KeyEvent.KEYCODE_MEDIA_PREVIOUS * 10, pl = KeyEvent.KEYCODE_MEDIA_PLAY * 10;
        assertEquals(Arrays.asList(n, n + 1, p, p + 1, pl, pl + 1), keys);
        band.shutter();
        idle(500);
        assertEquals(1, got(DeviceCommand102Event.class).size()); // CameraActivity's shutter
    }

    @Test
    @Config(qualifiers = "zh-rCN") // weather is pushed only under simplified Chinese
    public void bandAsksForWeather() throws Exception {
        System.setProperty("band.server", TestServer.get().baseUrl());
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
        AppSettings.setToken("band-jobs");
        AppSettings.setPushWeatherInfo(true);
        AppSettings.setWeatherLocationCity("深圳");
        AppSettings.setWeatherPushDate(System.currentTimeMillis()); // pushed today: no push on connect
        BandStandIn band = connectSecond(BandStandIn.second());
        assertNull(band.lastPayload(0x42));
        band.requestWeather(); // 100
        for (int i = 0; i < 100 && band.lastPayload(0x43) == null; i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertNotNull(band.lastPayload(0x42)); // forecast (8201)
        byte[] today = band.lastPayload(0x43); // today, ending in the city (UTF-16BE)
        String city = new String(Arrays.copyOfRange(today, today[0] == 1 ? 13 : 11, today.length), "UTF-16BE");
        assertTrue(city, city.startsWith("深圳"));
    }

    @Test
    public void firstVersionBandConnectsAndDeliversSportAndSleep() {
        BandStandIn band = BandStandIn.first();
        band.setSport(5000, 200, 3500);
        band.setSleepTotals(300, 90);
        connect(band);
        assertTrue(states().contains(1004));
        // the band asked for the time (cmd 1); the app answered 4097 with the time
        assertNotNull(band.lastPayload(4097));
        band.sendSport();
        idle(500);
        assertEquals(1, last(TypedPayloadNotifyEvent.class).type);
        assertArrayEquals(new float[]{5000, 3500, 200}, sport(true), 0f);
        band.sendSleep();
        idle(500);
        TypedPayloadEvent sleep = last(TypedPayloadEvent.class);
        assertEquals(1, sleep.type);
        String[] parsed = SleepDataParser.parseSleepData(sleep.data, true, false);
        assertEquals("90", parsed[0]);
        assertEquals("300", parsed[1]);
        assertNotNull(band.lastPayload(4096 + 6)); // each band request is answered
    }

    @Test
    public void framingAndPacking() {
        // 2002: [FE EA 10 length cmd payload]
        assertArrayEquals(b(0xFE, 0xEA, 0x10, 6, 0x14, 1), CommandPacker.getSecondVersionWriteData(0x14, b(1)));
        assertArrayEquals(b(0xFE, 0xEA, 0x10, 5, 0x32), CommandPacker.getSecondVersionWriteData(0x32, null));
        // app codes (and 8194/8195 subtype) -> band codes; plain codes and 2001 pass (0)
        int[][] codes = {{2002, 8193, 0, 0x41}, {2002, 8194, 1, 0x11}, {2002, 8195, 7, 0x27}, {2002, 8197, 0, 0x32},
                {2002, 8198, 0, 0x61}, {2002, 8199, 0, 0x63}, {2002, 8201, 0, 0x42}, {2002, 104, 0, 0}, {2001, 8197, 0, 0}};
        for (int[] c : codes) assertEquals(c[3], CommandPacker.cmdFormat(c[0], c[1], c[2]));
        // 2001: [FE 01 length type seq] + protobuf ending in [magic version length cmd seq 0 0 data]
        byte[] first = CommandPacker.getFirstVersionWriteData(20002, 4097, b(9, 8), 5);
        assertArrayEquals(b(0xFE, 0x01, 0, first.length, 0x4E, 0x22, 0, 5), Arrays.copyOf(first, 8));
        byte[] data = Arrays.copyOfRange(first, first.length - 14, first.length);
        assertArrayEquals(GlobalVariable.BAND_MAGIC_NUMBER, Arrays.copyOf(data, 2));
        assertArrayEquals(b(0, 14, 0x10, 0x01, 0, 5, 0, 0, 9, 8), Arrays.copyOfRange(data, 4, 14));

        // a long write goes out in 20-byte chunks and reaches the band as the packer's frame
        BandStandIn band = connectSecond(BandStandIn.second());
        byte[] push = "\u0001Band frames longer than twenty bytes...!".getBytes(StandardCharsets.UTF_8);
        BleCmdPoster.postBleCmd(new CommandRequestEvent(push, 1)); // an SMS, as NotificationSender pushes it
        idle(1000);
        BandStandIn.Frame frame = band.getReceived().get(band.getReceived().size() - 1);
        assertEquals(0x41, frame.cmd);
        assertArrayEquals(CommandPacker.getSecondVersionWriteData(0x41, push), frame.bytes);
        // a frame the band splits over notifications is joined by its length byte
        byte[] alarms = new byte[30];
        for (int i = 0; i < 6; i++) System.arraycopy(b(i, 1 << i, 6 + i, 5 * i, 1), 0, alarms, 5 * i, 5);
        band.sendFrame(33, alarms);
        idle(500);
        assertArrayEquals(alarms, last(PacketEvent.class).data);
    }

    @Test
    public void aWriteCutByLinkLossIsDroppedAndTheNextLinkSyncsTimeWhole() throws Exception {
        BandStandIn band = connectSecond(BandStandIn.second());
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        byte[] push = "\u0001Band frames longer than twenty bytes...!".getBytes(StandardCharsets.UTF_8);
        BleCmdPoster.postBleCmd(new CommandRequestEvent(push, 1)); // its first 20 bytes go out
        BluetoothGatt gatt = ReflectionHelpers.getField(BluetoothConnectService.getInstance(), "mGatt");
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE); // the next is refused: retry in 200 ms
        idle(10);
        band.disconnect();
        idle(10);
        Thread.sleep(500);
        idle(3000); // the retry, then the reconnection
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
        assertTrue(band.isConnected());
        assertEquals(2, Collections.frequency(band.receivedCommands(), 0x31)); // time sent whole on both links
    }

    @Test
    public void unansweredQueryTimesOutAndDisconnects() {
        BandStandIn band = connectSecond(BandStandIn.second());
        bus.got.clear();
        band.setAnswering(false);
        send(8197, null); // sleep query: waits for reply 50
        idle(9000);
        assertTrue(band.isConnected());
        assertTrue(got(TypedPayloadEvent.class).isEmpty());
        idle(1100); // SEND_PERIOD 10 s: the app gives up and disconnects
        assertFalse(band.isConnected());
        assertFalse(BluetoothConnectService.isBluetoothConnected());
        assertEquals(Arrays.asList(1003), states());
        // then it reconnects by itself (firmware >= 121)
        band.setAnswering(true);
        idle(3000);
        assertTrue(band.isConnected());
        assertEquals(1004, (int) states().get(states().size() - 1));
    }
}
