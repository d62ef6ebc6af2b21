/*
 * Frames one data block as two 0xFF bytes, then the block's CRC16 seeded with CRC_INIT_VALUE, then
 * one length byte, then the data. A 64-byte block with a two-byte CRC becomes 64 + 2 + 3 = 69
 * bytes.
 */
package com.caltenex.band.my.ble.upgrade;

public class TransByteFormatter {

    public byte[] formatTransByte(byte[] transBytes) {
        byte[] crcBytes = UpgradeCrc16.getCRC16(transBytes, UpgradeCrc16.CRC_INIT_VALUE);
        byte[] receiveBytes = new byte[transBytes.length + crcBytes.length + 3];
        receiveBytes[0] = -1;
        receiveBytes[1] = -1;
        System.arraycopy(crcBytes, 0, receiveBytes, 2, crcBytes.length);
        receiveBytes[crcBytes.length + 2] = (byte) transBytes.length;
        System.arraycopy(transBytes, 0, receiveBytes, crcBytes.length + 3, transBytes.length);
        return receiveBytes;
    }
}
