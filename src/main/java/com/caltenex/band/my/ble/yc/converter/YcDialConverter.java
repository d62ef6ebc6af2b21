package com.caltenex.band.my.ble.yc.converter;

/**
 * 表盘样式转换为YC手环表盘编号。
 *
 * The app's styles are 1 classic portrait, 2 modern portrait, 3 classic landscape
 * (DeviceScreenChooceAcivity); the YC band numbers its dials from 0 in the same order. Any other
 * style, such as 0 when none is stored yet, is the classic portrait dial, the screen's default.
 */
public class YcDialConverter {

    public static byte myDialForYc(int style) {
        switch (style) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }
}
