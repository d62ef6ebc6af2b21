package com.caltenex.band.my.ble.scan;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.adapter.BluetoothAdapterWrapper;
import com.caltenex.band.my.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 包装 BluetoothAdapter 扫描 BLE 设备的方法
 */
public class BleScanner {

    /**
     * 搜索超时
     */
    public static final long SCAN_TIMEOUT_MS = 20 * 1000;

    /**
     * A process-wide singleton built from the application context. Its lazy creation is
     * unsynchronized, so the first call should come from a single thread.
     */
    private static BleScanner instance;
    private BluetoothAdapterWrapper adapterWrapper;
    private boolean scanning = false;

    private PreLollipopScanCallback preLollipopCallback;

    private BluetoothLeScanner leScanner;
    private LollipopScanCallback lollipopCallback;

    /**
     * 单例
     */
    private BleScanner(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null on hardware without Bluetooth, and the wrapper keeps it that way.
        adapterWrapper = new BluetoothAdapterWrapper(bluetoothManager.getAdapter());
    }

    public static BleScanner newInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 开始扫描
     */
    public boolean startScan(BleScanCallback callback, long scanTimeoutMs) {
        // Lollipop and later use BluetoothLeScanner with service filters. Older versions use
        // startLeScan without filters, so every advertiser is reported. Each call creates a fresh
        // callback. The scanning flag only records whether the start succeeded.
        boolean isStarted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lollipopCallback = new LollipopScanCallback(callback, scanTimeoutMs);
            isStarted = startLollipopScan(lollipopCallback);
        } else {
            preLollipopCallback = new PreLollipopScanCallback(callback, scanTimeoutMs);
            isStarted = startPreLollipopScan(preLollipopCallback);
        }
        scanning = isStarted;
        return isStarted;
    }

    public void cancelScan() {
        // Both callbacks are checked because either may be set. A callback is stopped only while a
        // scan is marked as running.
        if (preLollipopCallback != null && scanning) {
            preLollipopCallback.notifyScanCancel();
        }
        if (lollipopCallback != null && scanning) {
            lollipopCallback.notifyScanCancel();
        }
    }

    private boolean startPreLollipopScan(final PreLollipopScanCallback callback) {
        // The timer is armed before scanning. If the start fails it is cancelled, so no timeout
        // follows a failed start.
        callback.setBleBluetooth(this).notifyScanStarted();
        boolean isStarted = adapterWrapper.getBluetoothAdapter().startLeScan(callback);
        if (!isStarted) {
            callback.unsubscribe();
        }
        return isStarted;
    }

    protected void stopPreLollipopScan(PreLollipopScanCallback callback) {
        callback.unsubscribe();
        adapterWrapper.getBluetoothAdapter().stopLeScan(callback);
        scanning = false;
    }

    private boolean startLollipopScan(LollipopScanCallback callback) {
        callback.setBleBluetooth(this).notifyScanStarted();

        // getBluetoothLeScanner returns null while Bluetooth is off, and the start then reports
        // false.
        leScanner = adapterWrapper.getBluetoothAdapter().getBluetoothLeScanner();
        if (leScanner == null) {
            return false;
        }
        // Low-latency mode trades power for the fastest discovery.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        List<ScanFilter> filters = buildScanFilters();
        leScanner.startScan(filters, scanSettings, callback);
        return true;
    }

    protected void stopLollipopScan(LollipopScanCallback callback) {
        if (leScanner == null) {
            return;
        }
        callback.unsubscribe();
        // stopScan on an adapter that is switched off raises an exception, so it is called only
        // while Bluetooth is enabled.
        if (isBluetoothEnable()) {
            leScanner.stopScan(callback);
        }
        scanning = false;
    }

    /**
     * A result passes if it advertises any one of these four service UUIDs.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(GlobalVariable.WCHAT_SERVICE_UUID))
                .build();
        filters.add(filter);
        filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(GlobalVariable.TT_SERVICE_UUID))
                .build();
        filters.add(filter);
        filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(GlobalVariable.SECOND_SERVICE_UUID))
                .build();
        filters.add(filter);
        filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(GlobalVariable.DFU_SERVICE_UUID))
                .build();
        filters.add(filter);
        return filters;
    }

    /**
     * Checks the system feature flag only, not whether an adapter exists or is enabled.
     */
    public boolean isSupportBLE() {
        return CrpApplication.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnable() {
        return adapterWrapper.isBluetoothEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    public BluetoothAdapterWrapper getBluetoothAdapter() {
        return adapterWrapper;
    }
}
