package com.caltenex.band.my.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.AppSettings;

/**
 * User feedback: opens the phone's mail apps with a message that already names the app version,
 * the phone and the band's firmware, so the user only writes what went wrong.
 */
public class FeedbackHelper {

    private FeedbackHelper() {
    }

    public static void openFeedback() {
        Context context = CrpApplication.getContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
                + context.getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo(context));

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.feedback_chooser));
        // Started from the application context, outside any activity task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static String getDeviceInfo(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "\n\n----\n"
                + "App: " + versionName + "\n"
                + "Phone: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + "\n"
                + "Band firmware: " + AppSettings.getDeviceFirmwareVersion() + "\n";
    }
}
