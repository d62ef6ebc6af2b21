package com.caltenex.band.my.presenter;

/**
 * Login here goes through a third-party client named by authClient.
 */
public interface LoginPresenter {
    /**
     * 第三方登录
     */
    void login(String token, String authClient);

    /**
     * activity销毁
     */
    void onDestroy();
}
