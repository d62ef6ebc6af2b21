/*
 * Computes a CRC16 by folding each byte into a running value, byte-swapping it before each step.
 * Passing a previous result back as crc continues the sum across chunks, which is how FirmwareFile
 * covers a whole file.
 */
package com.caltenex.band.my.ble.upgrade;

import com.caltenex.band.my.utils.ByteUtils;

public class UpgradeCrc16 {
    public static final int CRC_INIT_VALUE = 0xFEEA;

    private UpgradeCrc16() {
    }

    public static byte[] getCRC16(byte[] buffer, int crc) {
        int temp;
        for (byte b : buffer) {
            temp = ((crc & 0x0000ff00) >> 8) | ((crc & 0x000000ff) << 8);
            temp ^= (b & 0xff);
            temp ^= (temp & 0xff) >> 4;
            temp ^= (temp & 0xff) << 8 << 4;
            temp ^= (temp & 0xff) << 4 << 1;

            crc = temp;
        }
        return ByteUtils.int2twoBytes(crc);
    }
}
