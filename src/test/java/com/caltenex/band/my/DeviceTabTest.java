package com.caltenex.band.my;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.device2.*;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.*;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.achievement.*;
import com.caltenex.band.my.ui.activity.*;
import com.caltenex.band.my.ui.adapter.DeviceFunctionAdapter;
import com.caltenex.band.my.ui.adapter.model.DeviceFunctionItem;
import com.caltenex.band.my.ui.widgets.LanguageChooceDialog;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.utils.*;
import com.kyleduo.switchbutton.SwitchButton;
import com.yc.pedometer.sdk.YcBandSimulator;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

/** The device tab's jobs, each from Home with a phone stored and the band stand-in bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // weather, 12/24 h, G-sensor: Simplified Chinese only
public class DeviceTabTest {

    /**
     * The back stack of controllers, with Home at index 0.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by deviceTab; close destroys it when it is set.
     */
    private ServiceController<BluetoothConnectService> service;
    private BandStandIn band;
    private HomeActivity home;

    @Before
    public void fresh() {
        TestHost.freshApp();
        setStaticField(EventBus.class, "defaultInstance", null);
        band = BandStandIn.second();
    }

    @After
    public void close() {
        // Top screen first, the way they would close.
        Collections.reverse(screens);
        // Errors from a screen that can no longer pause are dropped so the rest, and the service,
        // still close.
        for (ActivityController<?> c : screens) try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        if (service != null) service.destroy();
    }

    private static void await(String what, BooleanSupplier ok) throws InterruptedException {
        // At most 150 rounds, each 100 ms of looper time and 20 ms of real sleep, so about 15 s of
        // looper time.
        for (int i = 0; i < 150 && !ok.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue("no " + what, ok.getAsBoolean());
    }

    private static void idle(long ms) {
        // A plain idleFor, unlike the data tab tests; these screens have no endless scroller.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Home (phone stored, band bound) starts the band service; it connects; the device tab. */
    private View deviceTab() throws InterruptedException {
        AppSettings.setBoundMacAddr(band.getAddress());
        AppSettings.setBoundDeviceScanName(band.getName());
        startHome();
        Intent started;
        // The empty body only skips services until the band service; started is null if the queue
        // ran out first.
        while ((started = shadowOf(getApplication()).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(BluetoothConnectService.class.getName())) { }
        assertNotNull(started);
        // Built by hand, as Robolectric only records the start.
        service = Robolectric.buildService(BluetoothConnectService.class, started).create().startCommand(0, 1);
        // Waits until the band is connected and has no command pending.
        await("connection", BleStatusHelper::isLeisure);
        // Tab 1 is the device tab.
        tab(1);
        return home.findViewById(R.id.device_base_info_area);
    }

    private void startHome() {
        AppSettings.setUserPhoneNumber("13700000011");
        AppSettings.setToken("111111");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Home is always index 0 of the stack.
        screens.add(Robolectric.buildActivity(HomeActivity.class));
        home = (HomeActivity) screens.get(0).setup().get();
    }

    private void tab(int position) {
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        idle(1000);
    }

    /** Taps the device tab's tile with that label and follows the screen it opens. */
    private <T extends Activity> T tile(int label, Class<T> screen) throws InterruptedException {
        GridView grid = home.findViewById(R.id.device_option_list);
        int i = 0;
        while (!str(label).contentEquals(((TextView) grid.getAdapter().getView(i, null, grid)).getText())) i++;
        // A null view is enough; the item click is handled by position.
        grid.performItemClick(null, i, i);
        return open(screen);
    }

    /** The screen the app started last: the one on top pauses, the new one comes up. */
    private <T extends Activity> T open(Class<T> c) throws InterruptedException {
        // An array so the lambda can keep the match.
        Intent[] next = new Intent[1];
        await(c.getSimpleName(), () -> {
            // Started activities of other classes are consumed and dropped.
            for (Intent i; next[0] == null && (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent().getClassName().equals(c.getName()) ? i : null;
            }
            return next[0] != null;
        });
        // The screen below pauses as the new one comes up.
        screens.get(screens.size() - 1).pause();
        screens.add(Robolectric.buildActivity(c, next[0]).setup());
        idle(500);
        return c.cast(screens.get(screens.size() - 1).get());
    }

    /** The top screen has finished (or the user pressed back): it goes, the one below resumes. */
    private void back() {
        // The top screen goes through pause, stop and destroy before the one below resumes.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        screens.get(screens.size() - 1).resume();
        idle(300);
    }

    private static String str(int id, Object... args) {
        return getApplication().getString(id, args);
    }

    private static int id(String name) {
        // Looks an id up by name in the app's package; an unknown name gives 0.
        return getApplication().getResources().getIdentifier(name, "id", "com.caltenex.band.my");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <V extends View> V find(View root, Class<V> type, int index) {
        // Throws if the root holds fewer views of that type than index + 1.
        return all(root, type, new ArrayList<>()).get(index);
    }

    private static <V extends View> List<V> all(View v, Class<V> type, List<V> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        // Depth first, parents before children, so index 0 is the first such view in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    /**
     * Finds the first text view showing the text and climbs to the list's direct child that holds
     * it.
     */
    private static View row(ViewGroup list, String text) {
        for (TextView t : all(list, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(t.getText())) {
                View v = t;
                while (v.getParent() != list) v = (View) v.getParent();
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row, then the dialog's item */
    private static void choose(Activity screen, int row, int which) {
        screen.findViewById(row).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Leaves time for the band to get and answer the setting.
        idle(1500);
    }

    private static boolean progressShown() {
        // DialogUtils keeps its progress dialog in a static field, read here by reflection.
        Dialog d = getStaticField(DialogUtils.class, "mCrpDialog");
        return d != null && d.isShowing();
    }

    private byte[] last(int cmd) {
        // Null if the band never got that command.
        return band.lastPayload(cmd);
    }

    private void sent(int cmd, int... payload) {
        assertArrayEquals(bytes(payload), last(cmd));
    }

    private int count(int cmd) {
        // How often the command went to the band since it connected.
        return Collections.frequency(band.receivedCommands(), cmd);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Values above 127 wrap, so 0xFF becomes −1, the same byte the band gets.
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void bandInfoShowsNameMacConnectionBatteryAndVersion() throws Exception {
        band.setBattery(76);
        assertEquals(View.VISIBLE, deviceTab().getVisibility());
        // The level arrives after the tab shows, so it is polled.
        await("battery", () -> text(home, R.id.tv_device_battery_precent).equals("76%"));
        assertEquals("CS-EPT-MY-BP " + BandStandIn.SECOND_ADDRESS + " " + str(R.string.ble_state_connected), text(home, R.id.tv_device_name)
                + " " + text(home, R.id.tv_device_mac_addr) + " " + text(home, R.id.tv_device_connect_state));
        // the band's placeholder behind the text is light: the dark text reads
        int card = ((GradientDrawable) home.findViewById(R.id.ll_device_area).getBackground()).getColor().getDefaultColor();
        // Contrast ratio between the address text and the card colour must be over 3 (the ratio
        // runs from 1 to 21).
        assertTrue(ColorUtils.calculateContrast(((TextView) home.findViewById(R.id.tv_device_mac_addr)).getCurrentTextColor(), card) > 3);
        assertEquals("76 " + BandStandIn.DEFAULT_VERSION, AppSettings.getDeviceBattery() + " " + AppSettings.getDeviceFirmwareVersion());
        // run down, upgraded: the tab shown again asks (8195 [0x12] reads both, then 0x27, 0x28)
        band.setBattery(54);
        band.setFirmwareVersion("MY-NM-V1.5.2");
        // Leaving and showing the tab again makes it ask once more.
        tab(0);
        tab(1);
        await("new battery", () -> text(home, R.id.tv_device_battery_precent).equals("54%"));
        assertEquals("54 MY-NM-V1.5.2", AppSettings.getDeviceBattery() + " " + AppSettings.getDeviceFirmwareVersion());
        // 0x27 was sent once per showing of the tab.
        assertEquals(2, count(0x27));
    }

    @Test
    public void aProtocol2001BandAnswersBatteryAndVersionAndKeepsTheLink() throws Exception {
        band = BandStandIn.first();
        band.setBattery(63);
        band.setFirmwareVersion("MY-NM-V1.4.8");
        deviceTab();
        await("battery", () -> text(home, R.id.tv_device_battery_precent).equals("63%")); // status 2 [0x12 ...]
        assertEquals("63 MY-NM-V1.4.8", AppSettings.getDeviceBattery() + " " + AppSettings.getDeviceFirmwareVersion());
        // Every command was answered, so the link survives.
        idle(11000); // past the 10 s command timeout
        // The link is still up after the timeout.
        assertTrue(band.isConnected());
    }

    @Test
    public void alarmsComeFromTheBandAndGoBackToIt() throws Exception {
        // Each call is slot, repeat bits, hour, minute, on; 0x40 is Sunday only and 0x01 Monday
        // only, as the byte layout test shows.
        band.setAlarm(0, 0x40, 6, 0, false);
        band.setAlarm(1, 0x01, 8, 0, false);
        band.setAlarm(2, 0x00, 9, 15, false);
        deviceTab();
        ListView rows = tile(R.string.device_daily_alarm, SmartAlarmActivity.class).findViewById(R.id.lv_activity_smart_alarm);
        // The rows come from the band, so the list fills after the screen opens.
        await("alarms", () -> rows.getChildCount() == 3);
        assertNotNull(last(0x21)); // 8195 [1]
        assertEquals("06:00 09:15", time(rows, 0) + " " + time(rows, 2));

        // 07:30 Monday to Friday, on
        editAlarm(rows, 0, 7, 30, "1111100");
        // "1111100" is Monday to Friday, bits 0–4, so 0x1f; the frame is slot, repeat, hour,
        // minute, on.
        sent(0x11, 0, 0x1f, 7, 30, 1);
        assertEquals("1111100", new AlarmRecordDaoImpl().getAlarmRecordOfId(0).getRepeat());
        assertEquals("07:30", time(rows, 0));

        // 22:00 every day, then switched off in the list
        editAlarm(rows, 1, 22, 0, "1111111");
        // Every day is all seven bits, 0x7f.
        sent(0x11, 1, 0x7f, 22, 0, 1);
        assertTrue(sw(rows, 1).isChecked());
        // A click in the list switches the alarm off, which sends the same frame with its last
        // byte 0.
        sw(rows, 1).performClick();
        await("off", () -> !new AlarmRecordDaoImpl().getAlarmRecordOfId(1).getSwitchOn());
        sent(0x11, 1, 0x7f, 22, 0, 0);

        // opened again: the list is what the band now holds
        back();
        ListView again = tile(R.string.device_daily_alarm, SmartAlarmActivity.class).findViewById(R.id.lv_activity_smart_alarm);
        await("again", () -> again.getChildCount() == 3);
        assertEquals("07:30 22:00", time(again, 0) + " " + time(again, 1));
        // Only alarm 1 was switched off; alarm 0 stays on from its edit.
        assertEquals("true false", sw(again, 0).isChecked() + " " + sw(again, 1).isChecked());
    }

    @Test
    public void anAlarmNotYetStoredIsSavedWhenTheBandConfirms() throws Exception {
        deviceTab();
        // The edit screen is opened straight for slot 1, with no stored row for it.
        screens.add(Robolectric.buildActivity(SmartAlarmEditActivity.class,
                new Intent(getApplication(), SmartAlarmEditActivity.class).putExtra("alarm_id", 1)).setup());
        SmartAlarmEditActivity edit = (SmartAlarmEditActivity) screens.get(screens.size() - 1).get();
        ((WheelView) edit.findViewById(R.id.wv_hour)).setCurrentItem(7);
        click(edit, R.id.tv_smart_alarm_edit_save);
        await("saved", edit::isFinishing);
        // The row exists only once the band has confirmed the save.
        assertEquals(7, new AlarmRecordDaoImpl().getAlarmRecordOfId(1).getHour());
    }

    private static String time(ListView rows, int row) {
        // The time is the first text view in the row.
        return find(rows.getChildAt(row), TextView.class, 0).getText().toString();
    }

    private static Switch sw(ListView rows, int row) {
        // The first switch in the row.
        return find(rows.getChildAt(row), Switch.class, 0);
    }

    /** Row tapped, wheels and days (Monday first) set, saved: the edit screen closes. */
    private void editAlarm(ListView rows, int row, int hour, int minute, String days) throws InterruptedException {
        // A row tap opens the edit screen for that alarm.
        rows.performItemClick(rows.getChildAt(row), row, row);
        SmartAlarmEditActivity edit = open(SmartAlarmEditActivity.class);
        ((WheelView) edit.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((WheelView) edit.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        String[] day = "monday tuesday wednesday thursday friday saturday sunday".split(" ");
        for (int i = 0; i < 7; i++) {
            // A day's check mark shows whether it is chosen; a day is clicked only when the mark
            // differs from its digit, index 0 being Monday.
            if ((edit.findViewById(id("iv_alarm_" + day[i])).getVisibility() == View.VISIBLE) != (days.charAt(i) == '1')) {
                edit.findViewById(id("alarm_" + day[i])).performClick();
                idle(50); // Butter Knife takes one click per frame
            }
        }
        click(edit, R.id.tv_smart_alarm_edit_save);
        // The edit screen finishes once the save is done.
        await("saved", edit::isFinishing);
        // Pops the edit screen and resumes the alarm list.
        back();
    }

    @Test
    public void otherSettingsGoToTheBandAndAreKept() throws Exception {
        // Each call sets the value the band reports for that setting.
        band.setSetting(0x14, 1); // right hand; 24 hours, quick view and sedentary reminder off
        band.setSetting(0x17, 1);
        band.setSetting(0x18, 0);
        band.setSetting(0x1D, 0);
        deviceTab();
        DeviceOtherSettingActivity screen = tile(R.string.device_other_setting, DeviceOtherSettingActivity.class);
        await("hand", () -> text(screen, R.id.tv_dominant_hand).equals(str(R.string.right_hand)));
        // The stored value is appended to the shown text: 1 for 24 hours.
        assertEquals(str(R.string.twenty_four_hour) + 1, text(screen, R.id.tv_time_system) + AppSettings.getTimeSystem());

        // dominant hand left, then right (20 = 0x14); 12 hours (8194 [7, 0] = 0x17)
        choose(screen, R.id.dominant_hand, 0);
        sent(0x14, 0);
        assertEquals(str(R.string.left_hand) + 0, text(screen, R.id.tv_dominant_hand) + AppSettings.getDominantHand());
        choose(screen, R.id.dominant_hand, 1);
        sent(0x14, 1);
        assertEquals(str(R.string.right_hand) + 1, text(screen, R.id.tv_dominant_hand) + AppSettings.getDominantHand());
        choose(screen, R.id.time_system, 0);
        sent(0x17, 0);
        assertEquals(str(R.string.twelve_hour) + 0, text(screen, R.id.tv_time_system) + AppSettings.getTimeSystem());

        // quick view on then off (8194 [8, x] = 0x18), sedentary reminder on (29 = 0x1D)
        SwitchButton quick = screen.findViewById(R.id.sbtn_quick_view);
        // setChecked fires the switch's listener, which sends the setting.
        quick.setChecked(true);
        await("quick view on", AppSettings::isDeviceQuickView);
        sent(0x18, 1);
        quick.setChecked(false);
        await("quick view off", () -> !AppSettings.isDeviceQuickView());
        sent(0x18, 0);
        ((SwitchButton) screen.findViewById(R.id.sbtn_sedentary_reminder)).setChecked(true);
        await("sedentary", AppSettings::isSedentaryReminder);
        sent(0x1D, 1);
        // No progress dialog is left showing after the settings.
        assertFalse(progressShown());
    }

    @Test
    public void findBandHeartRateTimingAndCalibration() throws Exception {
        deviceTab();
        DeviceOtherSettingActivity screen = tile(R.string.device_other_setting, DeviceOtherSettingActivity.class);
        click(screen, R.id.find_device);
        // Exactly one find-band command.
        await("find band", () -> count(0x61) == 1);
        // the band's steps arrive meanwhile (1005): the progress keeps its 1.5 s
        band.sendSport();
        idle(300);
        // The dialog is still up 300 ms in, despite the steps.
        assertTrue(progressShown());
        await("closed", () -> !progressShown());

        SwitchButton timing = screen.findViewById(R.id.sbtn_heart_rate_timing_measure);
        // Turning timed measuring on sends the interval 2 on 0x1f, then a 0x35 query.
        timing.setChecked(true);
        await("timing on", () -> last(0x35) != null);
        sent(0x1f, 2); // interval, then the query of part 0 (0x35 [0])
        assertTrue(band.getReceived().stream().anyMatch(f -> f.cmd == 0x35 && f.payload[0] == 0));
        assertTrue(AppSettings.getHeartRateTimingMeasure());
        timing.setChecked(false);
        // Turning it off sends the interval 0.
        await("timing off", () -> Arrays.equals(bytes(0), last(0x1f)));
        assertFalse(AppSettings.getHeartRateTimingMeasure());

        click(screen, R.id.tv_gseneor_calibration);
        GsensorCalibrationActivity calibration = open(GsensorCalibrationActivity.class);
        click(calibration, R.id.btn_start_calibration);
        await("calibrated", calibration::isFinishing);
        // One calibration command, then the success toast.
        assertEquals(1, count(0x52));
        assertEquals(str(R.string.calibration_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettingChangedWhileDisconnectedIsRefused() throws Exception {
        deviceTab();
        DeviceOtherSettingActivity screen = tile(R.string.device_other_setting, DeviceOtherSettingActivity.class);
        // The count of frames so far, to show that nothing more is sent while the band is away.
        int before = band.getReceived().size();
        band.disconnect();
        idle(300);
        assertFalse(BleStatusHelper.isConnected());
        SwitchButton quick = screen.findViewById(R.id.sbtn_quick_view);
        quick.setChecked(true);
        // The switch is refused and turns back at once.
        assertFalse(quick.isChecked()); // flipped back
        Dialog shown = ShadowDialog.getLatestDialog();
        click(screen, R.id.dominant_hand);
        idle(300);
        assertSame(shown, ShadowDialog.getLatestDialog()); // no hand dialog
        assertFalse(AppSettings.isDeviceQuickView());
        // Not a byte went to the band while it was away.
        assertEquals(before, band.getReceived().size());
        // reconnected by the service: the switch now goes through
        await("reconnected", BleStatusHelper::isLeisure);
        quick.setChecked(true);
        await("quick view on", AppSettings::isDeviceQuickView);
        sent(0x18, 1);
    }

    @Test
    public void weatherGoesToTheBandForTheChosenCity() throws Exception {
        deviceTab();
        DeviceOtherSettingActivity screen = tile(R.string.device_other_setting, DeviceOtherSettingActivity.class);
        ((SwitchButton) screen.findViewById(R.id.sbtn_weather)).setChecked(true); // push on

        // Shanghai, found by the search (automatic location off)
        click(screen, R.id.location);
        idle(500);
        ((SwitchButton) screen.findViewById(R.id.sbtn_auto_city)).setChecked(false);
        idle(500);
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("shang", false);
        idle(500);
        ListView results = screen.findViewById(R.id.lv_city_search);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        // 0x43 is today's weather, sent once the city is chosen.
        await("Shanghai", () -> last(0x43) != null);
        assertEquals("Shanghai Shanghai", city(screen));
        assertEquals(str(R.string.device_other_setting), title(screen));
        // Temperature 18, pm 42, city 上海.
        today(18, 42, "上海");
        assertEquals("1 21", count(0x42) + " " + last(0x42).length); // one 7-day forecast (8201)

        // Beijing, tapped in the indexed list; the title shows the city meanwhile
        click(screen, R.id.location);
        idle(500);
        // While the city list is open the title names the current city.
        assertEquals(str(R.string.current_city, "Shanghai"), title(screen));
        // The indexed list is the first RecyclerView under its layout.
        row(find(screen.findViewById(R.id.indexableLayout), RecyclerView.class, 0), "Beijing").performClick();
        // The second 0x43, for the new city.
        await("Beijing", () -> count(0x43) == 2);
        assertEquals("Beijing Beijing", city(screen));
        today(12, 75, "北京");

        // the band asks (100) and gets it too
        band.requestWeather();
        await("asked", () -> count(0x43) == 3);
        today(12, 75, "北京");
    }

    private static String city(Activity screen) {
        // The stored city and the one on screen.
        return AppSettings.getWeatherLocationCity() + " " + text(screen, R.id.tv_location);
    }

    private static String title(Activity screen) {
        // The title bar's text, read through its field.
        return ((TextView) getField(screen.findViewById(R.id.tb_device_setting_title), "mTitle")).getText().toString();
    }

    /** 0x43: [has pm, weather, temperature, pm (2), festival (4 chars), city], text UTF-16BE. */
    private void today(int temp, int pm, String city) {
        byte[] d = last(0x43);
        // d[0] is the pm flag (1), d[2] the temperature, d[3..4] the pm high byte first (0x00,
        // 0x2A gives 42); bytes 5–12 hold four UTF-16 festival characters, so the city text starts
        // at 13.
        assertEquals("1 " + temp + " " + pm + " " + city, d[0] + " " + d[2] + " " + (((d[3] & 0xFF) << 8) | (d[4] & 0xFF))
                + " " + new String(d, 13, d.length - 13, StandardCharsets.UTF_16BE));
    }

    @Test
    public void dialIsReadFromTheBandAndSet() throws Exception {
        // The band reports dial 3.
        band.setSetting(0x19, 3);
        deviceTab();
        DeviceScreenChooceAcivity screen = tile(R.string.device_dial_chooce, DeviceScreenChooceAcivity.class);
        // The stored dial and its shadow on screen both follow the band.
        await("dial", () -> AppSettings.getBandUiStyle() == 3
                && screen.findViewById(R.id.iv_classic_landscape_shadow).getVisibility() == View.VISIBLE);
        // Modern portrait is dial 2; the band gets 2 on 0x19.
        click(screen, R.id.modern_portrait_area);
        await("modern", () -> AppSettings.getBandUiStyle() == 2);
        sent(0x19, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_modern_portrait_shadow).getVisibility());
        // Classic portrait is dial 1.
        click(screen, R.id.classic_portrait_area);
        await("classic", () -> AppSettings.getBandUiStyle() == 1);
        sent(0x19, 1);
    }

    @Test
    public void aDialTappedAfterAReconnectGoesToTheBand() throws Exception {
        deviceTab();
        band.setAnswering(false); // the dial is not read: none stored
        DeviceScreenChooceAcivity screen = tile(R.string.device_dial_chooce, DeviceScreenChooceAcivity.class);
        // Answers come back before the link drops, so the retry after the reconnect can be
        // answered.
        band.setAnswering(true);
        band.disconnect();
        idle(300);
        assertFalse(BleStatusHelper.isConnected());
        await("reconnected", BleStatusHelper::isLeisure);
        // A tap after the reconnect still reaches the band.
        click(screen, R.id.modern_portrait_area);
        await("modern", () -> AppSettings.getBandUiStyle() == 2);
        sent(0x19, 2);
    }

    @Test
    public void menuFunctionsAreReadToggledDraggedAndSaved() throws Exception {
        band.setSetting(0x15, 1, 2, 6, 3); // time, steps, heart rate, distance
        deviceTab();
        DeviceFunctionActivity screen = tile(R.string.device_function, DeviceFunctionActivity.class);
        RecyclerView list = screen.findViewById(R.id.rcv_device_functions);
        // The list shows the band's order, so row 2 is heart rate and row 3 distance.
        await("list", () -> list.getChildCount() > 4 && "Heart rate".equals(name(list, 2)));
        assertEquals("Distance", name(list, 3));
        assertNotNull(last(0x25));
        // The title bar's right area toggles editing; its second click saves.
        View edit = getField(screen.findViewById(R.id.tb_device_function), "mRightArea");
        edit.performClick();
        idle(300);
        // distance off; sleep on and dragged up under steps
        find(list.getChildAt(3), CheckBox.class, 0).performClick();
        View sleep = row(list, "Sleep");
        find(sleep, CheckBox.class, 0).performClick();
        ((DeviceFunctionAdapter) list.getAdapter()).itemTouchOnMove(list.getChildAdapterPosition(sleep), 2);
        idle(300);
        edit.performClick(); // save
        await("saved", screen::isFinishing);
        // Time 1, steps 2, sleep 5, heart rate 6; distance (3) is dropped.
        sent(0x15, 1, 2, 5, 6);
        assertTrue(new DeviceFunctionRecordDaoImpl().getDeviceFunction().contains("Sleep"));
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_function_name)).getText().toString();
    }

    @Test
    @Config(qualifiers = "en") // the language row shows in an English app
    public void bandLanguageIsReadAndSet() throws Exception {
        // The band reports language 0.
        band.setSetting(0x1B, 0);
        deviceTab();
        DeviceOtherSettingActivity screen = tile(R.string.device_other_setting, DeviceOtherSettingActivity.class);
        // The band's language is read (0x2B) before the row is tapped.
        await("language", () -> last(0x2B) != null);
        idle(500);
        click(screen, R.id.device_language);
        LanguageChooceDialog dialog = (LanguageChooceDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the wheel is language type 1.
        dialog.getWvLanguage().setCurrentItem(1);
        // The first button in the dialog is pressed to accept.
        find(dialog.getWindow().getDecorView(), Button.class, 0).performClick();
        await("language set", () -> LanguagePrefs.getDeviceLanguageType() == 1);
        // The band gets type 1 on 0x1B.
        sent(0x1B, 1);
        assertEquals(LanguagePrefs.getLanguageOfType(screen, 1), text(screen, R.id.tv_device_language));
    }

    @Test
    public void removingAYcXyBandDropsItsUpgradeReceiver() throws Exception {
        // The scan name is taken from the string resource, so it matches what the app compares.
        AppSettings.setBoundDeviceScanName(str(R.string.xy_band2));
        AppSettings.setBoundMacAddr("C0:FF:EE:00:00:04");
        YcBandSimulator.setAutoReply(false); // no link needed
        startHome();
        tab(1);
        // The upgrade manager's inner object; its flag shows whether its receiver is registered.
        Object sdk = getField(FirmwareUpgradeManager.getInstance(home), "updateManager");
        // Showing the device tab registered the receiver.
        assertTrue((Boolean) getField(sdk, "receiverRegistered"));
        click(home, R.id.tv_device_remove_band);
        idle(100);
        // The remove dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        idle(500);
        // The receiver is gone, and the tab shows the unbound area.
        assertFalse((Boolean) getField(sdk, "receiverRegistered"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.unbound_device_area).getVisibility());
    }

    // ---- the byte layouts ----

    @Test
    public void byteLayouts() {
        // alarm (8194 type 1): [1, id, repeat bits (bit 0 Monday .. bit 6 Sunday), hour, minute, on]
        assertArrayEquals(bytes(1, 0, 0x1f, 7, 30, 1), AlarmDataUtils.getAlarmData(0, "1111100", 7, 30, 1));
        // Slot 2, every day, 22:00, off.
        assertArrayEquals(bytes(1, 2, 0x7f, 22, 0, 0), AlarmDataUtils.getAlarmData(2, "1111111", 22, 0, 0));
        // Sunday alone is bit 6.
        assertEquals(0x40, AlarmDataUtils.formatAlarmRepeatMode("0000001"));
        // Bits 0 and 6 read as Monday and Sunday.
        assertEquals("1000001", AlarmDataUtils.int2String(0x41));
        // menu functions (37 in, 21 out): one number per shown function, in list order; 0 pads
        List<DeviceFunctionItem> items = DeviceFunctionParser.parserDeviceFunction(bytes(6, 1, 0, 15));
        // 6 is heart rate, 1 time and 15 power off; the 0 makes no item.
        assertEquals("Heart rate Time Power off", items.get(0).getName() + " " + items.get(1).getName() + " " + items.get(2).getName());
        items.get(1).setOpen(false);
        // The closed item is left out, and nothing is padded.
        assertArrayEquals(bytes(6, 15), DeviceFunctionParser.formatDeviceFunction(items));
    }
}
