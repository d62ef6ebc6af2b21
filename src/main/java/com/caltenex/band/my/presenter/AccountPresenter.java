/*
 * Contract for account actions that take a phone number, SMS auth code and password: registering,
 * resetting a password and binding an account, plus onDestroy to release the activity.
 */
package com.caltenex.band.my.presenter;

public interface AccountPresenter {
    /**
     * 注册
     */
    void register(String username, String telNum, String authCode, String password);

    /**
     * 重置密码
     */
    void resetPassWord(String telNum, String authCode, String password);

    /**
     * 绑定账号
     */
    void bindAccount(String telNum, String authCode, String password);

    /**
     * ondestroy,清除activity
     */
    void onDestroy();
}
