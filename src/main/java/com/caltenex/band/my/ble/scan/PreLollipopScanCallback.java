/*
 * Adapts the pre-Lollipop LeScanCallback to BleScanCallback and owns the timeout timer. setScanner
 * must run before the timer fires or a cancel is made, because both call stopPreLollipopScan on
 * the scanner, which clears the scanning flag before the app is told.
 */
package com.caltenex.band.my.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.caltenex.band.my.ble.device.BleScanResult;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PreLollipopScanCallback implements BluetoothAdapter.LeScanCallback {

    private BleScanCallback callback;
    private Subscription timeoutSubscription;
    private BleScanner scanner;
    private long scanTimeoutMs;

    public PreLollipopScanCallback(BleScanCallback callback, long scanTimeoutMs) {
        this.scanTimeoutMs = scanTimeoutMs;
        this.callback = callback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results with a null device are dropped.
        if (device == null) {
            return;
        }
        BleScanResult scanResult = new BleScanResult(device, rssi, scanRecord);
        // Locking on this callback keeps onScanning calls from overlapping when results arrive on
        // different threads.
        synchronized (this) {
            callback.onScanning(scanResult);
        }
    }

    public void notifyScanStarted() {
        // A timeout of 0 or less starts no timer; any earlier timer is cancelled first, and the
        // timeout runs on the main thread.
        if (scanTimeoutMs > 0) {
            unsubscribe();
            timeoutSubscription = Observable.timer(scanTimeoutMs, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // Stops the scan before calling onScanTimeout, so the flag is already
                            // false when the app reacts.
                            scanner.stopPreLollipopScan(PreLollipopScanCallback.this);
                            callback.onScanTimeout();
                        }
                    });
        }
    }

    /**
     * Stops the scan and clears the flag before calling onScanCancel.
     */
    public void notifyScanCancel() {
        scanner.stopPreLollipopScan(PreLollipopScanCallback.this);
        callback.onScanCancel();
    }

    public void unsubscribe() {
        if (timeoutSubscription != null) {
            timeoutSubscription.unsubscribe();
        }
    }

    public PreLollipopScanCallback setScanner(BleScanner scanner) {
        this.scanner = scanner;
        return this;
    }

}
