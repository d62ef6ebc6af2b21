/*
 * Acts as a notification listener and the fallback path for forwarding posted notifications. It
 * calls NotificationSender only when the accessibility-based NotificationMonitor is absent or not
 * connected, so the same notification is not sent twice. Creating it starts the Bluetooth
 * connection service, and destroying it posts a NotificationServiceDestroyEvent. The static
 * instance, registered in onListenerConnected and cleared in onDestroy, backs isRunning.
 */
package com.caltenex.band.my.service;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.NotificationServiceDestroyEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.service.notification.NotificationSender;
import com.caltenex.band.my.utils.LogUtils;

public class NotificationService extends NotificationListenerService {

    private static NotificationService service;

    @Override
    public void onCreate() {
        super.onCreate();
        // The framework has no onListenerConnected callback before Lollipop, so it is invoked by
        // hand here to register the instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onListenerConnected();
        }
        LogUtils.d("NotificationService onCreate...");
        BleStatusHelper.startBluetoothConnectService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service = null;
        BleCmdPoster.postEvent(new NotificationServiceDestroyEvent());
        LogUtils.d("NotificationService onDestroy...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationMonitor monitor = NotificationMonitor.getInstance();
        // The monitor takes priority; this listener forwards only while the monitor is missing or
        // disconnected.
        if (monitor == null || !monitor.isServiceConnected()) {
            NotificationSender.sendNewMessageNotification(sbn.getNotification(), sbn.getPackageName());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onListenerConnected() {
        // The super call is made only on versions where the framework defines the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onListenerConnected();
        }

        service = this;
    }

    /**
     * Returns true from listener connection until destroy.
     */
    public static boolean isRunning() {
        return service != null;
    }
}
