package com.caltenex.band.my.ble.yc.converter;

/**
 * 时间制式转换为YC手环编码。
 *
 * The app's choice is 0 for the twelve-hour and 1 for the twenty-four-hour clock
 * (DeviceOtherSettingFragment); the YC band takes 1 for twelve-hour and 2 for twenty-four-hour.
 */
public class YcTimeSystemConverter {

    public static int myTimeSystemForYc(int timeSystem) {
        return timeSystem == 1 ? 2 : 1;
    }
}
