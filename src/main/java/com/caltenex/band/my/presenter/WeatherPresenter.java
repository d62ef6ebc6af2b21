package com.caltenex.band.my.presenter;

public interface WeatherPresenter {
    /**
     * Sends the weather of the user's city to the band.
     *
     * @param autoPush true for the automatic push, which is made at most once a day
     */
    void pushWeatherInfo(boolean autoPush);
}
