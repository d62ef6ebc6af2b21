/*
 * Wraps an AMapLocationClient in a lazily created singleton for one-shot, high-accuracy location
 * fixes. startLocation attaches the caller's listener, applies the cached option and starts the
 * client. stopLocation stops the client, detaches the listener and calls release. release destroys
 * the client and clears the singleton, so the next getInstance builds a new client.
 */
package com.caltenex.band.my.location;

import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.caltenex.band.my.app.CrpApplication;

/**
 * 高德定位SDK单例封装
 */
public class LocationHelper {
    private static LocationHelper instance;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private LocationHelper() {
        // Uses the application context, so the client does not hold on to an activity.
        locationClient = new AMapLocationClient(CrpApplication.getContext());
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }

        return instance;
    }

    public void startLocation(AMapLocationListener listener) {
        locationClient.setLocationListener(listener);

        AMapLocationClientOption option = createLocationOption();
        locationClient.setLocationOption(option);

        locationClient.startLocation();
    }

    @NonNull
    private AMapLocationClientOption createLocationOption() {
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            //高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //返回地址信息
            locationOption.setNeedAddress(true);
            //单次定位
            locationOption.setOnceLocation(true);
            if (locationOption.isOnceLocationLatest()) {
                locationOption.setOnceLocationLatest(true);
            }

            //禁用模拟位置
            locationOption.setMockEnable(false);

            //定位间隔1s
            locationOption.setInterval(1000);

            //超时时间20s
            locationOption.setHttpTimeOut(20000);
        }
        return locationOption;
    }

    public void stopLocation(AMapLocationListener listener) {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(listener);
        }
        release();
    }

    /**
     * Guarded on the client, so a second release does nothing; afterwards this object has no
     * client, so callers must get a fresh object from getInstance before starting again.
     */
    public void release() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationOption = null;
            locationClient = null;
            instance = null;
        }
    }
}
