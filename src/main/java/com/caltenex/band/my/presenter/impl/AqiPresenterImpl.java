/*
 * Fetches weather data, including AQI, for a city name and hands successful responses to an
 * AqiView. The token is read from AppSettings once in the constructor, so this instance keeps
 * using it even if the stored token changes later. The request runs on the io scheduler, delivers
 * on the main thread and is bound to the activity until DESTROY. Errors are only printed, and the
 * view hears nothing on failure or on a non-zero code.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.model.bean.WeatherInfo;
import com.caltenex.band.my.presenter.AqiPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AqiView;
import com.caltenex.band.my.utils.AppSettings;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AqiPresenterImpl implements AqiPresenter {
    /**
     * Used only for lifecycle binding of the request.
     */
    private CrpBaseActivity activity;
    private AqiView aqiView;
    /**
     * Captured once at construction time, not re-read per request.
     */
    private String token;

    public AqiPresenterImpl(CrpBaseActivity activity, AqiView aqiView) {
        this.activity = activity;
        this.aqiView = aqiView;
        token = AppSettings.getToken();
    }

    @Override
    public void getLocationCityAQI(String cityName) {
        RetrofitClient.getApiStores().getWeatherInfo(token, cityName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<WeatherInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<WeatherInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(WeatherInfo info) {
                        // The view is called only when it is present and the code is 0; otherwise
                        // the response is dropped silently.
                        if (aqiView != null && info.getCode() == 0) {
                            aqiView.onAqiSuccess(info);
                        }
                    }
                });
    }
}
