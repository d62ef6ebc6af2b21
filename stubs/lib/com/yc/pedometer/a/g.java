/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): the sleep record its database
 * query returns (sdk.g.querySleepInfo), under the name the app uses. It is the same record as
 * model.SleepTimeInfo, the name the sleep page reads it under.
 */
package com.yc.pedometer.a;

import com.yc.pedometer.model.SleepTimeInfo;

public class g extends SleepTimeInfo {

    public g(int deepTime, int lightTime, int[] sleepStatueArray, int[] durationTimeArray,
             int[] timePointArray) {
        super(deepTime, lightTime, sleepStatueArray, durationTimeArray, timePointArray);
    }
}
