package com.caltenex.band.my.presenter;

public interface AqiPresenter {
    /**
     * Fetches the air quality of the given city; the result goes to the AqiView.
     */
    void getLocationCityAQI(String cityName);
}
