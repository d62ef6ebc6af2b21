package com.caltenex.band.my.ble.manager;

import android.content.Context;

import com.caltenex.band.my.presenter.PushUserInfoPresenter;
import com.caltenex.band.my.presenter.WeatherPresenter;
import com.caltenex.band.my.presenter.impl.PushUserInfoPresenterImpl;
import com.caltenex.band.my.presenter.impl.WeatherPresenterImpl;

/**
 * 手环连接后推送数据
 * <p>
 * Once the band is connected, sends it the user's profile, step goal and unit (while
 * AppSettings.isPushUserInfo) and today's weather (once a day). Weather is also pushed on the
 * band's request and when the city changes.
 */
public class BleDataPusher {

    private static BleDataPusher instance;

    private PushUserInfoPresenter pushUserInfoPresenter;
    private WeatherPresenter weatherPresenter;

    private BleDataPusher() {
        pushUserInfoPresenter = new PushUserInfoPresenterImpl();
        weatherPresenter = new WeatherPresenterImpl();
    }

    public static BleDataPusher getInstance(Context context) {
        if (instance == null) {
            instance = new BleDataPusher();
        }
        return instance;
    }

    /**
     * 连接成功后推送用户信息、目标步数、单位和天气
     */
    public void startPushData() {
        pushUserInfoPresenter.sendUserInfo();
        pushUserInfoPresenter.sendUserGoalStep();
        pushUserInfoPresenter.sendMetricSystem();
        pushWeatherInfo(true);
    }

    /**
     * 推送天气
     *
     * @param autoPush true 时当天已推送过则不再推送
     */
    public void pushWeatherInfo(boolean autoPush) {
        weatherPresenter.pushWeatherInfo(autoPush);
    }
}
