/*
 * Checks form input for empty text, password length and phone number format.
 */
package com.caltenex.band.my.utils;

import android.text.TextUtils;

/**
 * 输入校验
 */
public class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * 去掉首尾空格后为空
     */
    public static boolean inputIsNull(String input) {
        // trim() removes spaces, tabs and other control characters, so "  \t" counts as empty.
        return input == null || TextUtils.isEmpty(input.trim());
    }

    /**
     * 密码为 6 到 16 个字符
     */
    public static boolean verifyPassword(String password) {
        // Length counts UTF-16 chars, and any characters, spaces included, are accepted.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * 手机号为 11 位数字
     */
    public static boolean verifyPhoneNumber(String phoneNumber) {
        // matches() tests the whole string, and \d covers only the ASCII digits 0-9, so
        // "+8613800000000" or a number with spaces fails.
        return phoneNumber != null && phoneNumber.matches("\\d{11}");
    }
}
