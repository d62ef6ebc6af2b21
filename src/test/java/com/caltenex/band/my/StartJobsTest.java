/*
 * Runs the start-up flows the way a user does: splash, login with an SMS code, the profile wizard,
 * band scanning, binding and removal, all driven through the app's own screens and clicks. Lines
 * printed through println(String) are copied into a shared buffer so that askCode() can read the
 * code the server sends. Each screen opened with open() or follow() is recorded in screens, and
 * close() tears them down together with the connect service and the database. started() and
 * follow() tie the tests to the app's navigation: they wait for the activity or service the app
 * itself started and open it with the app's own intent. await() pumps the main looper while the
 * server and the band answer on other threads.
 */
package com.caltenex.band.my;

import android.app.Activity;
import android.os.Looper;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.LoginActivity;
import com.caltenex.band.my.ui.activity.ScanBandActivity;
import com.caltenex.band.my.ui.activity.SetUserInfoActivity;
import com.caltenex.band.my.ui.activity.SplashActivity;
import com.caltenex.band.my.ui.fragment.DeviceDataFragment;
import com.caltenex.band.my.ui.fragment.DeviceFragment;
import com.caltenex.band.my.ui.fragment.UserFragment;
import com.caltenex.band.my.utils.AppSettings;
import com.iangclifton.android.floatlabel.FloatLabel;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs of issue 9, run from SplashActivity through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs before each test, so app statics, the database and the Retrofit client start over.
     */
    @Before
    public void freshApp() {
        TestHost.freshApp();
    }

    /**
     * Shared by most tests; it is 11 digits, where shortNumberIsRefused uses a 10-digit number to
     * trigger the refusal.
     */
    private static final String PHONE = "13800000000";
    /**
     * Holds every line printed through println(String) for the whole class; other print calls
     * reach the console only, so askCode() relies on the server printing its codes as whole lines.
     */
    private static final StringBuffer printed = new StringBuffer();

    @BeforeClass
    public static void startServer() {
        final PrintStream console = System.out;
        // The wrapper still writes each line to the real console, so output stays visible while it
        // is also recorded.
        System.setOut(new PrintStream(console, true) { // the server prints the SMS codes
            @Override public void println(String line) { console.println(line); printed.append(line).append('\n'); }
        });
        TestServer.get();
    }

    /**
     * Controllers in the order they were opened; close() destroys them from last to first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by the band test, which builds the connect service by hand; close() destroys it
     * when present.
     */
    private ServiceController<BluetoothConnectService> service;

    @After
    public void close() { // the app keeps its database and connection in statics: each test starts on its own
        // Teardown runs from the newest screen back, and a screen that already finished or was
        // destroyed may throw, which is ignored so the rest still close.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try { screens.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        if (service != null) service.destroy();
        // The database is closed before the singleton is cleared, so the next test's
        // DatabaseManager opens a new connection rather than reusing a closed one.
        DatabaseManager db = ReflectionHelpers.getStaticField(DatabaseManager.class, "instance");
        if (db != null) db.getMaster().getDatabase().close();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Runs the full create-start-resume setup and records the controller so close() can
        // destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus a 10 ms sleep, about 10 s of looper time
        // and at least 5 s of real time. The condition is checked before the first round, so a
        // wait that is already satisfied returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { // server and band answer on other threads
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("no " + what, done.getAsBoolean());
    }

    /** Waits for the app to start a screen or service of this class (others, like the upgrade offer, pass by). */
    private static Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // Reads the service queue when the type is a Service and the activity queue otherwise;
            // intents of other classes are consumed and dropped while searching.
            for (Intent i; found[0] == null && (i = Service.class.isAssignableFrom(type)
                    ? app.getNextStartedService() : app.getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        // Opens the screen with the very intent the app started it with, so extras the app put
        // there reach it as in the real flow.
        T activity = open(screen, started(screen));
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // An invisible or gone view hides its whole subtree, so only text a user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each non-empty TextView, buttons included, adds its text in brackets in depth-first
        // order; a visible layout holding TextViews "A" and "" yields "[A]".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            b.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    private static void type(Activity screen, int floatLabel, String text) {
        ((FloatLabel) screen.findViewById(floatLabel)).getEditText().setText(text);
    }

    private static void click(Activity screen, int id) {
        // performClick() returns true only when a click listener ran, so this also asserts that
        // the view reacts to clicks.
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Asks for a code as a user does and reads the one the server printed (the SMS). */
    private static String askCode(LoginActivity login, String phone) throws InterruptedException {
        // The pattern has no "[server]" prefix, so it matches the code line wherever it starts
        // within the printed line.
        Pattern sms = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        // Only output printed after this point is searched, so a code left from an earlier request
        // for the same phone is not returned.
        int from = printed.length();
        type(login, R.id.fl_login_number, phone);
        click(login, R.id.tv_login_forget_psw);
        Matcher[] m = new Matcher[1];
        // Each poll matches the text printed since from again and keeps the Matcher, so the first
        // new code is the one returned.
        await("SMS code", () -> (m[0] = sms.matcher(printed.substring(from))).find());
        return m[0].group(1);
    }

    /** Drags the ruler by dx pixels, as a finger does. */
    private static void drag(View ruler, float dx) {
        // A down event at x 300 and an up event at 300 + dx, 100 ms later, with no move events
        // between them; a negative dx drags to the left.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
    }

    @Test
    public void splashWaitsUpToOneSecondThenOpensLoginWithoutPhone() {
        SplashActivity splash = open(SplashActivity.class, null);
        shadowOf(getMainLooper()).idle(); // the wait counts from onStart, by the wall clock
        // Right after start-up nothing has been launched and the splash is still open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // After 1000 ms of looper time, with no stored phone, the splash opens the login screen,
        // closes itself and has stored the token.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("111111", AppSettings.getToken());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void storedPhoneOpensHomeWithFourTabs() throws Exception {
        // A stored phone number counts as logged in, so the splash goes straight to Home.
        AppSettings.setUserPhoneNumber(PHONE);
        open(SplashActivity.class, null);
        HomeActivity home = follow(HomeActivity.class);
        System.out.println("[test] Home: " + texts(home.getWindow().getDecorView()));
        ViewGroup bar = home.findViewById(R.id.bottomBar);
        // Four entries in the bottom bar; entries 0, 1 and 3 are checked against the data, device
        // and user fragments.
        assertEquals(4, bar.getChildCount());
        DeviceDataFragment data = home.findFragment(DeviceDataFragment.class);
        DeviceFragment device = home.findFragment(DeviceFragment.class);
        UserFragment user = home.findFragment(UserFragment.class);
        // Home starts on the data tab, with the other two fragments hidden.
        assertTrue(!data.isHidden() && device.isHidden() && user.isHidden());
        bar.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(data.isHidden() && !device.isHidden() && user.isHidden());
        System.out.println("[test] device tab: " + texts(device.getView()));
        bar.getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(data.isHidden() && device.isHidden() && !user.isHidden());
        System.out.println("[test] user tab: " + texts(user.getView()));
        bar.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(!data.isHidden() && device.isHidden() && user.isHidden());
    }

    @Test
    public void firstLoginRunsProfileWizardThenScan() throws Exception {
        open(SplashActivity.class, null);
        LoginActivity login = follow(LoginActivity.class);
        String code = askCode(login, PHONE);
        // The same control that asked for the code shows the countdown, which must make it
        // unclickable with text ending in "s".
        TextView getCode = login.findViewById(R.id.tv_login_forget_psw); // sent: a 60 s countdown
        await("countdown", () -> !getCode.isClickable() && getCode.getText().toString().endsWith("s"));
        // 61 s of looper time passes the 60 s countdown, after which the control is clickable
        // again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isClickable());
        assertEquals(login.getString(R.string.obtain_auth_code), getCode.getText().toString());
        type(login, R.id.fl_login_password, code);
        click(login, R.id.btn_login);
        SetUserInfoActivity wizard = follow(SetUserInfoActivity.class);
        // Login closes itself once it has opened the wizard, and the phone is already stored at
        // that point.
        assertTrue(login.isFinishing());
        assertEquals(PHONE, AppSettings.getUserPhoneNumber());

        // Selecting female is what makes the stored gender 2 below.
        click(wizard, R.id.sex_female);
        System.out.println("[test] wizard: " + texts(wizard.getWindow().getDecorView()));
        click(wizard, R.id.tv_switch_unit);      // imperial: lb and inches
        // 150 px to the left adds 15 lb to the starting 132, so the ruler moves 10 px per pound;
        // the label then reads 147.
        drag(wizard.findViewById(R.id.ruler), -150); // 132 lb + 15
        assertEquals("147", ((TextView) wizard.findViewById(R.id.tv_userinfo_data)).getText().toString());
        click(wizard, R.id.btn_userinfo_next);
        // 42 px at about 8.3 px per inch adds 5 in to 63, giving the stored height of 68.
        drag(wizard.findViewById(R.id.ruler), -42);  // 63 in + 5 (8.3 px an inch)
        click(wizard, R.id.btn_userinfo_next);
        // 100 px to the right takes 10 years off 1990, giving 1980.
        drag(wizard.findViewById(R.id.ruler), 100);  // 1990 - 10
        assertEquals("1980", ((TextView) wizard.findViewById(R.id.tv_userinfo_data)).getText().toString());
        click(wizard, R.id.btn_userinfo_next);       // complete: the server, then AppSettings
        // The checks read AppSettings only after the scan screen opened, since the wizard saves to
        // the server before it writes locally.
        ScanBandActivity scan = follow(ScanBandActivity.class);
        assertEquals(2, AppSettings.getUserGendar());
        assertEquals(147, AppSettings.getUserWeight());
        assertEquals(68, AppSettings.getUserHeight());
        assertEquals(1980, AppSettings.getUserBirthYear());
        assertTrue(AppSettings.isSwitchImperialUnit());
        System.out.println("[test] scan: " + texts(scan.getWindow().getDecorView()));

        // the server keeps the profile: a second login is not a first one and brings it back
        AppSettings.setUserWeight(0);
        LoginActivity again = open(LoginActivity.class, null);
        type(again, R.id.fl_login_password, askCode(again, PHONE));
        click(again, R.id.btn_login);
        // A returning user goes to Home, not the wizard.
        follow(HomeActivity.class);
        assertEquals(147, AppSettings.getUserWeight());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void wrongCodeShowsServerMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        String code = askCode(login, "13800000009");
        // Picks a code different from the one sent: 111111, or 222222 when the server's code
        // happens to be 111111.
        type(login, R.id.fl_login_password, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.btn_login);
        await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the login screen stays open and no phone number is stored.
        assertFalse(login.isFinishing());
        assertEquals("", AppSettings.getUserPhoneNumber());
    }

    @Test
    public void shortNumberIsRefused() {
        LoginActivity login = open(LoginActivity.class, null);
        int printedBefore = printed.length();
        // Ten digits, one short of a phone number, so the app warns before asking the server for
        // anything.
        type(login, R.id.fl_login_number, "1380000000");
        click(login, R.id.tv_login_forget_psw);
        assertEquals(login.getString(R.string.phone_number_warn), ShadowToast.getTextOfLatestToast());
        // The refused request starts no countdown, so the control stays clickable.
        assertTrue(login.findViewById(R.id.tv_login_forget_psw).isClickable());
        // Clearing the toast first means the next warning can only come from the login attempt.
        ShadowToast.reset();
        type(login, R.id.fl_login_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.phone_number_warn), ShadowToast.getTextOfLatestToast());
        // Neither action reached the server, since no code was printed after printedBefore.
        assertFalse(printed.substring(printedBefore).contains("SMS code"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void bandIsFoundBoundConnectedAndRemoved() throws Exception {
        AppSettings.setUserPhoneNumber(PHONE);  // logged in; the wizard ends on this scan screen
        // The adapter must be on and the BLE feature present, or the scan screen will not search.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BandStandIn band = BandStandIn.second();
        // SKIP_TYPE is passed as the finish type, and with it the scan ends on Home once a band is
        // chosen.
        ScanBandActivity scan = open(ScanBandActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScanBandActivity.class).putExtra(ScanBandActivity.FINISH_TYPE, ScanBandActivity.SKIP_TYPE));
        RecyclerView list = scan.findViewById(R.id.rv_scan_devices);
        await("band in the list", () -> texts(list).contains(band.getName()));
        System.out.println("[test] scan: " + texts(scan.getWindow().getDecorView()));
        // The band is the first row in the list, and tapping it binds the band.
        list.getChildAt(0).performClick();
        HomeActivity home = follow(HomeActivity.class);
        assertEquals(band.getAddress(), AppSettings.getBoundMacAddr());

        // Home starts the connect service; under Robolectric the test runs what was started
        service = Robolectric.buildService(BluetoothConnectService.class, started(BluetoothConnectService.class));
        // Runs onCreate and then onStartCommand with start id 1, as the system would after
        // startService().
        service.create().startCommand(0, 1);
        // The wait ends only when both the band and the app's status helper report the link.
        await("connection", () -> band.isConnected() && BleStatusHelper.isConnected());
        ViewGroup bar = home.findViewById(R.id.bottomBar);
        System.out.println("[test] data tab: " + texts(home.findFragment(DeviceDataFragment.class).getView()));
        bar.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        DeviceFragment device = home.findFragment(DeviceFragment.class);
        TextView state = device.getView().findViewById(R.id.tv_device_connect_state);
        // The device tab's state label is updated from the connection, which can arrive after the
        // tab is shown.
        await("connected", () -> home.getString(R.string.ble_state_connected).equals(state.getText().toString()));
        System.out.println("[test] device tab: " + texts(device.getView()));

        click(home, R.id.tv_device_remove_band);
        // Removing the band asks for confirmation in a dialog; confirming clears the bound address
        // and shows the unbound area.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", AppSettings.getBoundMacAddr());
        assertEquals(View.VISIBLE, device.getView().findViewById(R.id.unbound_device_area).getVisibility());
        // The band sees the link drop after the removal.
        await("disconnection", () -> !band.isConnected());
    }
}
