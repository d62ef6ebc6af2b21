/*
 * Detects the phone's ROM by reading vendor system properties through the hidden SystemProperties
 * class; a property that is present and not empty means that ROM.
 */
package com.caltenex.band.my.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机系统（ROM）判断，读取系统属性
 */
public class RomChecker {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    private RomChecker() {
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // Static method, so the receiver is null. The empty default is returned when the
            // property is missing, which makes the checks report false.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            // Any reflection failure is logged and treated as a missing property, so both checks
            // then return false.
            LogUtils.e("system property " + key + ": " + e);
            return "";
        }
    }
}
