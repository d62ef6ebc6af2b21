/*
 * Holds the byte command codes and framing values shared by the Bluetooth protocol code, such as
 * TRANS_UPGRADE, which FirmwareUpgrader posts with each data block. Set codes mostly sit in
 * 0x11–0x1f, and the matching get codes share the low nibble in 0x21–0x2e, for example SET_LANG
 * 0x1b and GET_LANG 0x2b. Sync codes start at 0x31, push codes sit at 0x41–0x43, and the search,
 * photo and measurement codes sit at 0x61–0x6b.
 */
package com.caltenex.band.my.ble.utils;

public interface BleConstant {
    /**
     * Together with the next constant this forms the pair 0xFE 0xEA, which has the same value as
     * UpgradeCrc16.CRC_INIT_VALUE.
     */
    byte SECOND_HEAD_FIRST_BYTE = (byte) 0xfe;
    byte SECOND_HEAD_SECOND_BYTE = (byte) 0xea;

    int SECOND_HEAD_LENGTH = 5;

    byte SEARCH_DEVICE = 0x61;
    /**
     * 查找手机
     */
    byte SEARCH_PHONE = 0x62;
    /**
     * DFU 模式
     */
    byte DFU_MODE = 0x63;
    /**
     * 当天天气信息
     */
    byte REQUEST_WEATHER = 0x64;
    /**
     * 消息通知推送
     */
    byte NOTIFY_PUSH = 0x41;
    /**
     * 天气推送
     */
    byte WEATHER_PUSH = 0x42;
    /**
     * PM2.5（今日）推送
     */
    byte PM_PUSH = 0x43;
    /**
     * 设置用户信息
     */
    byte SET_USER_INFO = 0x12;
    /**
     * 消息推送
     */
    byte SET_PUSH_MESSAGE_SWITCH = 0x13;
    /**
     * 设置闹钟
     */
    byte SET_ALARM = 0x11;
    /**
     * 获取闹钟
     */
    byte GET_ALARM_LIST = 0x21;
    /**
     * 同步时间
     */
    byte SYNC_TIME = 0x31;
    byte SYNC_SLEEP = 0x32;
    byte SYNC_OUT_DATA = 0x33;
    byte SYNC_DYNAMIC_RATE = 0x34;
    /**
     * 同步24小时动态心率
     */
    byte SYNC_24HOUR_HREAT_RATE = 0x35;
    /**
     * 设置功能列表
     */
    byte SET_FUNCTION_LIST = 0x15;
    /**
     * 获取功能列表
     */
    byte GET_FUNCTION_LIST = 0x25;
    /**
     * 设置运动目标
     */
    byte SET_SPORT_TARGET = 0x16;
    /**
     * 设置时间格式
     */
    byte SET_TIME_FORMAT = 0x17;
    /**
     * 获取时间格式
     */
    byte GET_TIME_FORMAT = 0x27;
    /**
     * 设置手环界面相关
     */
    byte SET_BAND_UI = 0x19;
    /**
     * 获取手环界面相关
     */
    byte GET_BAND_UI = 0x29;
    /**
     * 设置手环快捷按钮功能
     */
    byte SET_QUICK_VIEW = 0x18;
    /**
     * 获取转腕模式
     */
    byte GET_TURN_WIRST_MODE = 0x28;
    /**
     * 设置距离单位
     */
    byte SET_DISTANCE_UNIT = 0x1a;
    /**
     * 设置语言
     */
    byte SET_LANG = 0x1b;
    /**
     * 获取语言
     */
    byte GET_LANG = 0x2b;
    /**
     * 设置具体项
     */
    byte SET_OTHER_MESSAGE = 0x1c;
    /**
     * 获取具体项
     */
    byte GET_OTHER_MESSAGE = 0x2c;
    /**
     * 设置久坐提醒
     */
    byte SET_SEDENTARY_REMINDER = 0x1d;
    /**
     * 获取久坐提醒
     */
    byte GET_SEDENTARY_REMINDER = 0x2d;
    /**
     * 设置语言版本
     */
    byte SET_LANGUAGE_VERSION = 0x1e;
    /**
     * 查询语言版本
     */
    byte GET_LANGUAGE_VERSION = 0x2e;
    /**
     * 设置24小时心率功能
     */
    byte SET_24HOUR_HREAT_RATE = 0x1f;
    /**
     * G-sensor calibration
     */
    byte G_SENSOR_CALIBRATION = 0x52;
    /**
     * 设置手势模式
     */
    byte SET_HAND_MODE = 0x14;
    /**
     * 获取手势模式
     */
    byte GET_HAND_MODE = 0x24;
    /**
     * 拍照
     */
    byte TAKE_PHOTO = 0x66;
    /**
     * 音乐控制
     */
    byte MUSIC_CONTROL = 0x67;
    /**
     * 心率测量
     */
    byte RATE_MEASURE = 0x68;
    /**
     * 血压测试
     */
    byte BLOOD_MEASURE = 0x69;
    /**
     * 血氧测试
     */
    byte BLOOD_OXYGEN_MEASURE = 0x6b;
    /**
     * 运动测试（心率、血压、血氧）完毕
     */
    byte TEST_COMPLETE = 0x6a;
    /**
     * 传输升级包
     */
    byte TRANS_UPGRADE = 0x71;

    /**
     * 协议版本
     */
    int FIRST_PROTOCOL_VERSION = 1;
    /**
     * FIRST_PROTOCOL_VERSION is an int while this one is a byte, so writing the first into a byte
     * payload needs a cast.
     */
    byte SECOND_PROTOCOL_VERSION = 0x10;
}
