/*
 * Checks a remote server for a newer app build at most once per two-hour window and, if the server
 * reports a different version, opens the upgrade-choice screen with the returned info.
 * checkNetVersion reads the installed package name and version code, then sends them with the
 * locale language through the Retrofit API on the io scheduler. The reply is handled on the main
 * thread, and the subscription ends when the activity is destroyed. The last-check time in
 * AppSettings is shared state: isCheckDue reads it and onNext writes it, so a failed request
 * leaves the window open for the next call.
 */
package com.caltenex.band.my.presenter.impl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.AppInfo;
import com.caltenex.band.my.presenter.CheckUpgradePresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.UpgradeChooceActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AppUpgradePresenterImpl implements CheckUpgradePresenter {

    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, that is two hours.
     */
    private static final long CHECK_INTERVAL = 1000 * 60 * 60 * 2;

    private CrpBaseActivity activity;

    public AppUpgradePresenterImpl(CrpBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void checkNetVersion() {
        // When the last stored check is within the window, no request is made and nothing is
        // shown.
        if (isCheckDue()) {
            try {
                String packageName = CrpApplication.getContext().getPackageName();
                int versionCode = CrpApplication.getContext().getPackageManager().
                        getPackageInfo(packageName, 0).versionCode;

                // Kept as a string because the server's version is compared to it as text, not as
                // a number.
                final String versionInt = String.valueOf(versionCode);
                String language = LanguageUtils.getLocaleLanguage();

                RetrofitClient.getApiStores()
                        .checkAppVersion(packageName, versionInt, language)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new Subscriber<AppInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(AppInfo appInfo) {
                                // The stamp is written before the null check, so even an empty
                                // reply restarts the two-hour wait; onError writes nothing, so
                                // errors leave the check due.
                                AppSettings.setCheckAppVersionDate(System.currentTimeMillis());

                                if (appInfo == null) {
                                    return;
                                }

                                int code = appInfo.getCode();
                                // Any difference in the text opens the screen, not only a higher
                                // number: installed 42 with server "43" opens it, and server "42"
                                // does nothing.
                                if (code == 0) {
                                    if (!TextUtils.equals(versionInt, appInfo.getVersion())) {
                                        startUpgradeActivity(appInfo);
                                    }
                                }
                            }
                        });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpgradeActivity(AppInfo appInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, UpgradeChooceActivity.class);
        // putExtra accepts the object directly, which means AppInfo is Serializable or Parcelable.
        intent.putExtra("versionInfo", appInfo);
        activity.startActivity(intent);
    }

    private boolean isCheckDue() {
        Long checkDate = AppSettings.getCheckAppVersionDate();
        // A stored value of 0 makes the difference equal to the current time, which is far above
        // the interval, so the check is due.
        long unCheckInterval = System.currentTimeMillis() - checkDate;

        return unCheckInterval > CHECK_INTERVAL;
    }

}
