package com.caltenex.band.my.utils;

import android.content.Context;

import com.caltenex.band.my.app.CrpApplication;

import java.io.File;
import java.util.UUID;

/**
 * 全局常量：手环 GATT 服务与特征 UUID、手环数据包标识、文件目录。
 * <p>
 * GATT layout of the bands the own stack (BluetoothConnectService) talks to:
 * <ul>
 * <li>SECOND service (protocol 2002): SECOND_SPORT read + notify, SECOND_WRITE write with
 * response, SECOND_NOTIFY notify, FIRMWARE_UPGRADE write without response.</li>
 * <li>WCHAT service (protocol 2001, the WeChat 0xFEE7 service): WCHAT_WRITE (0xFEC7),
 * WCHAT_INDICATE (0xFEC8), WCHAT_CURRENT_PEDOMETER (0xFEA1, read).</li>
 * <li>Standard services: device information (software revision string), battery level, heart
 * rate measurement, each with the standard client characteristic configuration descriptor.</li>
 * </ul>
 */
public class GlobalVariable {

    private GlobalVariable() {
    }

    /**
     * 2002 协议服务及特征
     */
    public static final UUID SECOND_SERVICE_UUID = UUID.fromString("0d3a0001-6e2b-4c1f-9a7e-2b5c8d4f1e60");
    public static final UUID SECOND_SPORT_UUID = UUID.fromString("0d3a0002-6e2b-4c1f-9a7e-2b5c8d4f1e60");
    public static final UUID SECOND_WRITE_UUID = UUID.fromString("0d3a0003-6e2b-4c1f-9a7e-2b5c8d4f1e60");
    public static final UUID SECOND_NOTIFY_UUID = UUID.fromString("0d3a0004-6e2b-4c1f-9a7e-2b5c8d4f1e60");
    public static final UUID FIRMWARE_UPGRADE_UUID = UUID.fromString("0d3a0005-6e2b-4c1f-9a7e-2b5c8d4f1e60");

    /**
     * 2001 协议（微信服务）及特征
     */
    public static final UUID WCHAT_SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WCHAT_WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID WCHAT_INDICATE_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID WCHAT_CURRENT_PEDOMETER_UUID = UUID.fromString("0000fea1-0000-1000-8000-00805f9b34fb");

    /**
     * YC 手环服务（仅用于扫描过滤）
     */
    public static final UUID TT_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * 固件升级模式（Nordic DFU）服务
     */
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");

    /**
     * 设备信息服务及软件版本
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_VERSION_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * 电量服务及电量
     */
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * 心率服务及心率测量
     */
    public static final UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HEART_RATE_MEASURE_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 2001 协议数据包（SendDataRequest.data）的前两个字节
     */
    public static final byte[] BAND_MAGIC_NUMBER = {(byte) 0xFE, (byte) 0xCF};

    /**
     * 文件目录：应用的外部文件目录（不可用时为内部文件目录）下
     */
    private static final String ROOT_PATH = getRootPath();
    public static final String APK_UPGRADE_PATH = ROOT_PATH + File.separator + "apk";
    public static final String FIRMWARE_UPGRADE_PATH = ROOT_PATH + File.separator + "firmware";
    public static final String HEAD_IMG_PATH = ROOT_PATH + File.separator + "head";
    public static final String RUN_DATA_PATH = ROOT_PATH + File.separator + "run";

    private static String getRootPath() {
        Context context = CrpApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
