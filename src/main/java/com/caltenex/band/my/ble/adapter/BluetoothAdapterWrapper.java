/*
 * Wraps a BluetoothAdapter that may be null, for example on a device without Bluetooth.
 * hasBluetoothAdapter and isBluetoothEnabled check for null, but getRemoteDevice and
 * getBondedDevices call the adapter directly, so callers must confirm that an adapter exists
 * before using them. getBondedDevices returns only the paired devices whose name exactly equals
 * one of seven band names taken from string resources.
 */
package com.caltenex.band.my.ble.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * desc   : BluetoothAdapter 的封装
 */
public class BluetoothAdapterWrapper {
    /**
     * Set once in the constructor and may be null; getBluetoothAdapter hands it out as it is.
     */
    private final BluetoothAdapter bluetoothAdapter;

    public BluetoothAdapterWrapper(@Nullable BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * 通过设备 MAC 地址获取蓝牙设备对象
     *
     * @param deviceAddress 蓝牙设备 MAC 地址
     * @return 蓝牙设备对象
     */
    public BluetoothDevice getRemoteDevice(String deviceAddress) {
        return bluetoothAdapter.getRemoteDevice(deviceAddress);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * 是否拥有 BluetoothAdapter 对象
     *
     * @return 是否拥有 BluetoothAdapter 对象
     */
    public boolean hasBluetoothAdapter() {
        return bluetoothAdapter != null;
    }

    /**
     * 蓝牙是否已开启
     *
     * @return 蓝牙是否已开启
     */
    public boolean isBluetoothEnabled() {
        // Returns false, rather than throwing, when there is no adapter.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 获取已配对的手环设备
     *
     * @return 蓝牙设备集合
     */
    public List<BluetoothDevice> getBondedDevices() {
        // A new list is built on every call, so callers may change it without touching the
        // system's bonded set.
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            String name = device.getName();
            // The match is exact and case-sensitive, and a device whose getName returns null
            // matches none of the seven names.
            if (TextUtils.equals(name, CrpApplication.getContext().getString(R.string.my_band2))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.xy_band))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.my_band_international))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.xy_band_international))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.ept_xyp_bp_band))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.ept_pm_bp_band))
                    || TextUtils.equals(name, CrpApplication.getContext().getString(R.string.cs_ept_pm_bp_band))) {
                bluetoothDevices.add(device);
            }
        }
        return bluetoothDevices;
    }
}
