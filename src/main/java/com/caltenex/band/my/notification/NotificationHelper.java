/*
 * Manages a single ongoing app notification under the fixed id 1. The singleton's builder is set
 * up once with icon, ticker and title. Callers then chain setContentIntent and setContentText,
 * which change the shared builder and return the singleton, and finish with show to post it or
 * build to get the Notification. Because the builder is shared, text or an intent set by one
 * caller stays in place for the next until it is changed.
 */
package com.caltenex.band.my.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;

/**
 * Notification Manager
 */
public class NotificationHelper {
    /**
     * show and close both use this id, so each show replaces the earlier notification instead of
     * adding another.
     */
    public static final int notificationId = 1;

    private static NotificationHelper instance;

    private boolean runMode = false;

    private Context context = CrpApplication.getContext();

    private NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

    private NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    private NotificationHelper() {
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(false)//不随点击自动取消
                .setOngoing(true)//启动常驻通知
                .setShowWhen(false)//不显示发送时间
        ;
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 自定义Notification点击跳转Intent
     */
    public NotificationHelper setContentIntent(Intent intent) {
        // Uses request code 0 and no flags.
        PendingIntent mainActivityIntent = PendingIntent.getActivity(
                context, 0, intent, 0);

        builder.setContentIntent(mainActivityIntent);
        return instance;
    }

    /**
     * 自定义通知内容
     *
     * @param step 通知信息
     */
    public NotificationHelper setContentText(int step, boolean isBluetoothOpen) {

        String content;

        // Text is chosen in priority order: Bluetooth off, then run mode, then steps; a negative
        // step gives the generic text.
        if (!isBluetoothOpen) {
            content = context.getString(R.string.notification_bluetooth_state_off);
        } else if (runMode) {
            content = context.getString(R.string.notification_run_content_text);
        } else {
            if (step < 0) {
                content = context.getString(R.string.notification_content_text);
            } else {
                // Chinese appends the step after the string, while other languages substitute it
                // into the string as a format argument. With step 1200 and a goal of 8000, the
                // text is the step string with 1200 in it, followed by the target string and 8000.
                if (LanguageUtils.isZH()) {
                    content = context.getString(R.string.current_step) + step;
                } else {
                    content = String.format(context.getString(R.string.current_step), step);
                }

                content += context.getString(R.string.target_today) + AppSettings.getUserGoalSteps();
            }
        }

        builder.setContentText(content);
        return instance;
    }

    /**
     * 通知构造器
     *
     * @return 通知
     */
    public Notification build() {
        return builder.build();
    }

    /**
     * 展示通知
     */
    public void show() {
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 关闭通知
     */
    public void close() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Affects only the text chosen on the next setContentText call.
     */
    public void setRunMode(boolean runMode) {
        this.runMode = runMode;
    }
}
