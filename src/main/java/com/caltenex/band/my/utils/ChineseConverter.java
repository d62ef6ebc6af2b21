/*
 * Converts Traditional Chinese text to Simplified with the platform ICU Transliterator, which is
 * created on first use and then reused.
 */
package com.caltenex.band.my.utils;

import android.icu.text.Transliterator;

/**
 * 繁简转换（系统 ICU 的 Traditional-Simplified 转换）
 */
public class ChineseConverter {

    private static Transliterator traditionalToSimplified;

    private ChineseConverter() {
    }

    /**
     * 繁体转简体，如 "臺北" 为 "台北"；其它字符不变
     */
    public static synchronized String t2s(String text) {
        if (text == null) {
            return null;
        }
        if (traditionalToSimplified == null) {
            // Creation happens under the method's lock, so concurrent first calls build only one
            // instance.
            traditionalToSimplified = Transliterator.getInstance("Traditional-Simplified");
        }
        return traditionalToSimplified.transliterate(text);
    }
}
