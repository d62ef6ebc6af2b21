package com.caltenex.band.my.presenter;

/**
 * Looks up firmware by device name and type, then downloads it by url.
 */
public interface CheckFirmwareVersionPresenter {
    /**
     * 获取最新的固件版本
     */
    void checkFirmwareVersion(String deviceName, int deviceType);

    void downloadFirmware(String url, String name);

    void onDestroy();
}
