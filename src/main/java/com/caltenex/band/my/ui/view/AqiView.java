/*
 * Receives the result of an air quality request: either the weather data or a failure message.
 */
package com.caltenex.band.my.ui.view;

import com.caltenex.band.my.model.bean.WeatherInfo;

/**
 * 空气质量界面
 */
public interface AqiView {

    void onAqiSuccess(WeatherInfo weatherInfo);

    void onAqiFailure(String failureInfo);
}
