/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): the entry to its band service,
 * under the name the app uses (BleServiceManager). The service reports 39 through the status
 * callback once it is bound; then connect(mac) links the band. The band itself is played by
 * YcBandSimulator.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.text.TextUtils;

public class a_2 {

    /**
     * Status reported when the band service is bound and ready to connect.
     */
    static final int SERVICE_READY = 39;

    private static a_2 instance;

    final Context context;
    private final BluetoothLeService bleService;
    private ServiceStatusCallback serviceStatusCallback;
    private boolean serviceBound;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
        bleService = new BluetoothLeService(this);
    }

    public static synchronized a_2 getInstance(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    static a_2 peek() {
        return instance;
    }

    /**
     * Binds the band service; when the band answers by itself (YcBandSimulator.setAutoReply),
     * the callback hears 39 from the main looper.
     */
    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        serviceStatusCallback = callback;
        if (YcBandSimulator.isAutoReply()) {
            YcBandSimulator.post(new Runnable() {
                @Override
                public void run() {
                    reportServiceStatus(SERVICE_READY);
                }
            });
        }
    }

    void reportServiceStatus(int status) {
        if (status == SERVICE_READY) {
            serviceBound = true;
        }
        if (serviceStatusCallback != null) {
            serviceStatusCallback.OnServiceStatuslt(status);
        }
    }

    public BluetoothLeService getBleService() {
        return bleService;
    }

    /**
     * Starts linking the band with this address. Refused (false) while the service is not bound
     * or without an address.
     */
    public boolean connect(String mac) {
        if (!serviceBound || TextUtils.isEmpty(mac)) {
            return false;
        }
        bleService.connect(mac);
        return true;
    }

    public void disConnect() {
        bleService.disconnect();
    }

    public void unBindService() {
        serviceBound = false;
    }
}
