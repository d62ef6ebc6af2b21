/*
 * Callback contract for the account register, bind and password-reset results and errors, with int
 * flow codes and string keys shared by those screens.
 */
package com.caltenex.band.my.ui.view;

public interface AccountView {
    int CREATE_ACCOUNT = 1;
    int BOND_ACCOUNT = 2;
    int RESET_PASSWORD = 3;

    String MOBILE = "mobile";
    String NICKNAME = "name";
    String PASSWORD = "password";
    String SMSCODE = "smscode";

    String FRAGMENT_FALG = "fragment_falg";

    void onRegisterSuccess();

    void onBindSuccess();

    void onResetPassWordSuccess();

    void showErrorDialog(String message);
}
