package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 打开其它应用
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 打开包名为 packageName 的应用的启动页；未安装时不做任何事
     */
    public static void startAppOfPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
