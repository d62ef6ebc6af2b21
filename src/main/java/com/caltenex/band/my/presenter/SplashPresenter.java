/*
 * Splash-screen contract that loads user info by token, then releases in onDestroy.
 */
package com.caltenex.band.my.presenter;

public interface SplashPresenter {
    /**
     * 获取用户信息
     */
    void getUserInfo(String token);

    /**
     * onDestroy
     */
    void onDestroy();
}
