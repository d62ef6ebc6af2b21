/*
 * Opens product links in the Taobao app when it is installed and otherwise in a browser, reusing
 * the same host and path.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 淘宝链接：装有淘宝时用淘宝打开，否则用浏览器打开
 */
public class TaobaoUtils {

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private TaobaoUtils() {
    }

    public static boolean isTaobaoUrl(String url) {
        // This is a plain substring test, so any URL that contains either domain anywhere, even in
        // its query, matches.
        return url.contains("taobao.com") || url.contains("tmall.com");
    }

    /**
     * @param url 可带或不带 scheme，如 "item.taobao.com/item.htm?id=1"
     */
    public static void openTaobao(Context context, String url) {
        int schemeEnd = url.indexOf("://");
        String address = schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A launch intent exists only for an installed app, so this works as the install check.
        if (context.getPackageManager().getLaunchIntentForPackage(TAOBAO_PACKAGE) != null) {
            intent.setData(Uri.parse("taobao://" + address));
            intent.setPackage(TAOBAO_PACKAGE);
        } else {
            intent.setData(Uri.parse("https://" + address));
        }
        context.startActivity(intent);
    }
}
