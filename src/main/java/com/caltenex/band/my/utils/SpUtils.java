/*
 * Caches the last Discover-page JSON responses in a private SharedPreferences file, one string per
 * section, so the page can still be filled without a network.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltenex.band.my.app.CrpApplication;

/**
 * 发现页内容缓存：最近一次请求成功的 Json，无网络时显示
 */
public class SpUtils {

    /**
     * Renaming this file or the keys below would make existing cached content unreachable.
     */
    private static final String PREFS_NAME = "discover_cache";

    /**
     * Each key holds the full JSON text of one section, and each setter replaces the previous
     * value.
     */
    private static final String KEY_DISCOVER_BANNER = "discover_banner";
    private static final String KEY_DISCOVER_RECOMMENT = "discover_recomment";
    private static final String KEY_DISCOVER_EVALUATION = "discover_evaluation";
    private static final String KEY_DISCOVER_FUN = "discover_fun";
    private static final String KEY_DISCOVER_LOSS = "discover_loss";

    private SpUtils() {
    }

    /**
     * Android caches the instance per file name, so fetching it on each call does not reread the
     * file.
     */
    private static SharedPreferences getPreferences() {
        return CrpApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // An empty string is returned when the section was never cached, so callers must handle it
        // before parsing.
        return getPreferences().getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply() writes asynchronously; the new value can be read at once in this process.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getDiscoverBanner() {
        return getString(KEY_DISCOVER_BANNER);
    }

    public static void setDiscoverBanner(String banner) {
        putString(KEY_DISCOVER_BANNER, banner);
    }

    public static String getDiscoverRecomment() {
        return getString(KEY_DISCOVER_RECOMMENT);
    }

    public static void setDiscoverRecomment(String recomment) {
        putString(KEY_DISCOVER_RECOMMENT, recomment);
    }

    public static String getDiscoverEvaluation() {
        return getString(KEY_DISCOVER_EVALUATION);
    }

    public static void setDiscoverEvaluation(String evaluation) {
        putString(KEY_DISCOVER_EVALUATION, evaluation);
    }

    public static String getDiscoverFun() {
        return getString(KEY_DISCOVER_FUN);
    }

    public static void setDiscoverFun(String fun) {
        putString(KEY_DISCOVER_FUN, fun);
    }

    public static String getDiscoverLoss() {
        return getString(KEY_DISCOVER_LOSS);
    }

    public static void setDiscoverLoss(String loss) {
        putString(KEY_DISCOVER_LOSS, loss);
    }
}
