package com.caltenex.band.my.presenter;

/**
 * Login with a phone number and the SMS code sent to it.
 */
public interface LoginPresenter {
    /**
     * 手机号 + 短信验证码登录
     */
    void login(String phoneNumber, String smsCode);

    /**
     * activity销毁
     */
    void onDestroy();
}
