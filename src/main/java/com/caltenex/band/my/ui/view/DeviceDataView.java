/*
 * Declares the connection-state enum and the fixed page positions for the device data screen, plus
 * one callback, skipUserDataParticulars. The six positions are distinct ints that run from 0 to 5
 * in declaration order.
 */
package com.caltenex.band.my.ui.view;

/**
 * 设备状态界面
 * <p>
 * - 蓝牙未开启时，界面提示开启蓝牙
 * - 蓝牙开启时，未绑定设备，界面提示绑定设备
 * - 绑定设备时，界面正常同步等动作
 *
 */
public interface DeviceDataView {
    enum BleConnectState {
        UNOPENED,       // 未打开蓝牙
        UNBOUND,        // 已开启蓝牙，但未绑定
        DISCONNECTED,   // 已经断开连接
        CONNECTING,     // 正在连接
        SYNCING,        // 正在同步
        LEISURE         // 闲置状态
    }

    int SPORT_FRAGMENT_POSITION = 0;
    int SLEEP_FRAGMENT_POSITION = 1;
    int RATE_FRAGMENT_POSITION = 2;
    int BLOOD_FRAGMENT_POSITION = 3;
    int DYNAMIC_RATE_FRAGMENT_POSITION = 4;
    int BLOOD_OXYGEN_FRAGMENT_POSITION = 5;

    void skipUserDataParticulars();
}
