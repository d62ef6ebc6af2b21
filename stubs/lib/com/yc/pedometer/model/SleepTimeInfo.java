/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): one night of sleep as the SDK's
 * database gives it back. Times are minutes; the three arrays describe the sleep segments in
 * order: status (0 awake, 1 light, 2 deep), duration in minutes, and the minute of the day at
 * which the segment ends.
 */
package com.yc.pedometer.model;

public class SleepTimeInfo {

    private int deepTime;
    private int lightTime;
    private int[] sleepStatueArray;
    private int[] durationTimeArray;
    private int[] timePointArray;

    public SleepTimeInfo(int deepTime, int lightTime, int[] sleepStatueArray,
                         int[] durationTimeArray, int[] timePointArray) {
        this.deepTime = deepTime;
        this.lightTime = lightTime;
        this.sleepStatueArray = sleepStatueArray;
        this.durationTimeArray = durationTimeArray;
        this.timePointArray = timePointArray;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    /**
     * Deep plus light minutes.
     */
    public int getSleepTotalTime() {
        return deepTime + lightTime;
    }

    public int[] getSleepStatueArray() {
        return sleepStatueArray;
    }

    public int[] getDurationTimeArray() {
        return durationTimeArray;
    }

    public int[] getTimePointArray() {
        return timePointArray;
    }
}
