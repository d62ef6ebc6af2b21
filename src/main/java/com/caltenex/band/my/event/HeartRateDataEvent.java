/*
 * Stores raw bytes and reports the first byte, read through ByteUtils.byte2int, as heart rate, or
 * -1 when data is null or empty.
 */
package com.caltenex.band.my.event;

import com.caltenex.band.my.utils.ByteUtils;

public class HeartRateDataEvent {

    private byte[] data;

    public HeartRateDataEvent(byte[] data) {
        this.data = data;
    }

    public int getHeartRate() {
        int heartRate = -1;

        if (data != null && data.length > 0) {
            heartRate = ByteUtils.byte2int(data[0]);
        }

        return heartRate;
    }

}
