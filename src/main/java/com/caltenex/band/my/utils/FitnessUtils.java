/*
 * Derives health defaults: BMI from height and weight, a daily step goal from BMI bands, a
 * sleep-hours goal from age bands, and exercise hours from a step count at 100 steps per minute.
 */
package com.caltenex.band.my.utils;

/**
 * 健康目标与运动换算
 */
public class FitnessUtils {

    /**
     * 步频（步/分钟），用于由步数估算运动时长
     */
    private static final int STEPS_PER_MINUTE = 100;

    private FitnessUtils() {
    }

    /**
     * BMI = 体重(kg) / 身高(m)²
     *
     * @param height 身高，米
     * @param weight 体重，千克
     */
    public static float getBMI(float height, float weight) {
        // Height is in metres, so 1.75 m and 70 kg give 70 / 3.0625 ≈ 22.9. A height of 0 yields
        // infinity or NaN rather than an exception.
        return weight / (height * height);
    }

    /**
     * BMI 对应的建议目标步数：偏瘦（低于 18.5）6000，正常（低于 24）8000，
     * 偏胖（低于 28）10000，肥胖 12000
     */
    public static int getGoalStepsOfBmi(float bmi) {
        // Each band's upper bound is exclusive, so a BMI of exactly 24 gets 10000.
        if (bmi < 18.5f) {
            return 6000;
        } else if (bmi < 24f) {
            return 8000;
        } else if (bmi < 28f) {
            return 10000;
        }
        return 12000;
    }

    /**
     * 年龄对应的建议睡眠时长（小时）
     */
    public static int getGoalSleepTimeOfAge(int age) {
        if (age <= 2) {
            return 13;
        } else if (age <= 5) {
            return 11;
        } else if (age <= 13) {
            return 10;
        } else if (age <= 17) {
            return 9;
        } else if (age <= 64) {
            return 8;
        }
        return 7;
    }

    /**
     * 由步数估算的运动时长（小时），按每分钟 100 步计，如 6000 步为 1.0
     */
    public static float getTimeOfStep(int steps) {
        return steps / (float) STEPS_PER_MINUTE / 60f;
    }
}
