package com.caltenex.band.my.ble.yc.converter;

/**
 * 佩戴手转换为YC手环编码。
 *
 * The app stores 0 for the left hand and 1 for the right (DeviceOtherSettingFragment); the YC
 * band takes 1 for left and 2 for right.
 */
public class YcDominantHandConverter {

    public static byte myDominantHandForYc(int hand) {
        return (byte) (hand == 0 ? 1 : 2);
    }
}
