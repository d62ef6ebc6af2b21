/*
 * Returns the operation-guide web address, which is the HELP_GUIDE constant of ApiStores.
 */
package com.caltenex.band.my.utils;

import com.caltenex.band.my.retrofit.ApiStores;

/**
 * 应用配置
 */
public class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * 使用指南网页
     */
    public static String getOperationGuideUrl() {
        return ApiStores.HELP_GUIDE;
    }
}
