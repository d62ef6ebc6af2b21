/*
 * Turns each platform ScanResult into a BleScanResult and passes it to onScanning. Timeout, cancel
 * and failure all stop the scan through BleScanner.stopLollipopScan before telling the app, so the
 * scanning flag is already false when the app's callback runs.
 */
package com.caltenex.band.my.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.caltenex.band.my.ble.device.BleScanResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Adapts ScanCallback to BleScanCallback and owns the timeout timer. setScanner must run
 * before the timer fires or a cancel is made, since both call back into the scanner.
 */
public class LollipopScanCallback extends ScanCallback {

    private BleScanCallback callback;
    private Subscription timeoutSubscription;
    private BleScanner scanner;
    private long scanTimeoutMs;

    public LollipopScanCallback(BleScanCallback scanCallback, long scanTimeoutMs) {
        this.callback = scanCallback;
        this.scanTimeoutMs = scanTimeoutMs;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        handleScanResult(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        // Each batched result is passed on separately, in list order.
        for (ScanResult result : results) {
            handleScanResult(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // Stops the scan first, which clears the timer and the flag, and then reports the error
        // code.
        scanner.stopLollipopScan(LollipopScanCallback.this);
        callback.onScanFailed(errorCode);
    }

    private void handleScanResult(ScanResult result) {
        if (result == null) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        // Passes on the raw advertisement bytes with the RSSI so the receiver can parse them.
        byte[] scanRecord = result.getScanRecord().getBytes();
        BleScanResult scanResult = new BleScanResult(device, result.getRssi(), scanRecord);
        // Locking on this callback keeps onScanning calls from overlapping when results arrive on
        // different threads.
        synchronized (this) {
            callback.onScanning(scanResult);
        }
    }

    public void notifyScanStarted() {
        // A timeout of 0 or less starts no timer, so the scan runs until it is cancelled or fails.
        if (scanTimeoutMs > 0) {
            // Cancels any earlier timer so that only one timeout is pending per callback.
            unsubscribe();
            timeoutSubscription = Observable.timer(scanTimeoutMs, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            scanner.stopLollipopScan(LollipopScanCallback.this);
                            callback.onScanTimeout();
                        }
                    });
        }
    }

    public void notifyScanCancel() {
        scanner.stopLollipopScan(LollipopScanCallback.this);
        callback.onScanCancel();
    }

    /**
     * Can be called more than once; unsubscribing an already-ended subscription has no effect.
     */
    public void unsubscribe() {
        if (timeoutSubscription != null) {
            timeoutSubscription.unsubscribe();
        }
    }

    /**
     * Returns this so that startLollipopScan can chain notifyScanStarted.
     */
    public LollipopScanCallback setScanner(BleScanner scanner) {
        this.scanner = scanner;
        return this;
    }

}
