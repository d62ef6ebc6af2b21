/*
 * Forwards notifications to NotificationSender by listening to accessibility events of the
 * notification-state-changed type and passing each one that carries a Notification, with its
 * source package. The connected instance is kept in a static field and a connected flag. Both are
 * set in onServiceConnected and cleared in onDestroy. NotificationService reads them to decide
 * whether it must forward notifications itself.
 */
package com.caltenex.band.my.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.caltenex.band.my.service.notification.NotificationSender;
import com.caltenex.band.my.utils.LogUtils;

public class NotificationMonitor extends AccessibilityService {

    /**
     * Holds the instance only between connection and destroy, so getInstance returns null whenever
     * the service is not running.
     */
    private static NotificationMonitor service;
    private boolean isServiceConnected = false;

    public static NotificationMonitor getInstance() {
        return service;
    }

    @Override
    protected void onServiceConnected() {
        service = this;
        isServiceConnected = true;

        LogUtils.e("onServiceConnected");

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Notification events closer together than 500 ms are coalesced, so only the latest one in
        // a burst reaches onAccessibilityEvent.
        info.notificationTimeout = 500;
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Parcelable parcelable = event.getParcelableData();
            // Events with no Notification payload are ignored.
            if (parcelable instanceof Notification) {
                Notification notification = (Notification) parcelable;

                String packageName = (String) event.getPackageName();
                NotificationSender.sendNewMessageNotification(notification, packageName);
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service = null;
        isServiceConnected = false;
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }
}
