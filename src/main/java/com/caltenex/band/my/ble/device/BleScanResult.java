package com.caltenex.band.my.ble.device;

import android.bluetooth.BluetoothDevice;

/**
 * desc   : 扫描到的 BLE 设备
 * <p>
 * Natural order is by signal strength, strongest first.
 */
public class BleScanResult implements Comparable<BleScanResult> {

    private BluetoothDevice device;
    private int rssi;
    /**
     * Raw advertising record; null for bonded devices added without a scan.
     */
    private byte[] scanRecord;

    public BleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public int compareTo(BleScanResult another) {
        return Integer.compare(another.rssi, rssi);
    }
}
