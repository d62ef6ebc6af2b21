/*
 * Validates account form input and sends register, password-reset and mobile-binding requests for
 * AccountActivity, reporting each result back to it. Every public action first builds a parameter
 * map through a validator that shows an error dialog and returns null at the first failed check; a
 * null map stops the request. Requests run on the io scheduler, deliver on the main thread and are
 * bound to the activity until DESTROY. Server code 0 means success and other codes show the server
 * message, except 100030 while binding, which logs out. A successful register stores the token,
 * user id and nickname, then uploads the avatar.
 */
package com.caltenex.band.my.presenter.impl;

import android.content.Context;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.BindAuthAccountInfo;
import com.caltenex.band.my.model.bean.RegisterInfo;
import com.caltenex.band.my.model.bean.ResetPassWordInfo;
import com.caltenex.band.my.presenter.AccountPresenter;
import com.caltenex.band.my.presenter.AvatarPresenter;
import com.caltenex.band.my.presenter.BindAccountPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.AccountActivity;
import com.caltenex.band.my.utils.AccountUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ValidationUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 注册的presenter
 */

public class AccountPresenterImpl implements AccountPresenter {

    /**
     * Receives every error dialog and success callback; set in the constructor and cleared by
     * onDestroy.
     */
    private AccountActivity activity;
    /**
     * Used only after a successful register, to upload the locally stored avatar.
     */
    private AvatarPresenter avatarPresenter;

    public AccountPresenterImpl(AccountActivity activity) {
        this.activity = activity;
        avatarPresenter = new AvatarPresenterImpl();
    }

    @Override
    public void register(final String username, final String telNum, String authCode, String password) {
        // Returns null after one error dialog has been shown, so the early return needs no further
        // message.
        Map<String, String> params = getAccountParams(username, telNum, authCode, password);
        if (params == null) {
            return;
        }

        // Because bindUntilEvent ties the subscription to DESTROY, callbacks stop once the
        // activity is destroyed.
        RetrofitClient.getApiStores().register(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<RegisterInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<RegisterInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures show a fixed localized message instead of any
                        // server text.
                        String errorMsg = activity.getString(R.string.register_fail);
                        activity.showErrorDialog(errorMsg);
                    }

                    @Override
                    public void onNext(RegisterInfo info) {
                        // Code 0 is success; any other code shows the server's own message.
                        if (info.getCode() == 0) {
                            // Has to run before uploadAvater, which reads the token from
                            // AppSettings and returns without uploading while the token is empty.
                            saveUserInfo(info, username);
                            avatarPresenter.uploadAvater();
                            activity.onRegisterSuccess();
                        } else {
                            activity.showErrorDialog(info.getMessage());
                        }
                    }
                });
    }

    /**
     * Persists the session from the register response; the nickname is the username the user
     * typed, not a server value.
     */
    private void saveUserInfo(RegisterInfo info, String username) {
        AppSettings.setToken(info.getToken());
        AppSettings.setUserId(info.getUserId());
        AppSettings.setUserNickname(username);
    }

    @Override
    public void resetPassWord(String telNum, String authCode, String password) {
        // Same validation pattern as register, but no username is needed.
        Map<String, String> params = getResetPassWordInfo(telNum, authCode, password);
        if (params == null) {
            return;
        }

        RetrofitClient.getApiStores().forgetUserPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<ResetPassWordInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<ResetPassWordInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Prints the stack trace, then shows the generic update-password failure
                        // text.
                        e.printStackTrace();
                        String errorMsg = activity.getString(R.string.update_password_fail);
                        activity.showErrorDialog(errorMsg);
                    }

                    @Override
                    public void onNext(ResetPassWordInfo info) {
                        // On success only the activity is notified; no session data is stored.
                        if (info.getCode() == 0) {
                            activity.onResetPassWordSuccess();
                        } else {
                            activity.showErrorDialog(info.getMessage());
                        }
                    }
                });
    }

    @Override
    public void bindAccount(final String telNum, String authCode, String password) {
        // Builds token-bearing params; a null result means an error dialog has already been shown.
        Map<String, String> params = buildBindParams(telNum, authCode, password);
        if (params == null) {
            return;
        }

        RetrofitClient.getApiStores().bindingAuthAccount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<BindAuthAccountInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<BindAuthAccountInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = activity.getString(R.string.bond_account_fail);
                        activity.showErrorDialog(errorMsg);
                    }

                    @Override
                    public void onNext(BindAuthAccountInfo info) {
                        // Code 0 records the phone binding locally, code 100030 logs the user out
                        // through AccountUtils, and any other code shows the server message.
                        int code = info.getCode();
                        if (code == 0) {
                            AppSettings.setMobileBand(true);
                            // telNum is the captured final argument, so the stored bound mobile is
                            // exactly the validated number sent to the server.
                            AppSettings.setBoundMobile(telNum);
                            activity.onBindSuccess();
                        } else if (100030 == code) {
                            AccountUtils.logout(activity, true);
                        } else {
                            activity.showErrorDialog(info.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference; any validation or callback that runs after this would find
        // activity null.
        activity = null;
    }

    /**
     * Shows the password warning and returns false when ValidationUtils.verifyPassword rejects the
     * input.
     */
    private boolean validatePassword(String password) {
        if (!ValidationUtils.verifyPassword(password)) {
            String passwordWarnText = CrpApplication.getContext().getString(R.string.password_warn);
            activity.showErrorDialog(passwordWarnText);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as validatePassword, using the phone-number rule and warning text.
     */
    private boolean validatePhoneNumber(String telNum) {
        if (!ValidationUtils.verifyPhoneNumber(telNum)) {
            String phoneNumberWarnText = CrpApplication.getContext().getString(R.string.phone_number_warn);
            activity.showErrorDialog(phoneNumberWarnText);
            return false;
        }
        return true;
    }

    /**
     * Returns true on empty input, the opposite sense of the validators, so callers chain it
     * directly with ||.
     */
    private boolean showErrorIfEmpty(String content, String errorMsg) {
        if (ValidationUtils.inputIsNull(content)) {
            activity.showErrorDialog(errorMsg);
            return true;
        }
        return false;
    }

    public Map<String, String> getAccountParams(String username, String telNum, String authCode, String password) {
        Context context = CrpApplication.getContext();
        // The || chain stops at the first failure, so only one dialog appears; for example, an
        // empty username and an empty phone show only the nickname hint. Format checks run only
        // after every emptiness check has passed.
        if (showErrorIfEmpty(username, context.getString(R.string.nickname_hint))
                || showErrorIfEmpty(telNum, context.getString(R.string.phone_number_null))
                || showErrorIfEmpty(password, context.getString(R.string.pasword_null))
                || showErrorIfEmpty(authCode, context.getString(R.string.auth_code_null))
                || !validatePhoneNumber(telNum)
                || !validatePassword(password)) {
            return null;
        }

        // Form keys expected by the register endpoint: name, mobile, smscode and password.
        Map<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("mobile", telNum);
        params.put("smscode", authCode);
        params.put("password", password);

        return params;
    }

    public Map<String, String> getResetPassWordInfo(String telNum, String authCode, String password) {
        Context context = CrpApplication.getContext();
        // Here the auth code is checked for emptiness before the password, unlike
        // getAccountParams, so the field reported first differs when both are empty.
        if (showErrorIfEmpty(telNum, context.getString(R.string.phone_number_null))
                || showErrorIfEmpty(authCode, context.getString(R.string.auth_code_null))
                || showErrorIfEmpty(password, context.getString(R.string.pasword_null))
                || !validatePhoneNumber(telNum)
                || !validatePassword(password)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", telNum);
        params.put("smscode", authCode);
        params.put("password", password);

        return params;
    }

    /**
     * Builds the mobile-binding request from the stored session token plus the phone credentials
     * under bracketed params[...] keys, with authclient set to BindAccountPresenter.MOBILE.
     */
    private Map<String, String> buildBindParams(String telNum, String authCode, String password) {
        Context context = CrpApplication.getContext();
        if (showErrorIfEmpty(telNum, context.getString(R.string.phone_number_null))
                || showErrorIfEmpty(authCode, context.getString(R.string.auth_code_null))
                || showErrorIfEmpty(password, context.getString(R.string.pasword_null))
                || !validatePhoneNumber(telNum)
                || !validatePassword(password)) {
            return null;
        }

        // Read from AppSettings rather than passed in, so binding relies on the token saved at
        // login or register.
        String token = AppSettings.getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("authclient", BindAccountPresenter.MOBILE);
        params.put("params[mobile]", telNum);
        params.put("params[password]", password);
        params.put("params[smscode]", authCode);

        return params;
    }
}
