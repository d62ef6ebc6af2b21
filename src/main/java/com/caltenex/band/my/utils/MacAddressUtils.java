/*
 * Derives the address a band uses in firmware upgrade mode from its normal MAC address.
 */
package com.caltenex.band.my.utils;

import java.util.Locale;

/**
 * MAC 地址
 */
public class MacAddressUtils {

    private MacAddressUtils() {
    }

    /**
     * 升级模式（DFU）下手环的地址：末字节加 1，如 "C1:22:33:44:55:FF" 为 "C1:22:33:44:55:00"
     */
    public static String formatDfuMacAddr(String macAddr) {
        // Without any colon the index becomes 0, and the whole string is parsed as one hex number.
        int index = macAddr.lastIndexOf(':') + 1;
        // The & 0xFF mask wraps 0xFF to 0x00 without carrying into the byte before it; 0x7F
        // becomes 0x80.
        int lastByte = (Integer.parseInt(macAddr.substring(index), 16) + 1) & 0xFF;
        return macAddr.substring(0, index).toUpperCase(Locale.US)
                + String.format(Locale.US, "%02X", lastByte);
    }
}
