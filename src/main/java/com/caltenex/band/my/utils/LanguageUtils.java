/*
 * Reads the default Locale to tell whether the system language is Chinese, whether that Chinese is
 * Simplified, and to build a "language-country" tag.
 */
package com.caltenex.band.my.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 系统语言
 */
public class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * 中文（简体或繁体）
     */
    public static boolean isZH() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), "zh");
    }

    /**
     * 简体中文：zh-Hans，或没有 Hant 文字标记的 zh-CN / zh-SG
     */
    public static boolean isSimplified() {
        Locale locale = Locale.getDefault();
        // Non-Chinese locales are never Simplified, whatever their script or country.
        if (!isZH()) {
            return false;
        }
        // An explicit script tag decides the result before the country is looked at, so zh-Hant-CN
        // counts as Traditional.
        String script = locale.getScript();
        if (TextUtils.equals(script, "Hans")) {
            return true;
        }
        if (TextUtils.equals(script, "Hant")) {
            return false;
        }
        // Without a script tag, only the country decides: zh-TW, zh-HK and a bare "zh" all return
        // false.
        String country = locale.getCountry();
        return TextUtils.equals(country, "CN") || TextUtils.equals(country, "SG");
    }

    /**
     * 语言标签，如 zh-CN、en-US
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale without a country gives just the language, for example "en". The script is
        // never included, so zh-Hans-CN gives "zh-CN".
        if (TextUtils.isEmpty(country)) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }
}
