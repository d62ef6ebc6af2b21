package com.caltenex.band.my.ui.view;

/**
 * 微信运动授权界面
 */
public interface WechatAuthorizeView {

    /**
     * @param qrTicket the ticket the band's QR code is drawn from
     */
    void onAuthorizeSuccess(String qrTicket);

    void onFailure(String message);

    /**
     * @param isAuthorize whether the band is already authorized for WeChat Sport
     */
    void onResult(boolean isAuthorize);
}
