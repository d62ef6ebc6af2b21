/*
 * Decodes an offset from the first two bytes and, when exactly four bytes arrive, a CRC from the
 * last two; getUpgradeFileCrc returns 0 until getOffset has run.
 */
package com.caltenex.band.my.event;

import com.caltenex.band.my.utils.ByteUtils;

public class UpgradeOffsetEvent {

    /**
     * 用于升级
     */
    private int upgradeFileCrc = 0;
    private byte[] data;

    public UpgradeOffsetEvent(byte[] data) {
        this.data = data;
    }

    public int getOffset() {
        int offset = -1;

        // Null or under two bytes gives -1; three bytes give an offset but no CRC.
        if (data != null && data.length >= 2) {
            if (data.length == 4) {
                //[00 00 00 00]
                //前两个字节为offset，后两个字节为crc校验码
                upgradeFileCrc = ByteUtils.twoBytes2int(data[2], data[3]);
            }

            offset = ByteUtils.twoBytes2int(data[0], data[1]);
        }
        return offset;
    }

    public int getUpgradeFileCrc() {
        return upgradeFileCrc;
    }
}
