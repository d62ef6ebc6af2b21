/*
 * Provides one BleScanner per process for BLE scanning and connection helpers. startScan picks the
 * scan API by SDK level and builds an adapter callback that owns the timeout timer. It links that
 * callback back to the scanner through setScanner and records success in the scanning flag, which
 * the stop methods clear. scanDevice and scanLeDevice serve a connection service with callbacks
 * the caller supplies, and they leave that flag alone. Hidden platform methods for GATT cache
 * refresh and bond removal are called through reflection, and the isDfu and isJustBound flags are
 * held for other components to set and read.
 */
package com.caltenex.band.my.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.adapter.BluetoothAdapterWrapper;
import com.caltenex.band.my.dfu.DfuService;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.LogUtils;

import java.lang.reflect.Method;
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
     * Created on the first newInstance call; the context passed to any later call is ignored.
     */
    private static BleScanner instance;
    private BluetoothAdapterWrapper adapterWrapper;
    /**
     * Set to true only when startScan succeeds and set back to false by both stop methods;
     * cancelScan does nothing while it is false.
     */
    private boolean scanning = false;

    /**
     * Holds the callback from the most recent startScan on the pre-Lollipop path; cancelScan stops
     * the scan through it.
     */
    private PreLollipopScanCallback preLollipopCallback;

    /**
     * Assigned on each Lollipop start and used by stopLollipopScan; it stays null if the adapter
     * had no scanner.
     */
    private BluetoothLeScanner leScanner;
    /**
     * Holds the callback from the most recent startScan on the Lollipop path; cancelScan stops the
     * scan through it.
     */
    private LollipopScanCallback lollipopCallback;

    private Context context;
    private BluetoothManager bluetoothManager;
    /**
     * 已向手环发送进入 DFU 模式命令
     */
    private boolean isDfu = false;
    /**
     * 刚绑定的设备，连接服务直接连接而不扫描
     */
    private boolean isJustBound = false;

    /**
     * 单例
     */
    private BleScanner(Context context) {
        // newInstance passes the application context, so this long-lived singleton does not hold
        // on to an activity.
        this.context = context;
        bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter may return null. Methods that call getBluetoothAdapter() and use the result
        // directly then throw NullPointerException.
        adapterWrapper = new BluetoothAdapterWrapper(bluetoothManager.getAdapter());
    }

    public static BleScanner newInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The same singleton as newInstance, under the name the connection service uses.
     */
    public static BleScanner getInstance(Context context) {
        return newInstance(context);
    }

    /**
     * 开始扫描
     */
    public boolean startScan(BleScanCallback callback, long scanTimeoutMs) {
        boolean isStarted;
        // API 21 and above use BluetoothLeScanner with service filters; older versions use the
        // adapter's startLeScan without filters.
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
        // Each check guards its own path; cancelling stops the scan, clears the flag, and then
        // calls onScanCancel.
        if (preLollipopCallback != null && scanning) {
            preLollipopCallback.notifyScanCancel();
        }
        if (lollipopCallback != null && scanning) {
            lollipopCallback.notifyScanCancel();
        }
    }

    private boolean startPreLollipopScan(final PreLollipopScanCallback callback) {
        // The timer starts before the scan, so it must be cancelled if the start fails, or a
        // timeout would fire for a scan that never ran.
        callback.setScanner(this).notifyScanStarted();
        boolean isStarted = adapterWrapper.getBluetoothAdapter().startLeScan(callback);
        if (!isStarted) {
            callback.unsubscribe();
        }
        return isStarted;
    }

    protected void stopPreLollipopScan(PreLollipopScanCallback callback) {
        // The timer is cancelled first so it cannot fire after the stop and report a timeout.
        callback.unsubscribe();
        adapterWrapper.getBluetoothAdapter().stopLeScan(callback);
        scanning = false;
    }

    private boolean startLollipopScan(LollipopScanCallback callback) {
        callback.setScanner(this).notifyScanStarted();

        // getBluetoothLeScanner returns null while Bluetooth is off, and the start then reports
        // false with the timer cancelled.
        leScanner = adapterWrapper.getBluetoothAdapter().getBluetoothLeScanner();
        if (leScanner == null) {
            callback.unsubscribe();
            return false;
        }
        // Low-latency mode scans most often, giving the quickest results at the highest power
        // cost.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // The platform reports a device that matches any one of these service-UUID filters.
        List<ScanFilter> filters = buildScanFilters();
        leScanner.startScan(filters, scanSettings, callback);
        return true;
    }

    protected void stopLollipopScan(LollipopScanCallback callback) {
        // With no scanner this returns without clearing the scanning flag or cancelling the timer.
        if (leScanner == null) {
            return;
        }
        callback.unsubscribe();
        // The stop call is skipped while Bluetooth is off, but the flag is still cleared.
        if (isBluetoothEnable()) {
            leScanner.stopScan(callback);
        }
        scanning = false;
    }

    private List<ScanFilter> buildScanFilters() {
        // Four filters, one for each service UUID in GlobalVariable, including the DFU service, so
        // bands in DFU mode are also found.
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

    public BluetoothAdapter getBluetoothAdapter() {
        return adapterWrapper.getBluetoothAdapter();
    }

    /**
     * 连接服务扫描已绑定的手环（Lollipop 及以上）。Uses the same service filters as startScan but
     * leaves the scanning flag of the bind screen alone.
     *
     * @return false when no LE scanner is available (Bluetooth off)
     */
    public boolean scanDevice(boolean enable, ScanCallback callback) {
        // A fresh scanner is fetched on every call, so a stop uses the scanner that exists now,
        // not the one used at start.
        BluetoothLeScanner scanner = adapterWrapper.getBluetoothAdapter().getBluetoothLeScanner();
        if (scanner == null || callback == null) {
            return false;
        }
        // With enable false and Bluetooth off, nothing is stopped, yet the method returns true.
        if (enable) {
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanner.startScan(buildScanFilters(), scanSettings, callback);
        } else if (isBluetoothEnable()) {
            scanner.stopScan(callback);
        }
        return true;
    }

    /**
     * 连接服务扫描已绑定的手环（Lollipop 以下）
     */
    public boolean scanLeDevice(boolean enable, BluetoothAdapter.LeScanCallback callback) {
        if (callback == null) {
            return false;
        }
        if (enable) {
            // Start returns the platform's result; stop always returns true once a callback is
            // given.
            return adapterWrapper.getBluetoothAdapter().startLeScan(callback);
        }
        adapterWrapper.getBluetoothAdapter().stopLeScan(callback);
        return true;
    }

    /**
     * 扫描结果是否为已绑定的手环（按 MAC 地址）
     */
    public boolean matchDevice(BluetoothDevice device) {
        // Compares the address with the bound MAC address stored in AppSettings; a null device
        // gives false.
        return device != null && TextUtils.equals(device.getAddress(), AppSettings.getBoundMacAddr());
    }

    public BluetoothGatt connectToDevice(BluetoothDevice device, BluetoothGattCallback callback) {
        // API 23 and above asks for the LE transport explicitly. With autoConnect false, this is a
        // direct connection attempt, not a background wait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(context, false, callback);
    }

    /**
     * 清除系统缓存的 GATT 服务（隐藏方法 BluetoothGatt.refresh）
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            // Any exception, including a missing method or a null result failing to unbox, is
            // logged and the method returns false.
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            LogUtils.e("refresh device cache: " + e.toString());
        }
        return false;
    }

    /**
     * 已配对设备中 MAC 地址相同的设备
     */
    public BluetoothDevice getBoundDeviceForMacAddr(String macAddr) {
        // Searches every paired device, not only those with band names; returns null when no
        // address matches.
        for (BluetoothDevice device : adapterWrapper.getBluetoothAdapter().getBondedDevices()) {
            if (TextUtils.equals(device.getAddress(), macAddr)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 已绑定的手环若已由系统连接，返回该设备，否则返回 null
     */
    public BluetoothDevice getConnectedBoundDevice() {
        String boundMacAddr = AppSettings.getBoundMacAddr();
        // Lists devices that the system reports as connected over the GATT profile.
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : devices) {
            if (TextUtils.equals(device.getAddress(), boundMacAddr)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Whether a scan can be started or stopped: Bluetooth is on. Stopping a scan while it is off
     * raises an exception.
     */
    public boolean getScanStatus() {
        return isBluetoothEnable();
    }

    /**
     * 解除系统中所有手环的配对（隐藏方法 BluetoothDevice.removeBond）
     */
    public void removeBond() {
        // Does nothing while Bluetooth is off, because getBondedDevices would not reflect the
        // paired devices then.
        if (!adapterWrapper.isBluetoothEnabled()) {
            return;
        }
        // Only paired devices that carry one of the band names are unpaired; a failure on one
        // device is logged and the loop moves on to the next.
        for (BluetoothDevice device : adapterWrapper.getBondedDevices()) {
            try {
                Method removeBond = device.getClass().getMethod("removeBond");
                removeBond.invoke(device);
            } catch (Exception e) {
                LogUtils.e("remove bond: " + e.toString());
            }
        }
    }

    /**
     * Set by other components after they send the command that puts the band into DFU mode; this
     * class only stores it.
     */
    public boolean isDfu() {
        return isDfu;
    }

    public void setDfu(boolean dfu) {
        isDfu = dfu;
    }

    /**
     * Nordic DFU 正在升级
     */
    public boolean isDfuing() {
        // Reports whether DfuService is running, independent of the isDfu flag.
        return DfuService.isRunning();
    }

    public boolean isJustBound() {
        return isJustBound;
    }

    public void setJustBound(boolean justBound) {
        isJustBound = justBound;
    }
}
