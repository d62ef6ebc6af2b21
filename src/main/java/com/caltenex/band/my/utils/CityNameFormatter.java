/*
 * Trims a located city name and removes one trailing 市 so that the lookup gets the bare name.
 */
package com.caltenex.band.my.utils;

import android.text.TextUtils;

/**
 * 城市名格式化：去掉定位结果末尾的"市"，如 "深圳市" 为 "深圳"（天气接口按此查询）
 */
public class CityNameFormatter {

    private static final String CITY_SUFFIX = "市";

    private CityNameFormatter() {
    }

    public static String formatLocationCity(String city) {
        if (TextUtils.isEmpty(city)) {
            return city;
        }
        city = city.trim();
        // The length check leaves a name that is only 市 as it is, instead of emptying it.
        if (city.length() > 1 && city.endsWith(CITY_SUFFIX)) {
            city = city.substring(0, city.length() - CITY_SUFFIX.length());
        }
        return city;
    }
}
