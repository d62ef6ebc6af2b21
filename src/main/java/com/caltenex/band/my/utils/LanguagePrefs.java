/*
 * Stores the language chosen for the band as an index into R.array.device_languages in a private
 * SharedPreferences file, and maps an index back to its display name.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;

/**
 * 手环显示语言：类型即 R.array.device_languages 中的位置（发送给手环的语言字节）
 */
public class LanguagePrefs {

    private static final String PREFS_NAME = "device_language";
    private static final String KEY_DEVICE_LANGUAGE_TYPE = "device_language_type";

    private LanguagePrefs() {
    }

    private static SharedPreferences getPreferences() {
        // The preferences are fetched on each call; Android caches the instance per file name.
        return CrpApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 已保存的语言类型，默认 0（英文）
     */
    public static int getDeviceLanguageType() {
        return getPreferences().getInt(KEY_DEVICE_LANGUAGE_TYPE, 0);
    }

    public static void saveDeviceLanguageType(int type) {
        // apply() writes to disk asynchronously. The saved value is visible to the next read in
        // this process straight away.
        getPreferences().edit().putInt(KEY_DEVICE_LANGUAGE_TYPE, type).apply();
    }

    /**
     * 已保存的语言名称
     */
    public static String getDeviceLanguage() {
        return getLanguageOfType(CrpApplication.getContext(), getDeviceLanguageType());
    }

    /**
     * @return 语言类型对应的名称；不在列表中的类型为空字符串
     */
    public static String getLanguageOfType(Context context, int type) {
        String[] languages = context.getResources().getStringArray(R.array.device_languages);
        // A stored index outside the array, for example 30 when the array holds 20 entries, gives
        // an empty name instead of an exception.
        if (type < 0 || type >= languages.length) {
            return "";
        }
        return languages[type];
    }
}
