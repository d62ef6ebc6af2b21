package com.caltenex.band.my.utils;

import java.util.Calendar;

/**
 * 心率区间
 * <p>
 * The maximum heart rate is 220 minus the user's age (this year minus the stored birth year). The
 * four zone boundaries are 60 %, 70 %, 80 % and 90 % of it: fat burning, cardiopulmonary, stamina
 * and anaerobic. Degree 0 (light) lies below the first, 4 (maximum) at or above the last.
 */
public class RateDegreeUtils {

    private static final float[] DEGREE_PERCENTS = {0.6f, 0.7f, 0.8f, 0.9f};

    private RateDegreeUtils() {
    }

    private static int getMaxRate() {
        int age = Calendar.getInstance().get(Calendar.YEAR) - AppSettings.getUserBirthYear();
        return 220 - age;
    }

    /**
     * @return 四个区间起点（次/分钟）
     */
    public static Float[] getRateDegreeByAge() {
        int maxRate = getMaxRate();
        Float[] degrees = new Float[DEGREE_PERCENTS.length];
        for (int i = 0; i < DEGREE_PERCENTS.length; i++) {
            degrees[i] = maxRate * DEGREE_PERCENTS[i];
        }
        return degrees;
    }

    /**
     * @return 心率所在区间：0 轻松，1 燃脂，2 有氧，3 无氧，4 极限
     */
    public static int getRateDegree(int rate) {
        int degree = 0;
        for (Float boundary : getRateDegreeByAge()) {
            if (rate >= boundary) {
                degree++;
            }
        }
        return degree;
    }

    /**
     * 心率条的宽度：区域宽度乘以心率占最大心率的比例，不超过区域宽度
     */
    public static int getRateDegreeWidth(int areaWidth, int rate) {
        float percent = Math.min(1f, rate / (float) getMaxRate());
        return (int) (areaWidth * percent);
    }
}
