/*
 * Holds raw bytes and reads the first byte through ByteUtils.byte2int as blood oxygen, returning
 * -1 when data is null, empty or above 100.
 */
package com.caltenex.band.my.event;

import com.caltenex.band.my.utils.ByteUtils;

public class BloodOxygenEvent {

    private byte[] data;

    public BloodOxygenEvent(byte[] data) {
        this.data = data;
    }

    public int getBloodOxygen() {
        int bloodOxygen = -1;

        if (data != null && data.length != 0) {
            int value = ByteUtils.byte2int(data[0]);
            if (value <= 100) {
                bloodOxygen = value;
            }
        }

        return bloodOxygen;
    }
}
