/*
 * Resets the app's process-wide state before each test, in an order the steps depend on. It stops
 * a leftover connect service first, then closes the database before clearing the singletons, so
 * the database file can be deleted later in the method. Singleton instances and connection flags
 * are cleared or set to false by reflection, and the band simulator and the database file are
 * reset. Last, the server URL property is set again and RetrofitClient's statics are cleared, so
 * the next call builds a client pointed at the shared test server.
 */
package com.caltenex.band.my;

import android.os.SystemClock;

import com.caltenex.band.my.ble.device2.AppPreferences;
import com.caltenex.band.my.ble.device2.BleServiceManager;
import com.caltenex.band.my.ble.device2.FirmwareUpgradeManager;
import com.caltenex.band.my.ble.device2.SportSleepSyncManager;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.upgrade.FirmwareUpgrader;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.MusicKeyController;
import com.caltenex.band.my.ble.yc.sync.YcDataSyncManager;
import com.caltenex.band.my.broadcast.MessageReceiver;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.fragment.DeviceBloodPressureFragment;
import com.caltenex.band.my.utils.DialogUtils;
import com.yc.pedometer.sdk.YcBandSimulator;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app keeps singletons and flags in statics, which outlive Robolectric's per-test application
 * in one JVM. Each test class starts from here: a new app state, the phone's real date, and
 * RetrofitClient pointed at the one API server stand-in of the JVM.
 */
final class TestHost {

    private TestHost() {
    }

    static void freshApp() {
        // A service from an earlier test is destroyed before anything it uses is cleared.
        BluetoothConnectService left = BluetoothConnectService.getInstance();
        if (left != null) {
            left.onDestroy();
        }
        // Closing before clearing instance releases the file, so deleteDatabase below can remove
        // it.
        DatabaseManager db = ReflectionHelpers.getStaticField(DatabaseManager.class, "instance");
        if (db != null) {
            db.getMaster().getDatabase().close();
        }
        // Each class listed must have a static field named instance; the next getInstance() call
        // then builds a new object.
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, BleScanner.class, BleDataPusher.class,
                NotificationHelper.class, FirmwareUpgrader.class, MusicKeyController.class, LocationHelper.class,
                YcDataSyncManager.class, YcCommandQueue.class, SportSleepSyncManager.class, BleServiceManager.class,
                FirmwareUpgradeManager.class, AppPreferences.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // All four connection flags go back to false, the state of an app that has never bound the
        // service.
        for (String flag : new String[]{"bleServiceInstance", "bleServiceConnecting", "bleServiceConnected", "bleServiceDisconnected"}) {
            ReflectionHelpers.setStaticField(BleServiceManager.class, flag, false);
        }
        ReflectionHelpers.setStaticField(BluetoothConnectService.class, "service", null);
        ReflectionHelpers.setStaticField(BluetoothConnectService.class, "isBluetoothConnected", false);
        ReflectionHelpers.setStaticField(BluetoothConnectService.class, "isBluetoothConnecting", false);
        ReflectionHelpers.setStaticField(BleStatusHelper.class, "bluetoothAdapter", null);
        ReflectionHelpers.setStaticField(DialogUtils.class, "mCrpDialog", null);
        ReflectionHelpers.setStaticField(MessageReceiver.class, "lastCallState", 0);
        ReflectionHelpers.setStaticField(MessageReceiver.class, "harassChecker", null);
        // Cleared so a measurement flag left by an earlier test does not carry over.
        DeviceBloodPressureFragment.isMeasureBlood = false;
        // Butter Knife takes a click again only once the main loop ran; a test can end before that
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        YcBandSimulator.reset();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts near 1970
        // Removes the data of the earlier test, so each test begins with an empty database.
        RuntimeEnvironment.getApplication().deleteDatabase("caltenex-db");
        // The property is set before the Retrofit statics are cleared, so the next client that
        // gets built reads this URL.
        System.setProperty("band.server", TestServer.get().baseUrl());
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        ReflectionHelpers.setStaticField(RetrofitClient.class, "apiStores", null);
    }
}
