package com.caltenex.band.my.utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;

import java.text.DecimalFormat;

/**
 * 运动距离的显示。Distances are metres; with the imperial unit switched on they are shown in
 * feet under one mile and in miles from one mile up, otherwise in metres under 1000 and in
 * kilometres from 1000 up. Values have one decimal place.
 */
public class DistanceUtils {

    private static final float METRES_PER_MILE = 1609.344f;
    private static final float FEET_PER_METRE = 3.2808f;
    private static final String MILE_UNIT = "mi";

    private DistanceUtils() {
    }

    /**
     * 当天运动距离，如 2340 米为 "2.3"（km）
     */
    public static String formatSportDistance(float distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (AppSettings.isSwitchImperialUnit()) {
            if (distance < METRES_PER_MILE) {
                return decimalFormat.format(distance * FEET_PER_METRE);
            }
            return decimalFormat.format(distance / METRES_PER_MILE);
        }
        if (distance < 1000) {
            return decimalFormat.format(distance);
        }
        return decimalFormat.format(distance / 1000);
    }

    /**
     * formatSportDistance 对应的单位
     */
    public static String getSportDistanceUnit(float distance) {
        if (AppSettings.isSwitchImperialUnit()) {
            if (distance < METRES_PER_MILE) {
                return CrpApplication.getContext().getString(R.string.feet);
            }
            return MILE_UNIT;
        }
        if (distance < 1000) {
            return CrpApplication.getContext().getString(R.string.distance_unit_m);
        }
        return CrpApplication.getContext().getString(R.string.distance_unit_km);
    }

    /**
     * 累计运动距离，公里（英制为英里），如 12500 米为 "12.5"
     */
    public static String formatTotalSportDistance(float distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (AppSettings.isSwitchImperialUnit()) {
            return decimalFormat.format(distance / METRES_PER_MILE);
        }
        return decimalFormat.format(distance / 1000);
    }

    /**
     * formatTotalSportDistance 对应的单位
     */
    public static String getSportStatisticsDistanceUnit() {
        if (AppSettings.isSwitchImperialUnit()) {
            return MILE_UNIT;
        }
        return CrpApplication.getContext().getString(R.string.distance_unit_km);
    }
}
