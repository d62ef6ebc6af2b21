package com.caltenex.band.my.presenter;

/**
 * Looks up newer firmware for the band's firmware version, then downloads it by url and checks it
 * against its md5.
 */
public interface CheckFirmwareVersionPresenter {
    /**
     * 获取最新的固件版本
     */
    void checkFirmwareVersion(String firmwareVersion, int type);

    void downloadFirmware(String url, String md5);

    void onDestroy();
}
