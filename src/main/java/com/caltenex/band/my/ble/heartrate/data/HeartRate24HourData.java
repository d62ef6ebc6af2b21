/*
 * Pairs a start time in milliseconds with a list of per-sample rates. The list is stored as given,
 * so changes made through the caller's reference show up here.
 */
package com.caltenex.band.my.ble.heartrate.data;

import java.util.List;

public class HeartRate24HourData {
    private long startMeasureTime;
    private List<Integer> measureData;

    public HeartRate24HourData(long startMeasureTime, List<Integer> measureData) {
        this.startMeasureTime = startMeasureTime;
        this.measureData = measureData;
    }

    public long getStartMeasureTime() {
        return startMeasureTime;
    }

    public List<Integer> getMeasureData() {
        return measureData;
    }
}
