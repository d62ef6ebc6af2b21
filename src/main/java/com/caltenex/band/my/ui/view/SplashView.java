package com.caltenex.band.my.ui.view;

/**
 * 启动页自动登录结果
 */
public interface SplashView {

    void onLoginSuccess();

    /**
     * The stored login is no longer valid.
     */
    void onLoginFailure();
}
