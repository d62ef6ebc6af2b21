/*
 * Checks the notification listener and makes the system bind it again when access is granted but
 * the listener is not running. The check runs on every start command and on each
 * NotificationServiceDestroyEvent from the default EventBus, which is why the service registers in
 * onCreate and unregisters in onDestroy. On Android N and later it uses requestRebind; on older
 * versions it disables and then re-enables the listener component.
 */
package com.caltenex.band.my.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.caltenex.band.my.event.NotificationServiceDestroyEvent;
import com.caltenex.band.my.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通知监听保持服务。
 * <p>
 * Started with the connection service. When notification access is granted but
 * NotificationService is not connected (or has just been destroyed), it asks the system to bind
 * the listener again, so phone notifications keep reaching the band.
 */
public class NotificationKeepService extends Service {

    /**
     * Secure settings key whose value is one string listing the enabled listener components; the
     * package name is searched for in it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepNotificationService();
        // START_STICKY asks the system to recreate the service after it is killed, so the check
        // resumes; the intent may then be null, and it is not used here.
        return START_STICKY;
    }

    @Subscribe
    public void onNotificationServiceDestroyEvent(NotificationServiceDestroyEvent event) {
        keepNotificationService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void keepNotificationService() {
        // No rebind when the listener reports it is running or the user has not granted access,
        // since without access a rebind cannot connect it.
        if (NotificationService.isRunning() || !isNotificationListenerEnabled()) {
            return;
        }
        LogUtils.d("rebind notification service");
        ComponentName componentName = new ComponentName(this, NotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(componentName);
        } else {
            // 禁用再启用组件，系统会重新绑定
            PackageManager packageManager = getPackageManager();
            // Disable and then enable, in that order, so the component ends up enabled;
            // DONT_KILL_APP keeps the toggle from stopping this app's process.
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * 用户已授予通知使用权
     */
    private boolean isNotificationListenerEnabled() {
        String listeners = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        return !TextUtils.isEmpty(listeners) && listeners.contains(getPackageName());
    }
}
