package com.caltenex.band.my.presenter;

public interface ObtainDeviceDataPresenter {
    /**
     * Fetches the last month's sport and sleep data with the given token and stores it locally.
     */
    void getDeviceLastMonthData(String token);
}
