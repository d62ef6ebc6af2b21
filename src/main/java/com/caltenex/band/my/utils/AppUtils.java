/*
 * Static helpers that launch another installed app and read this app's package name, version name
 * and a phone identifier. The last three read through the context from
 * CrpApplication.getContext(). The identifier comes from TelephonyManager's device ID, or from
 * Settings.Secure.ANDROID_ID when that call throws SecurityException or yields an empty value.
 */
package com.caltenex.band.my.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;

/**
 * 打开其它应用
 * <p>
 * 应用与手机信息（连接日志上报用）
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
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity,
            // such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String getAppPackage() {
        return CrpApplication.getContext().getPackageName();
    }

    /**
     * @return 应用版本名，如 "1.0.0"
     */
    public static String getAppVersion() {
        Context context = CrpApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the app's own package returns an empty string rather than null.
            return "";
        }
    }

    /**
     * 手机 IMEI；系统不再向普通应用提供 IMEI 时用 ANDROID_ID 代替
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneImei() {
        Context context = CrpApplication.getContext();
        String imei = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.e("imei: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
