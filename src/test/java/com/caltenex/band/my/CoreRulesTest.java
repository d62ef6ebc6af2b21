/*
 * Robolectric tests that run the app's helper classes the way screens and the band code call them.
 * They check that settings read back under the key they were written, the post-key digest, the
 * sleep-day and calendar-day rules, the time-zone bytes sent to the band, unit conversions, BMI
 * goals, alarm repeat bits, and event delivery through BleCmdPoster. Two pieces of JVM-wide state
 * are shared between tests: the default TimeZone, which is saved before each test and restored
 * after it, and the default EventBus, which the last test registers on and unregisters from.
 */
package com.caltenex.band.my;

import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.caltenex.band.my.utils.TimeUtils;
import com.caltenex.band.my.utils.UnitConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the app core as the app uses them: settings, post key, dates, units, alarms, poster. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void freshApp() {
        TestHost.freshApp();
    }

    /**
     * One hour in milliseconds. useLocalTime does its arithmetic in these units.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Holds the default zone from before the test. Several tests replace the JVM-wide default, and
     * without restoring it later tests would run in that zone.
     */
    private TimeZone savedZone;

    @Before
    public void saveZone() { savedZone = TimeZone.getDefault(); }

    @After
    public void restoreZone() { TimeZone.setDefault(savedZone); }

    /** Fixed-offset zone in which the local clock shows hour:minute right now. */
    private static void useLocalTime(int hour, int minute) {
        long day = 24 * HOUR;
        // This picks the offset that makes local time equal the target clock time now. Java's %
        // can return a negative value, so adding a day and taking % again brings the result into 0
        // to 24 h. Example: at 22:30 UTC with a target of 19:59, the first % gives -2h31m, and
        // normalising gives 21h29m.
        long offset = ((hour * HOUR + minute * 60_000L - System.currentTimeMillis()) % day + day) % day;
        // An offset of 12 h or more is shifted down by a day, so the zone stays within -12 h to
        // +12 h and shows the same clock time. In the example, 21h29m becomes -2h31m. The value is
        // under 12 h in magnitude, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 12 * HOUR ? offset - day : offset), "TEST"));
    }

    private static Date day(String yyyyMMddHHmm) throws Exception {
        // Parses in the current default zone, so the resulting instant depends on the zone the
        // test has set. Locale.US fixes the digit and field parsing.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(yyyyMMddHHmm);
    }

    // ---- AppSettings: what one screen writes, the next reads ----

    @Test
    public void settingsReadBackUnderTheKeyTheyWereWritten() {
        for (int round = 0; round < 2; round++) {   // two rounds: a getter returning a default fails
            AppSettings.setUserGendar(2 - round);
            AppSettings.setUserBirthYear(1971 + round);
            AppSettings.setUserHeight(181 + round);
            AppSettings.setUserWeight(77 + round);
            AppSettings.setUserGoalSteps(11000 + round);
            // Alternates true and false, so a getter that always returns one value fails in one of
            // the rounds.
            AppSettings.switchImperialUnit(round == 0);
            AppSettings.setBoundMacAddr("AA:BB:CC:DD:EE:0" + round);
            AppSettings.setSyncPastStepDate(1000L + round);
            // Reads happen only after every write in the round, so a setter that shares a key with
            // another one shows up as a wrong value here.
            assertEquals(2 - round, AppSettings.getUserGendar());
            assertEquals(1971 + round, AppSettings.getUserBirthYear());
            assertEquals(181 + round, AppSettings.getUserHeight());
            assertEquals(77 + round, AppSettings.getUserWeight());
            assertEquals(11000 + round, AppSettings.getUserGoalSteps());
            assertEquals(round == 0, AppSettings.isSwitchImperialUnit());
            assertEquals("AA:BB:CC:DD:EE:0" + round, AppSettings.getBoundMacAddr());
            assertEquals(1000L + round, AppSettings.getSyncPastStepDate());
        }
    }

    @Test
    public void bandReportsStoredByBandUiStyleStoreAreWhatAppSettingsReads() {
        // The band's firmware bytes come with trailing NUL padding, and the expected string has
        // that padding removed.
        BandUiStyleStore.saveDeviceFirmwareVersion("1-MA-V1.4.9\0\0".getBytes());
        assertEquals("1-MA-V1.4.9", AppSettings.getDeviceFirmwareVersion());
        byte[] info = "W1-NE-V1.3.2".getBytes();   // battery 'W' = 87, then the version
        BandUiStyleStore.saveDeviceInfo(info);
        assertEquals(87, AppSettings.getDeviceBattery());
        // The device-info report overwrites the version stored at 102 with the bytes after its
        // first byte.
        assertEquals("1-NE-V1.3.2", AppSettings.getDeviceFirmwareVersion());
        BandUiStyleStore.saveDeviceTimeSystem(new byte[]{1});
        BandUiStyleStore.saveDeviceQuiclView(new byte[]{1});
        BandUiStyleStore.saveBandUiStyle(new byte[]{3});
        assertEquals(1, AppSettings.getTimeSystem());
        assertTrue(AppSettings.isDeviceQuickView());
        assertEquals(3, AppSettings.getBandUiStyle());
    }

    @Test
    public void eachNotificationSwitchHasItsOwnKey() {
        // Setters and getters are paired by list index: set.get(i) must write what get.get(i)
        // reads.
        List<Consumer<Boolean>> set = Arrays.<Consumer<Boolean>>asList(AppSettings::setPhoneNotification,
                AppSettings::setSmsNotification, AppSettings::setWechatNotification, AppSettings::setQqNotification,
                AppSettings::setFacebookNotification, AppSettings::setTwitterNotification,
                AppSettings::setWhatsappNotification, AppSettings::setInstagramNotification,
                AppSettings::setSkypeNotification, AppSettings::setOtherNotification);
        List<BooleanSupplier> get = Arrays.<BooleanSupplier>asList(AppSettings::isPhoneNotification,
                AppSettings::isSmsNotification, AppSettings::isWechatNotification, AppSettings::isQqNotification,
                AppSettings::isFacebookNotification, AppSettings::isTwitterNotification,
                AppSettings::isWhatsappNotification, AppSettings::isInstagramNotification,
                AppSettings::isSkypeNotification, AppSettings::isOtherNotification);
        // Each round turns exactly one switch off and the other nine on. Example: with off = 3,
        // only isQqNotification must be false. If two switches shared a key, a later write would
        // leak into the other's getter.
        for (int off = 0; off < set.size(); off++) {
            for (int i = 0; i < set.size(); i++) {
                set.get(i).accept(i != off);
            }
            for (int i = 0; i < get.size(); i++) {
                assertEquals(off + " off, " + i, i != off, get.get(i).getAsBoolean());
            }
        }
    }

    // ---- PostKeyGenerator (lf_postkey) ----

    @Test
    public void postKeyIsStableAndDependsOnEveryArgumentAndItsOrder() throws Exception {
        PostKeyGenerator generator = new PostKeyGenerator();
        String phone = "13800000000";
        String one = generator.getPostKey(phone);
        // The single-argument key is the MD5 of phone + APP_SECRET in UTF-8. BigInteger with
        // signum 1 drops leading zeros, and %032x puts them back as lower-case hex.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((phone + PostKeyGenerator.APP_SECRET).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), one);
        assertNotEquals(one, generator.getPostKey("13800000001"));

        String login = generator.getPostKey(phone, "1234", "1700000000");   // login: phone, code, time
        assertEquals(login, generator.getPostKey(phone, "1234", "1700000000"));
        assertNotEquals(login, generator.getPostKey(phone, "1234", "1700000001"));
        // Swapping phone and code must change the key, so argument order is part of the digest.
        assertNotEquals(login, generator.getPostKey("1234", phone, "1700000000"));

        String[] profile = {phone, "Ann", "2", "30", "165", "55"};     // phone, name, gender, age, height, weight
        Set<String> keys = new HashSet<>();
        keys.add(generator.getPostKey(profile));
        // Appends "9" to each field in turn. Seven distinct keys (the base plus six changes) show
        // that no field is ignored.
        for (int i = 0; i < profile.length; i++) {
            String[] changed = profile.clone();
            changed[i] = changed[i] + "9";
            keys.add(generator.getPostKey(changed));
        }
        assertEquals(profile.length + 1, keys.size());
    }

    // ---- DateUtils2 / TimeUtils: sleep day, history days, band time ----

    @Test
    public void sleepDayMovesToTomorrowFromTwentyOClock() {
        // Captured before the zone switch. At 176 the local clock is set to today's 20:00, so this
        // instant is still on the same local day.
        Date today = new Date();
        // 19:59 is the last minute before the sleep day moves to tomorrow.
        useLocalTime(19, 59);
        assertFalse(DateUtils2.isSleepDataReset());
        assertTrue(DateUtils2.isSameDate(DateUtils2.getSleepDate(), new Date()));
        assertTrue(DateUtils2.isTodayOfLastRecord(DateUtils2.getSleepDate()));
        assertFalse(DateUtils2.isTodayOfLastRecord(DateUtils2.getTomorrowDate()));

        // At 20:00 exactly the reset is on, so the boundary is inclusive.
        useLocalTime(20, 0);
        assertTrue(DateUtils2.isSleepDataReset());
        Date sleepDate = DateUtils2.getSleepDate();
        assertTrue(DateUtils2.isSameDate(sleepDate, DateUtils2.getDateOfOffsetDay(today, 1)));
        assertTrue(DateUtils2.isSameDate(sleepDate, DateUtils2.getCurrentSleepDate()));
        assertTrue(DateUtils2.isTodayOfLastRecord(sleepDate));        // sleep saved tonight is shown
        assertTrue(DateUtils2.isTodayOfLastRecord(new Date()));        // steps saved today are shown
        // Only the current sleep day and today count. Yesterday and the day after tomorrow do not.
        assertFalse(DateUtils2.isTodayOfLastRecord(DateUtils2.getDateOfOffsetDay(-1)));
        assertFalse(DateUtils2.isTodayOfLastRecord(DateUtils2.getDateOfOffsetDay(2)));
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossDstAndLeapDay() throws Exception {
        // Berlin changes clocks on 2024-03-31 and 2024-10-27, and both dates fall inside the
        // ranges below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Two minutes apart across midnight count as one day, so the count is calendar days and
        // not elapsed 24-hour periods.
        assertEquals(1, DateUtils2.daysBetween(day("2024-03-01 23:59"), day("2024-03-02 00:01")));
        assertEquals(0, DateUtils2.daysBetween(day("2024-03-02 00:01"), day("2024-03-02 23:59")));
        // The result is signed: a later first argument gives a negative count.
        assertEquals(-1, DateUtils2.daysBetween(day("2024-03-03 08:00"), day("2024-03-02 08:00")));
        // 2024 is a leap year, so Feb 29 lies between the two dates and the count is 2.
        assertEquals(2, DateUtils2.daysBetween("2024-02-28", day("2024-03-01 12:00")));
        assertEquals(2, DateUtils2.daysBetween("2024-03-30", day("2024-04-01 00:30")));   // 23-hour day
        assertEquals(30, DateUtils2.daysBetween("2024-10-01", day("2024-10-31 23:00")));  // 25-hour day
    }

    @Test
    public void timeZoneDataIsUtcSecondsThenQuarterHoursOfOffset() {
        String[] zones = {"GMT+08:00", "GMT-05:00", "GMT+05:30", "GMT+05:45", "GMT"};
        // Each entry is the zone offset in quarter hours. Example: +05:45 is 345 min / 15 = 23,
        // and -05:00 is -20.
        int[] quarters = {32, -20, 22, 23, 0};
        for (int i = 0; i < zones.length; i++) {
            TimeZone.setDefault(TimeZone.getTimeZone(zones[i]));
            // before and after bracket the call, because the second can tick while the bytes are
            // built.
            long before = System.currentTimeMillis() / 1000;
            byte[] data = TimeUtils.formatTimeZoneData();
            long after = System.currentTimeMillis() / 1000;
            assertTrue(zones[i], ByteUtils.fourBytes2long(data) >= before && ByteUtils.fourBytes2long(data) <= after);
            // The fifth byte is signed, so a negative offset such as -20 is stored directly.
            assertEquals(zones[i], quarters[i], data[4]);
        }
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));   // 2001 reply: local seconds
        long utc = System.currentTimeMillis() / 1000;
        long local = ByteUtils.fourBytes2long(TimeUtils.getCurrentTimeData(true));
        // Local seconds are UTC plus 8 h. A one-second margin allows for a tick between the two
        // reads.
        assertTrue(Math.abs(local - utc - 8 * 3600) <= 1);
    }

    // ---- UnitConverter / FitnessUtils as the profile and goal screens use them ----

    @Test
    public void unitSwitchOnProfilePickersStaysInRangeAndComesBack() {
        for (int kg = 20; kg <= 200; kg++) {                 // kg wheel 20-200, lb wheel 44-440
            int lb = UnitConverter.kg2Lbs(kg);
            assertTrue(kg + " kg", lb >= 44 && lb <= 440);
            // Every whole kilogram must come back unchanged after kg to lb to kg.
            assertEquals(kg, UnitConverter.lb2Kgs(lb));
        }
        // The reverse direction is only range-checked. One kilogram is about 2.2 lb, so several
        // pound values map to the same kilogram.
        for (int lb = 44; lb <= 440; lb++) {
            assertTrue(lb + " lb", UnitConverter.lb2Kgs(lb) >= 20 && UnitConverter.lb2Kgs(lb) <= 200);
        }
        for (int inch = 36; inch <= 95; inch++) {            // ft 3-7 with in 0-11; cm 91-241
            int cm = UnitConverter.inch2Cms(inch);
            assertTrue(inch + " in", cm >= 91 && cm <= 241);
            assertEquals(inch, UnitConverter.cm2Inches(cm));
        }
        for (int cm = 91; cm <= 241; cm++) {
            assertTrue(cm + " cm", UnitConverter.cm2Inches(cm) >= 36 && UnitConverter.cm2Inches(cm) <= 95);
        }
        // 170 / 2.54 = 66.93, and the expected 67 means the conversion rounds rather than
        // truncates.
        assertEquals("170 cm = 5 ft 7 in", 5 * 12 + 7, UnitConverter.cm2Inches(170));
    }

    @Test
    public void goalStepsFollowBmiAndStepsGiveSportTime() {
        assertEquals(8000, FitnessUtils.getGoalStepsOfBmi(FitnessUtils.getBMI(1.70f, 60)));   // BMI 20.8
        assertEquals(6000, FitnessUtils.getGoalStepsOfBmi(FitnessUtils.getBMI(1.80f, 55)));   // 17.0
        assertEquals(10000, FitnessUtils.getGoalStepsOfBmi(FitnessUtils.getBMI(1.60f, 66)));  // 25.8
        assertEquals(12000, FitnessUtils.getGoalStepsOfBmi(FitnessUtils.getBMI(1.60f, 80)));  // 31.3
        // A BMI of exactly 18.5 gets the same goal as 20.8, so 18.5 belongs to the 8000 band.
        assertEquals(8000, FitnessUtils.getGoalStepsOfBmi(18.5f));
        // 6000 steps map to a sport time of 1.0.
        assertEquals(1.0f, FitnessUtils.getTimeOfStep(6000), 1e-6f);
    }

    // ---- AlarmDataUtils: repeat days, Monday first ----

    @Test
    public void alarmRepeatDaysAreMondayFirstBits() throws Exception {
        // Bit 0 is Monday and bit 6 is Sunday: 0x01 + 0x40 = 0x41. "1111100" sets bits 0 to 4,
        // which is 0x1F.
        assertEquals(0x41, AlarmDataUtils.formatAlarmRepeatMode("1000001"));   // Monday and Sunday
        assertEquals(0x1F, AlarmDataUtils.formatAlarmRepeatMode("1111100"));   // working days
        // All 128 masks must survive int to string to int, and string to array to string.
        for (int mask = 0; mask < 128; mask++) {   // band bits -> record -> band
            String repeat = AlarmDataUtils.int2String(mask);
            assertEquals(mask, AlarmDataUtils.formatAlarmRepeatMode(repeat));
            assertEquals(repeat, AlarmDataUtils.array2String(AlarmDataUtils.String2Array(repeat)));
        }
        // default alarm (AlarmRecordDaoImpl): bit (weekday - 1), weekday 1 = Monday; a Wednesday, a Sunday
        assertEquals("0010000", AlarmDataUtils.int2String(1 << DateUtils2.getWeekDayOfDate(day("2024-03-13 09:00")) >> 1));
        // Sunday is weekday 7, giving 1 << 6 = 0x40, which is the last position in the string.
        assertEquals("0000001", AlarmDataUtils.int2String(1 << DateUtils2.getWeekDayOfDate(day("2024-03-17 09:00")) >> 1));
        // The third byte is the repeat mask: Saturday 0x20 plus Sunday 0x40 gives 0x60. It is
        // followed by hour 7 and minute 30.
        assertArrayEquals(new byte[]{1, 2, 0x60, 7, 30, 1}, AlarmDataUtils.getAlarmData(2, "0000011", 7, 30, 1));
    }

    // ---- BleCmdPoster: reaches a subscriber declared like BluetoothConnectService's ----

    /** Same @Subscribe methods (default thread mode POSTING) as BluetoothConnectService. */
    public static class ServiceLikeSubscriber {
        /**
         * Events are appended in delivery order, whatever their type, so the test can check the
         * order across both handlers.
         */
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onSendCmdEvent(CodePayloadEvent sendCmdEvent) {
            received.add(sendCmdEvent);
        }

        @Subscribe
        public void onSendMessageEvent(CommandRequestEvent sendMessage) {
            received.add(sendMessage);
        }
    }

    @Test
    public void posterDeliversCommandsToTheServiceSubscriberAtOnce() {
        ServiceLikeSubscriber service = new ServiceLikeSubscriber();
        // Registered on the shared default bus. The finally block unregisters it even when an
        // assertion fails, so later tests do not deliver to it.
        EventBus.getDefault().register(service);
        try {
            CodePayloadEvent timeCmd = new CodePayloadEvent(49, new byte[]{1, 2, 3, 4, 32});
            BleCmdPoster.postBleCmd(timeCmd);
            assertEquals(1, service.received.size());           // POSTING: delivered before post returns
            assertSame(timeCmd, service.received.get(0));

            CodePayloadEvent pastData = new CodePayloadEvent(52, null);
            BleCmdPoster.INSTANCE.postBleCmd(pastData);          // as PastDataSync calls it
            CommandRequestEvent push = new CommandRequestEvent(new byte[]{9, 9}, 2);
            BleCmdPoster.postBleCmd(push);
            CodePayloadEvent viaEvent = new CodePayloadEvent(50, null);
            BleCmdPoster.postEvent(viaEvent);
            // Delivery order matches posting order across both event types and all three entry
            // points: the static postBleCmd, INSTANCE.postBleCmd and postEvent.
            assertEquals(Arrays.asList(timeCmd, pastData, push, viaEvent), service.received);
        } finally {
            EventBus.getDefault().unregister(service);
        }
    }
}
