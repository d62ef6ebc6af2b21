/*
 * Callback contract for login: a result with a new-user flag, a failure message, an alert and
 * progress display.
 */
package com.caltenex.band.my.ui.view;

public interface LoginView {

    void onLoginSuccess(boolean isNewUser);

    void onLoginFailure(String message);

    void showAlertDialog(String content);

    void showLoginProgress(String content);

    void hideLoginProgress();


}
