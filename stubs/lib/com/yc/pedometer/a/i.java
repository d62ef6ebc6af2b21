/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): one day's steps as the SDK's
 * database gives them back (sdk.g.queryStepInfo), under the name the app uses. The database keeps
 * the distance in metres (the live step listener reports kilometres).
 */
package com.yc.pedometer.a;

public class i {

    private int step;
    private float distance;
    private int calories;

    public i(int step, float distance, int calories) {
        this.step = step;
        this.distance = distance;
        this.calories = calories;
    }

    public int getStep() {
        return step;
    }

    /**
     * Metres.
     */
    public float getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }
}
