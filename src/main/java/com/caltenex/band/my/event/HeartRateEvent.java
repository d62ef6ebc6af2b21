/*
 * Wraps one HeartRate24HourData object behind a getter and setter; the reference is held as given
 * and can be replaced later through the setter.
 */
package com.caltenex.band.my.event;

import com.caltenex.band.my.ble.heartrate.data.HeartRate24HourData;

public class HeartRateEvent {

    private HeartRate24HourData heartRate;

    public HeartRateEvent(HeartRate24HourData heartRate) {
        this.heartRate = heartRate;
    }

    public HeartRate24HourData getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(HeartRate24HourData heartRate) {
        this.heartRate = heartRate;
    }
}
