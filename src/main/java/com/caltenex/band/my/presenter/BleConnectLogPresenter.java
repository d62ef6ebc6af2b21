package com.caltenex.band.my.presenter;

public interface BleConnectLogPresenter {
    /**
     * Reports the connection of the bound band to the server.
     */
    void uploadBleConnectLog();
}
