/*
 * Drives the app's server calls end to end through its real presenters and screens, against the
 * one test server of the JVM, with the locale set so those calls run. Standard output is copied
 * into a shared buffer so that codes() can read the SMS codes the server prints. askCode() and
 * logIn() feed those codes back into the app's own login flow. Every wait goes through await(),
 * which pumps the main looper while answers arrive over HTTP on other threads. TestHost.freshApp()
 * rebuilds the app statics and RetrofitClient before each test, while the server and the captured
 * output last for the whole class.
 */
package com.caltenex.band.my;

import android.content.Intent;

import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.model.bean.AppInfo;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.presenter.impl.FirmwareCheckPresenterImpl;
import com.caltenex.band.my.presenter.impl.ObtainDeviceDataPresenterImpl;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.server.ApiServerStandIn;
import com.caltenex.band.my.ui.activity.EnBandUpgradeHintActivity;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.LoginActivity;
import com.caltenex.band.my.ui.activity.ScanBandActivity;
import com.caltenex.band.my.ui.activity.SetUserInfoActivity;
import com.caltenex.band.my.ui.activity.UpgradeChooceActivity;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.utils.AppSettings;
import com.iangclifton.android.floatlabel.FloatLabel;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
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

/** The app's server jobs, run through its presenters and screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // cloud calls run only under LanguageUtils.isSimplified()
public class ServerJobsTest {

    /**
     * Runs before each test, so a test does not see the database, settings or Retrofit client that
     * an earlier one left behind.
     */
    @Before
    public void freshApp() {
        TestHost.freshApp();
    }

    /**
     * Grows for the whole class and is never cleared, so codes() sees every SMS code printed since
     * startServer(); callers compare counts taken before and after to find the new code.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so the tee can still print to it and restoreOut() can put it
     * back.
     */
    private static PrintStream console;

    /**
     * Installs the tee before fetching the server, so every code the server prints from then on
     * lands in printed as well as on the console.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        console = System.out;
        // Each write goes to both the console and the buffer; overriding the array form as well
        // passes a whole array in one call rather than byte by byte, and the autoflush flag keeps
        // the console current.
        System.setOut(new PrintStream(new OutputStream() { // the server prints the SMS codes
            @Override public void write(int b) { console.write(b); printed.write(b); }
            @Override public void write(byte[] b, int off, int len) { console.write(b, off, len); printed.write(b, off, len); }
        }, true));
        TestServer.get();
        // RetrofitClient keeps its client statically; drop one an earlier class in this JVM made
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
    }

    @AfterClass
    public static void restoreOut() { System.setOut(console); }

    /**
     * Polls against a real-time deadline of 30 s; each round advances the main looper 50 ms and
     * sleeps 20 ms, so HTTP threads get time to post their answers. On timeout, the failure
     * message carries the latest toast so the app's own message shows in the report.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000; // real time: the machine may be busy
        do { // at least one turn: Butter Knife takes clicks again only after the main loop ran
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("no " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", done.getAsBoolean());
    }

    /**
     * Rescans all captured output on every call and returns this phone's codes in print order; the
     * phone is part of the pattern, so codes printed for other numbers are ignored.
     */
    private static List<String> codes(String phone) {
        List<String> codes = new ArrayList<>();
        Matcher m = Pattern.compile("\\[server] SMS code for " + phone + ": (\\d+)").matcher(printed.toString());
        while (m.find()) {
            codes.add(m.group(1));
        }
        return codes;
    }

    /** Names of the screens started since the last call. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static void type(LoginActivity screen, int field, String text) {
        ((FloatLabel) screen.findViewById(field)).getEditText().setText(text);
    }

    /** On the login screen: asks for a code as the app does and returns the one the server printed. */
    private static String askCode(LoginActivity screen, String phone) throws InterruptedException {
        // The index the new code will get: with two codes already printed for this phone, before
        // is 2 and the method returns codes(phone).get(2), the code this click produced.
        int before = codes(phone).size();
        type(screen, R.id.fl_login_number, phone);
        screen.findViewById(R.id.tv_login_forget_psw).performClick();
        await("SMS code", () -> codes(phone).size() > before);
        return codes(phone).get(before);
    }

    /** Logs in with the code the server printed; returns the screens opened. */
    private static List<String> logIn(String phone) throws InterruptedException {
        // Builds a fresh login screen on each call, so repeated logins in one test do not share
        // screen state; the returned list also holds any screen started earlier in the test and
        // not yet read by started().
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.fl_login_password, askCode(screen, phone));
        screen.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only once the code was accepted and the app moved on to its
        // next screen.
        await("login", screen::isFinishing);
        return started();
    }

    @Test
    public void signIn() throws Exception {
        String phone = "13800000010";
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = askCode(screen, phone);
        console.println("[test] code printed for " + phone + ": " + code);
        // Chooses a code that cannot match: 999999, or 999998 when the server's own code happens
        // to be 999999.
        type(screen, R.id.fl_login_password, code.equals("999999") ? "999998" : "999999");
        screen.findViewById(R.id.btn_login).performClick();
        // The configured zh-rCN locale decides the language of the refusal text waited for here.
        await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the login screen open.
        assertFalse(screen.isFinishing());

        // The first accepted login for a number opens the profile wizard, and the phone number is
        // stored in AppSettings.
        assertTrue(logIn(phone).contains(SetUserInfoActivity.class.getName())); // new user
        assertEquals(phone, AppSettings.getUserPhoneNumber());
        // A second login with the same number goes to Home and skips the wizard, which shows that
        // the server remembers the number.
        List<String> second = logIn(phone);
        assertTrue(second.contains(HomeActivity.class.getName()));
        assertFalse(second.contains(SetUserInfoActivity.class.getName()));
    }

    @Test
    public void profileIsStoredAndReturnedAtLogin() throws Exception {
        String phone = "13800000001";
        assertTrue(logIn(phone).contains(SetUserInfoActivity.class.getName()));
        SetUserInfoActivity setup = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
        // These values (gender 2, born 1990, 168, 55) are what the server must return at the next
        // login.
        setup.getUserInfo().setGendar(2);
        setup.getUserInfo().setBirthday(1990);
        setup.getUserInfo().setHeight(168);
        setup.getUserInfo().setWeight(55);
        setup.setUserInfoComplete(); // UpdateUserInfoPresenterImpl: member/modify
        await("profile saved", setup::isFinishing);
        // Saving the profile moves the user on to the band scan screen.
        assertTrue(started().contains(ScanBandActivity.class.getName()));

        // Overwrites the local profile with other values, so the checks after the next login pass
        // only if the login restored the server's copy (weight 80 must come back as 55).
        AppSettings.setUserGendar(1);
        AppSettings.setUserBirthYear(2000);
        AppSettings.setUserHeight(180);
        AppSettings.setUserWeight(80);
        assertTrue(logIn(phone).contains(HomeActivity.class.getName()));
        assertEquals(2, AppSettings.getUserGendar());
        assertEquals(1990, AppSettings.getUserBirthYear());
        assertEquals(168, AppSettings.getUserHeight());
        assertEquals(55, AppSettings.getUserWeight());
    }

    @Test
    public void uploadedStepsComeBackFromLastMonth() throws Exception {
        AppSettings.setUserPhoneNumber("13800000002"); // as the login stores it
        AppSettings.setToken("111111");                // as SplashActivity stores it
        CrpBaseActivity host = Robolectric.buildActivity(CrpBaseActivity.class).setup().get();
        // Uploads a record dated today with 6543 steps, 4321 distance and 210 calories; the await
        // below treats a non-zero last upload time as the upload being finished.
        new DeviceDataUploadPresenterImpl(host).uploadStep(new SportRecord(null, new Date(), 6543, 4321, 210, false));
        await("upload", () -> AppSettings.getLastUploadStepTime() > 0);

        SportRecordDaoImpl sports = new SportRecordDaoImpl();
        // Today's record is still absent locally after the upload, so the record found after the
        // sync can only have come from the server.
        assertNull(sports.getSportRecordOfDate(new Date()));
        new ObtainDeviceDataPresenterImpl(host).getDeviceLastMonthData(AppSettings.getToken());
        await("synced record", () -> sports.getSportRecordOfDate(new Date()) != null);
        // The uploaded 4321 comes back as 4300: the distance travels in kilometres with one
        // decimal, 4.3, so the last 21 are lost.
        SportRecord back = sports.getSportRecordOfDate(new Date());
        assertEquals(6543, back.getSteps());
        assertEquals(4300, back.getDistance()); // sent as "4.3" km
        assertEquals(210, back.getCalory());
    }

    @Test
    public void versionsComeFromTheDataFiles() throws Exception {
        // LoginActivity runs AppUpgradePresenterImpl.checkNetVersion() when created
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The array lets the lambda keep the first started activity it reads, whatever it is; the
        // assertion below then requires that activity to be the upgrade offer.
        Intent[] upgrade = new Intent[1];
        await("upgrade screen", () -> upgrade[0] != null || (upgrade[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(UpgradeChooceActivity.class.getName(), upgrade[0].getComponent().getClassName());
        // The offered version travels as the serializable extra "versionInfo".
        AppInfo app = (AppInfo) upgrade[0].getSerializableExtra("versionInfo");
        assertEquals("2", app.getVersion());
        assertTrue(app.getUrl(), app.getUrl().endsWith("/files/band-app.apk"));

        EnBandUpgradeHintActivity hint = Robolectric.buildActivity(EnBandUpgradeHintActivity.class).setup().get();
        // The hint screen is both the host and the view; its band reports the same version the
        // server offers, so the presenter answers with currentLatestVersion().
        new FirmwareCheckPresenterImpl(hint, hint).checkFirmwareVersion("CT-NF01-V1.5.2", 0);
        await("latest-version answer", hint::isFinishing); // 300012 -> currentLatestVersion()
        assertEquals(hint.getString(R.string.firmware_latest_version), ShadowToast.getTextOfLatestToast());

        // This view records only newFirmwareVersionInfo; for a band on 1.4.9 that is where the
        // newer 1.5.2 answer arrives.
        FirmwareVersionInfo[] newer = new FirmwareVersionInfo[1];
        new FirmwareCheckPresenterImpl(host(), new FirmwareUpgradeView() {
            @Override public void newFirmwareVersionInfo(FirmwareVersionInfo info) { newer[0] = info; }
            @Override public void currentLatestVersion() { }
            @Override public void onDownloadSuccess(String path) { }
            @Override public void onDownloadFailure() { }
        }).checkFirmwareVersion("CT-NF01-V1.4.9", 0);
        await("newer firmware", () -> newer[0] != null);
        assertEquals("CT-NF01-V1.5.2", newer[0].getVersion());
        assertTrue(newer[0].getUrl(), newer[0].getUrl().endsWith("/files/band-firmware.bin"));
        // 32 characters is the length of an MD5 digest written in hex.
        assertEquals(32, newer[0].getMd5().length());
    }

    /**
     * Builds a fresh hint screen whose only job is to serve as the CrpBaseActivity the presenter
     * needs.
     */
    private static CrpBaseActivity host() {
        return Robolectric.buildActivity(EnBandUpgradeHintActivity.class).setup().get();
    }
}
