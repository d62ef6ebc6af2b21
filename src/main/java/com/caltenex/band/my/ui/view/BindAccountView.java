/*
 * Callback contract for account binding (success, alert message, progress show and hide) plus
 * string keys for openid, access token and nickname.
 */
package com.caltenex.band.my.ui.view;

public interface BindAccountView {

    String AUTH_OPENID = "openid";
    String AUTH_ACCESS_TOKEN = "access_token";
    String NICKNAME = "nickname";

    void onBindSuccess();

    void showAlertDialog(String message);

    void showBindProgress(String message);

    void hideBindProgress();

}
