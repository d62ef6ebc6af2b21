/*
 * Contract for WeChat Sport: fetching authorization info, checking official-account binding
 * status, connecting, and onDestroy.
 */
package com.caltenex.band.my.presenter;

/**
 * 微信运动授权
 */
public interface WechatAuthorizePresenter {
    /**
     * 获取微信运动授权信息
     */
    void getWechatAuthorize();

    /**
     * 获取微信官方账户绑定状态
     */
    void getWechatOfficialBindingStatus();

    /**
     * 连接微信运动账户
     */
    void connectWechatSport();

    void onDestroy();
}
