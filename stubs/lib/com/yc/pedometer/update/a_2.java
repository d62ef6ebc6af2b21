/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): its firmware update, under the
 * name the app uses (FirmwareUpgradeManager). It asks the update server for the newest firmware
 * (the version a test gives YcBandSimulator.setServerFirmwareVersion) and writes it to the linked
 * band, reporting to the app's Handler while its receiver is registered:
 * 103 progress (arg1 0..100), 102 done (obj Boolean: success), 200 download failed.
 */
package com.yc.pedometer.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yc.pedometer.b.d;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.sdk.YcBandSimulator;

public class a_2 {

    private static a_2 instance;

    private final Context context;
    private Handler handler;
    private OnServerCallbackListener serverCallbackListener;
    private boolean receiverRegistered;
    /**
     * The newest version the server named at the last accessServerersionStatus, until
     * clearUpdateSetting.
     */
    private String serverVersion;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a_2 getInstance(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /**
     * From here on the update's progress reaches the Handler.
     */
    public void registerBroadcastReceiver() {
        receiverRegistered = true;
    }

    public void unRegisterBroadcastReceiver() {
        receiverRegistered = false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        serverCallbackListener = listener;
    }

    /**
     * 1 when the server named a version other than the given local one, 0 when it is the same,
     * -1 when the server named none.
     */
    public int getBLEVersionStatus(String localVersion) {
        if (TextUtils.isEmpty(serverVersion)) {
            return -1;
        }
        return TextUtils.equals(serverVersion, localVersion) ? 0 : 1;
    }

    public String getServerBtImgVersion() {
        return serverVersion;
    }

    /**
     * Asks the server for its newest version; the listener hears getBLEVersionStatus(localVersion)
     * from the main looper. Returns the same status.
     */
    public int accessServerersionStatus(String localVersion) {
        serverVersion = YcBandSimulator.getServerFirmwareVersion();
        final int status = getBLEVersionStatus(localVersion);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (serverCallbackListener != null) {
                    serverCallbackListener.OnServerCallback(status);
                }
            }
        });
        return status;
    }

    public void clearUpdateSetting() {
        serverVersion = null;
    }

    /**
     * Downloads the server's version and writes it to the linked band: progress 0, 25, 50, 75,
     * 100, then done. Without a server version the download fails (200); without a link the
     * update fails (102 false). On success the band runs the new version and the SDK stores it as
     * "img_local_version_name".
     */
    public void startUpdateBLE() {
        if (TextUtils.isEmpty(serverVersion)) {
            send(200, 0, null);
            return;
        }
        if (!YcBandSimulator.isConnected()) {
            send(102, 0, Boolean.FALSE);
            return;
        }
        for (int progress = 0; progress <= 100; progress += 25) {
            send(103, progress, null);
        }
        YcBandSimulator.setFirmwareVersion(serverVersion);
        context.getSharedPreferences(d.a, Context.MODE_PRIVATE).edit()
                .putString("img_local_version_name", serverVersion).apply();
        send(102, 0, Boolean.TRUE);
    }

    private void send(int what, int arg1, Object obj) {
        if (receiverRegistered && handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
