/*
 * Reports the bound band's firmware version, together with phone and app details, to the server,
 * but only when LanguageUtils.isSimplified. uploadBleConnectLog reads the MAC, IMEI, token and
 * firmware version from settings and returns early if any is empty. Otherwise it posts a parameter
 * map on the io scheduler and handles the reply on the main thread. Reply code 0 with upgrade flag
 * 1 shows a toast about new firmware, and code 100030 logs the user out. It holds a plain Context
 * and has no lifecycle binding, so the reply is handled even after the calling screen is gone.
 */
package com.caltenex.band.my.presenter.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.BleConnectLogInfo;
import com.caltenex.band.my.presenter.BleConnectLogPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.utils.AccountUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.AppUtils;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BleConnectLogPresenterImpl implements BleConnectLogPresenter {
    private Context context;

    public BleConnectLogPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void uploadBleConnectLog() {
        if (LanguageUtils.isSimplified()) {
            String version = AppSettings.getDeviceFirmwareVersion();

            // Checked first, so the IMEI and the other settings are not read when no firmware
            // version is stored yet.
            if (TextUtils.isEmpty(version)) {
                return;
            }

            final String macAddress = AppSettings.getBoundMacAddr();
            final String imei = AppUtils.getPhoneImei();
            final String token = AppSettings.getToken();

            if (TextUtils.isEmpty(macAddress)
                    || TextUtils.isEmpty(imei)
                    || TextUtils.isEmpty(token)
                    || TextUtils.isEmpty(version)) {
                return;
            }

            // Manufacturer and model joined by one space.
            String mobileInfo = Build.MANUFACTURER + " " + Build.MODEL;
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("app_ver", AppUtils.getAppVersion());
            params.put("imei", imei);
            params.put("mac", macAddress);
            params.put("mobile_info", mobileInfo);
            // Fixed value: this client always reports its system as "Android".
            params.put("mobile_system", "Android");
            params.put("ver", version);
            params.put("system_version", Build.VERSION.RELEASE);
            params.put("package_name", AppUtils.getAppPackage());

            RetrofitClient.getApiStores().uploadBleConnectLog(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BleConnectLogInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are only printed; the user sees nothing and nothing is retried.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BleConnectLogInfo bleConnectLogInfo) {
                            int code = bleConnectLogInfo.getCode();
                            // Code 0 without upgrade flag 1 shows nothing.
                            if (code == 0) {
                                int upgrade = bleConnectLogInfo.getUpgrade();
                                if (upgrade == 1) {
                                    ToastUtils.showShort(context, context.getString(R.string.firmware_new_version));
                                }
                            } else if (100030 == code) {
                                AccountUtils.logout(context, true);
                            }
                        }
                    });
        }
    }
}
