/*
 * Supplies the int arrays of pages, home-screen images and home-screen texts the device screen
 * uses.
 */
package com.caltenex.band.my.presenter;

public interface DeviceScreenPresenter {

    /**
     * 应显示的页面
     */
    int[] getDeviceShowResource();

    /**
     * 手环主页图标
     */
    int[] getDeviceHomeImageResource();

    /**
     * 手环主页文字
     */
    int[] getDeviceHomeTextResource();
}
