/*
 * Drives the run feature end to end under Robolectric with a Chinese locale. Tests open the run
 * screen from HomeActivity, feed GPS fixes through the shadow LocationManager, press Start and
 * wait out the countdown. They then pause, continue and finish on RuningActivity and check
 * RunPathActivity, the history list and sharing. Fixes follow a fixed route built by point(), each
 * one advancing the main looper by the 4 s location interval, and CityGeocoder resolves them to a
 * city for the air-quality lookup. setUp empties the run-data directory before each test, and
 * tearDown destroys any band service and releases LocationHelper after it.
 */
package com.caltenex.band.my;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.caltenex.band.my.band.BandStandIn;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.achievement.RunRecordDaoImpl;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.RunActivity;
import com.caltenex.band.my.ui.activity.RunHistoryActivity;
import com.caltenex.band.my.ui.activity.RunPathActivity;
import com.caltenex.band.my.ui.activity.RuningActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.RunDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs as a user makes them: data tab -> prepare -> Start -> running -> pause/continue -> finish -> path; history; share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = RunJobsTest.CityGeocoder.class)
public class RunJobsTest {

    /** Geocoder for the location stand-in: fixes inside Shenzhen lie in 深圳市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Answers only for points within 0.3 degrees of latitude 22.6 and 0.5 degrees of longitude
         * 114.1. The route start 22.54, 113.95 lies 0.06 and 0.15 away and passes, while the 1,1
         * points of pauseMarkersSplitThePathIntoLines get an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (Math.abs(latitude - 22.6) > 0.3 || Math.abs(longitude - 114.1) > 0.5) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    /** The route: 12 fixes 50 m apart going north in Shenzhen; fix 5 is 45 m accurate (dropped); after fix 7 a pause. */
    private static final double LAT0 = 22.5400, LNG0 = 113.9500, STEP = 0.00045;

    private Application app;
    /**
     * Shadow of the location service: fix() pushes fixes through it and tests switch providers on
     * it.
     */
    private ShadowLocationManager gps;
    /**
     * Set only by connectBand; it stays null in tests without a band, which tearDown checks before
     * destroying it.
     */
    private ServiceController<BluetoothConnectService> bandService;

    @After
    public void tearDown() {
        if (bandService != null) {
            bandService.destroy();
        }
        // LocationHelper is reached through getInstance(), so it is released after each test
        // rather than carried into the next.
        LocationHelper.getInstance().release();
    }

    @Before
    public void setUp() {
        TestHost.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted here; aFailedFixLeavesGpsNotUsable denies them again.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setLocationEnabled(true);
        // Only the GPS provider is on, matching the GPS_PROVIDER fixes that fix() simulates.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppSettings.setUserPhoneNumber("13800000000");
        // Emptying the run-data directory keeps the zero-file check and the orphan-file check from
        // seeing files left by earlier tests.
        new File(GlobalVariable.RUN_DATA_PATH).mkdirs();
        for (File old : new File(GlobalVariable.RUN_DATA_PATH).listFiles()) {
            old.delete();
        }
    }

    @Test
    public void prepareShowsGpsStateAndPm25OfTheFixCity() {
        // The state reads disabled until a fix arrives. Fix 0 resolves to a city, which shows the
        // air panel and marks GPS usable.
        RunActivity run = openRunScreen();
        assertEquals(run.getString(R.string.gps_status_disabled), text(run, R.id.tv_run_gps_state));
        fix(0);
        await(() -> run.findViewById(R.id.ll_air_area).getVisibility() == View.VISIBLE);
        assertEquals("28 优", text(run, R.id.tv_run_air)); // 深圳 in stubs/server/data/weather.json
        assertEquals(run.getString(R.string.gps_status_usable), text(run, R.id.tv_run_gps_state));
        // Turning GPS off and broadcasting PROVIDERS_CHANGED switches the state to unopened.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        idle(10);
        assertEquals(run.getString(R.string.gps_status_unopened), text(run, R.id.tv_run_gps_state));
        ((ViewGroup) run.findViewById(R.id.tb_run_title)).getChildAt(2).performClick();
        // The third child of the title bar opens the history; startedIntent throws if
        // RunHistoryActivity was not started.
        startedIntent(RunHistoryActivity.class);
    }

    @Test
    public void aFailedFixLeavesGpsNotUsable() {
        // With both permissions denied no fix can arrive, so once the client has reported the
        // failure the state stays disabled.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        RunActivity run = openRunScreen();
        idle(1000); // the location client reports the missing permission
        assertEquals(run.getString(R.string.gps_status_disabled), text(run, R.id.tv_run_gps_state));
    }

    @Test
    public void recordRunWithPauseShowsDistancePaceAndStepsOnThePath() {
        // The band starts at 1000 steps and 40 kcal. The asserted step and calorie totals are the
        // growth over these readings while the run is not paused.
        BandStandIn band = connectBand(1000, 40);
        ActivityController<RuningActivity> running = startRun();
        RuningActivity a = running.get();
        // Fixes 0 to 7, 4 s apart; at fix 3 the band reports 1060 steps.
        for (int i = 0; i <= 7; i++) {
            fix(i);
            if (i == 3) {
                band.setSport(1060, 43, 41); // the band notifies its new count unasked
                band.sendSport();
            }
        }
        // Four 50 m steps, then one 100 m leg from fix 4 to fix 6, then 50 m more: 350 m, shown as
        // 0.35.
        assertEquals("0.35", text(a, R.id.tv_runing_distance)); // 0-1-2-3-4-6-7: fix 5 dropped
        // At 3 m/s a kilometre takes 333 s, shown as 5'33''.
        assertEquals("5'33''", text(a, R.id.tv_runing_speed));  // 3 m/s
        band.setSport(1090, 45, 62);
        holdToPause(a);                                           // reads 1090: +90 steps
        assertEquals("90", text(a, R.id.tv_runing_step));
        band.setSport(1100, 46, 69);                               // steps while paused: not counted
        click(a, R.id.tv_runing_continue);
        // Fixes 8 to 11 lie 0.0005 degrees east of the first part (see point()).
        for (int i = 8; i <= 11; i++) {
            fix(i);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // running, screen off: wake lock and alarm
        idle(10);
        // While running with the screen off, exactly one alarm is scheduled and the latest wake
        // lock is held.
        AlarmManager alarms = a.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        band.setSport(1150, 49, 104);
        holdToPause(a);
        // The count resumes from the 1100 read while paused, so 1150 adds 50 to the earlier 90,
        // giving 140.
        assertEquals("140", text(a, R.id.tv_runing_step));
        // Finishing starts RunPathActivity; destroying the running screen has to cancel the alarm
        // and let go of the wake lock.
        click(a, R.id.tv_runing_finish);
        Intent next = startedIntent(RunPathActivity.class);
        running.pause().stop().destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        RunPathActivity path = Robolectric.buildActivity(RunPathActivity.class, next).setup().get();
        idle(100);
        // The expected distance leaves out fix 5 and does not join fix 7 to fix 8 across the
        // pause.
        float metres = route(0, 1, 2, 3, 4, 6, 7) + route(8, 9, 10, 11);
        // The saved record is looked up by the id RunPathActivity received as a long extra.
        RunRecord record = new RunRecordDaoImpl().getRunRecordOfId((int) next.getLongExtra(RunPathActivity.RUN_DATA_ID, -1));
        assertEquals(metres, record.getDistance(), 0.01f);
        assertEquals(140, (int) record.getStep());
        assertEquals(String.format(Locale.US, "%.2f", metres / 1000), text(path, R.id.tv_runing_result_distance));
        // pace() repeats the screen's rule, so the check holds for whatever duration the record
        // took.
        assertEquals(pace(record.getConsuming(), metres), text(path, R.id.tv_runing_result_speed));
        assertEquals("140", text(path, R.id.tv_runing_result_step));
        // 5 kcal in the first part plus 3 in the second gives 8.0.
        assertEquals("8.0", text(path, R.id.tv_runing_result_calorie)); // kcal 40->45, 46->49
        LatLng zero = new LatLng(0, 0); // the file: accepted fixes, 0,0 at each pause
        // Thirteen rows: the eleven accepted fixes plus a 0,0 marker after each of the two pauses.
        assertEquals(java.util.Arrays.asList(point(0), point(1), point(2), point(3), point(4), point(6), point(7), zero,
                point(8), point(9), point(10), point(11), zero),
                RunDataUtils.getRunLocationLatlng(new File(GlobalVariable.RUN_DATA_PATH, record.getDate().toString())));
        // The markers split the path into two polylines; the start marker sits on fix 0 and the
        // end marker on fix 11.
        assertEquals(2, onMap(path, "polylines").size());
        assertEquals(point(0), marker(path, 0));
        assertEquals(point(11), marker(path, 1));
        // Prints the measured run to the test output for inspection.
        System.out.println("[run] " + metres + " m, " + record.getConsuming() + " s, pace "
                + text(path, R.id.tv_runing_result_speed) + ", steps " + record.getStep());
    }

    @Test
    public void aPausedRunStaysPausedWhenThePhoneIsUnlocked() {
        // Fixes that arrive after the pause and after the screen-off and unlock broadcasts must
        // leave the distance unchanged.
        RuningActivity a = startRun().get();
        for (int i = 0; i <= 2; i++) {
            fix(i);
        }
        holdToPause(a);
        String paused = text(a, R.id.tv_runing_distance);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(10);
        for (int i = 3; i <= 6; i++) {
            fix(i);
        }
        assertEquals(paused, text(a, R.id.tv_runing_distance));
    }

    @Test
    public void zeroMetreRunGoesBackToPrepareAndSavesNothing() {
        RunActivity run = openRunScreen();
        click(run, R.id.btn_run_start);                     // no fix yet: "GPS weak, continue?"
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // 4.1 s covers the 3 s countdown before RuningActivity is started.
        idle(4100);
        ActivityController<RuningActivity> running = Robolectric.buildActivity(RuningActivity.class,
                startedIntent(RuningActivity.class)).setup();
        fix(0);                                             // the first point opens the file
        fix(5);                                             // 45 m: dropped
        // Only fix 0 was accepted, so the run measures 0 m.
        holdToPause(running.get());
        click(running.get(), R.id.tv_runing_finish);
        // With 0 m, finishing returns to RunActivity instead of RunPathActivity; no record is
        // saved and the file the first point opened is gone, leaving the directory empty.
        startedIntent(RunActivity.class);
        running.pause().stop().destroy();
        assertTrue(new RunRecordDaoImpl().getAllRunRecord().isEmpty());
        assertEquals(0, new File(GlobalVariable.RUN_DATA_PATH).list().length);
    }

    @Test
    public void historyListsBothRunsCleansOrphansAndOpensOne() {
        // Two runs with fixes 0-3 and 0-4, that is 150 m and 200 m; idle(1000) advances the looper
        // after each finish before the next run starts.
        for (int n = 0; n < 2; n++) {
            ActivityController<RuningActivity> running = startRun();
            for (int i = 0; i < 4 + n; i++) {
                fix(i);
            }
            holdToPause(running.get());
            click(running.get(), R.id.tv_runing_finish);
            startedIntent(RunPathActivity.class);
            running.pause().stop().destroy();
            idle(1000);
        }
        // A record whose date has no run file, and a file named 12345 with no record: opening the
        // history removes both, leaving the two real runs.
        new RunRecordDaoImpl().addRunRecord(new RunRecord(null, 1L, 100f, 60, 2L, null, null)); // a row without a file
        RunDataUtils.creatRunDataFile("12345");                                // a file without a row
        RunHistoryActivity history = Robolectric.buildActivity(RunHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_run_data);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, new RunRecordDaoImpl().getAllRunRecord().size());
        assertFalse(new File(GlobalVariable.RUN_DATA_PATH, "12345").exists());
        // Item 0 is the five-fix run recorded second, so the newer run comes first: 200 m is shown
        // as 0.20 followed by the km unit.
        assertEquals(String.format(Locale.US, "%.2f公里", route(0, 1, 2, 3, 4) / 1000),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_run_distance)).getText().toString());
        // Item 1 is the first run; its fixes all come before its single pause marker, so they form
        // one polyline.
        shadowOf(list).performItemClick(1);
        RunPathActivity path = Robolectric.buildActivity(RunPathActivity.class, startedIntent(RunPathActivity.class)).setup().get();
        assertFalse(path.isFinishing());
        assertEquals(1, onMap(path, "polylines").size());
    }

    @Test
    public void shareHandsTheRunPictureToTheChooser() {
        // A package with this name is installed so the share code can find it; the SEND intent is
        // later checked to carry the same name.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // A stored run of 1234 m in 400 s, with two points and a closing 0,0 marker.
        long id = saveRun(System.currentTimeMillis(), 1234f, 400, "22.54,113.95", "22.55,113.95", "0,0");
        RunPathActivity path = openPath(id);
        click(path, R.id.iv_runing_result_share);
        // Share opens a list dialog, and item 0 picks the target whose package was installed
        // above.
        android.app.AlertDialog board = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);                     // WEIXIN
        // The picture goes out as a chooser around an ACTION_SEND of a PNG aimed at that package,
        // and its stream URI has to name a non-empty file.
        Intent chooser = shadowOf(path).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("com.tencent.mm", send.getPackage());
        File png = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.length() > 0);
    }

    @Test
    public void distanceAndPaceRulesOnThePathScreen() {
        // 5234 m in 1800 s: 5.234 km shows as 5.23, and 1800 / 5.23 = 344 s per km, shown as
        // 5'44''; 1800 s is 30 minutes.
        long id = saveRun(new java.util.GregorianCalendar(2024, 4, 6, 12, 5).getTimeInMillis(), 5234f, 1800, "22.54,113.95", "22.58,113.95", "0,0");
        RunPathActivity path = openPath(id);
        assertEquals("5.23", text(path, R.id.tv_runing_result_distance));
        assertEquals("5'44''", text(path, R.id.tv_runing_result_speed)); // 1800 s / 5.23 km
        assertEquals("30", text(path, R.id.tv_runing_result_minute));
        assertEquals("--", text(path, R.id.tv_runing_result_step));       // no band: no steps
        // Under zh-rCN the title uses the 下午 marker for afternoon times.
        assertEquals("05/06 下午12:05", text(path, R.id.tv_runing_result_title));
        assertEquals("5'33''", RunDataUtils.formatSpeed(3f));             // live pace from m/s
        // no record: the screen closes instead of failing
        RunPathActivity none = openPath(99);
        assertTrue(none.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE") // a comma decimal separator
    public void aCommaLocaleListsAndOpensTheRun() {
        // With the comma locale, the list row and the path screen still show 5'44'', the same pace
        // as under zh-rCN.
        long id = saveRun(System.currentTimeMillis(), 5234f, 1800, "22.54,113.95", "22.58,113.95", "0,0");
        ListView list = Robolectric.buildActivity(RunHistoryActivity.class).setup().get().findViewById(R.id.lv_run_data);
        assertEquals("5'44''", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_run_speed)).getText().toString());
        assertEquals("5'44''", text(openPath(id), R.id.tv_runing_result_speed));
    }

    @Test
    public void pauseMarkersSplitThePathIntoLines() {
        // A B pause C D pause: two lines A-B and C-D, start marker A, stop marker D
        long id = saveRun(System.currentTimeMillis(), 400f, 200, "1,1", "1,1.001", "0,0", "1.002,1", "1.003,1", "0,0");
        RunPathActivity path = openPath(id);
        List<PolylineOptions> lines = onMap(path, "polylines");
        // The first line holds just its two points, so the 0,0 rows themselves are not part of any
        // line.
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        assertEquals(new LatLng(1.003, 1), lines.get(1).getPoints().get(1));
        assertEquals(new LatLng(1, 1), marker(path, 0));
        assertEquals(new LatLng(1.003, 1), marker(path, 1));
    }

    /**
     * Opens HomeActivity, advances 500 ms, taps the run button and builds the RunActivity that tap
     * started.
     */
    private RunActivity openRunScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
        click(home, R.id.btn_run);
        return Robolectric.buildActivity(RunActivity.class, startedIntent(RunActivity.class)).setup().get();
    }

    /** Prepare with the first fix (GPS ready), Start, the 3 s countdown, the running screen. */
    private ActivityController<RuningActivity> startRun() {
        RunActivity run = openRunScreen();
        fix(0);
        click(run, R.id.btn_run_start);
        // Advancing 4.1 s lets the 3 s countdown finish and start RuningActivity.
        idle(4100);
        return Robolectric.buildActivity(RuningActivity.class, startedIntent(RuningActivity.class)).setup();
    }

    /**
     * Enables the default adapter, stores BandStandIn.second()'s address as the bound device,
     * starts the service and waits until isBluetoothConnected, then advances 3 s more. The band is
     * returned so tests can change its counts.
     */
    private BandStandIn connectBand(int steps, int calories) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = BandStandIn.second();
        band.setSport(steps, calories, 700);
        AppSettings.setBoundMacAddr(BandStandIn.SECOND_ADDRESS);
        bandService = Robolectric.buildService(BluetoothConnectService.class).create().startCommand(0, 1);
        await(BluetoothConnectService::isBluetoothConnected);
        idle(3000);
        return band;
    }

    /**
     * Fix i sits i * 0.00045 degrees north of LAT0, about 50 m per step; fixes 8 and later are
     * moved 0.0005 degrees east.
     */
    private static LatLng point(int i) {
        return new LatLng(LAT0 + i * STEP, i >= 8 ? LNG0 + 0.0005 : LNG0);
    }

    /** One GPS fix of the route, then the 4 s location interval. */
    private void fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(point(i).latitude);
        l.setLongitude(point(i).longitude);
        // Only fix 5 reports 45 m accuracy; every other fix reports 8 m.
        l.setAccuracy(i == 5 ? 45f : 8f);
        l.setSpeed(3f); // m/s
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        idle(4000);
    }

    /**
     * Sums Location.distanceBetween over consecutive listed fixes, so a gap in the list, such as 4
     * to 6, counts as one straight leg.
     */
    private static float route(int... points) {
        float sum = 0;
        for (int i = 1; i < points.length; i++) {
            float[] d = new float[1];
            Location.distanceBetween(point(points[i - 1]).latitude, point(points[i - 1]).longitude,
                    point(points[i]).latitude, point(points[i]).longitude, d);
            sum += d[0];
        }
        return sum;
    }

    /** RunPathActivity's pace rule: seconds over the two-decimal kilometres, as m'ss''. */
    private static String pace(int seconds, float metres) {
        // For 5234 m: 5.23 km, and 1800 / 5.23 = 344.2 truncated to 344, giving 5'44''; seconds
        // are not zero-padded.
        int s = (int) (seconds / Float.valueOf(String.format(Locale.US, "%.2f", metres / 1000)));
        return s / 60 + "'" + s % 60 + "''";
    }

    private RunPathActivity openPath(long id) {
        return Robolectric.buildActivity(RunPathActivity.class,
                new Intent(app, RunPathActivity.class).putExtra(RunPathActivity.RUN_DATA_ID, id)).setup().get();
    }

    /**
     * Writes each "lat,lng" string as a point into a file named after the date, then inserts a
     * record with that date, the distance, the seconds and the date plus the duration in ms, and
     * returns its id.
     */
    private long saveRun(long date, float metres, int seconds, String... points) {
        File file = RunDataUtils.creatRunDataFile(String.valueOf(date));
        for (String p : points) {
            String[] ll = p.split(",");
            RunDataUtils.writeLocationLatlng(file, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        }
        return new RunRecordDaoImpl().addRunRecord(new RunRecord(null, date, metres, seconds, date + seconds * 1000L, null, null));
    }

    /** Hold the pause button until the run pauses (100 steps of 10 ms), then let go. */
    private void holdToPause(RuningActivity a) {
        View pause = a.findViewById(R.id.rl_runing_pause);
        pause.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> a.findViewById(R.id.ll_runing_option).getVisibility() == View.VISIBLE);
        pause.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    private void await(java.util.function.BooleanSupplier done) {
        // Up to 600 rounds, each a 10 ms real sleep plus 10 ms of looper time; after them the
        // condition has to hold or the test fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms, running the tasks that fall due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next started activity of that class (others started on the way are passed over). */
    private Intent startedIntent(Class<? extends Activity> cls) {
        Intent intent;
        // Started activities are consumed in order, so an intent passed over here is gone for
        // later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static LatLng marker(Activity a, int i) {
        return ((MarkerOptions) onMap(a, "markers").get(i)).getPosition();
    }

    /** What the map stand-in keeps: "polylines" or "markers". */
    private static <T> List<T> onMap(Activity a, String what) {
        // Reads the named field, by reflection, from the object getMap() returns, as a list of
        // PolylineOptions or MarkerOptions.
        return ReflectionHelpers.getField(((MapView) a.findViewById(R.id.map)).getMap(), what);
    }

}
