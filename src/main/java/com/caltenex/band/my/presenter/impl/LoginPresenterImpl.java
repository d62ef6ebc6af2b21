/*
 * Logs in with a phone number and SMS code, then reports the outcome to LoginView. The input is
 * validated first. A progress indicator is then shown, and the request is sent with a timestamp in
 * seconds and a key that PostKeyGenerator derives from the number, code and timestamp. On success
 * the phone number is saved, and for returning users the profile fields from the reply are also
 * saved to AppSettings. The request is bound to the activity until DESTROY, and onDestroy clears
 * the view.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.LoginInfo;
import com.caltenex.band.my.presenter.LoginPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.LoginView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LoginPresenterImpl implements LoginPresenter {

    private LoginView view;
    private CrpBaseActivity activity;

    public LoginPresenterImpl(LoginView view, CrpBaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void login(String phoneNumber, String smsCode) {
        if (validateInput(phoneNumber, smsCode)) {
            view.showLoginProgress(CrpApplication.getContext().getString(R.string.logining));
            // Epoch seconds. The same value is put into the key and sent with the request, so the
            // two always match.
            long time = System.currentTimeMillis() / 1000;
            String key = new PostKeyGenerator().getPostKey(phoneNumber, smsCode, String.valueOf(time));
            RetrofitClient.getApiStores()
                    .login(phoneNumber, smsCode, time, key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<LoginInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Progress is hidden before the failure message is shown, on both the
                            // error path and the onNext path.
                            view.hideLoginProgress();
                            view.onLoginFailure(CrpApplication.getContext().getString(R.string.login_fail));
                        }

                        @Override
                        public void onNext(LoginInfo loginInfo) {
                            view.hideLoginProgress();
                            // Status 1 means success. Any other status shows the server's own
                            // message. An isnew value of 1 marks a first login.
                            if (loginInfo.getData().getStatus() == 1) {
                                boolean first = loginInfo.getData().getData().getIsnew() == 1;
                                // The view is notified before saveUserInfo runs, so a success
                                // handler that reads AppSettings still sees the previous values.
                                view.onLoginSuccess(first);
                                saveUserInfo(loginInfo,first);
                            } else {
                                view.onLoginFailure(loginInfo.getData().getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Always stores the phone number. The profile fields are stored only for a returning user, and
     * empty fields are skipped so their stored values stay. Integer.valueOf throws on a value that
     * is not numeric.
     */
    private void saveUserInfo(LoginInfo loginInfo,boolean isFirstTimeLogin) {
        LoginInfo.DataBeanX.DataBean data = loginInfo.getData().getData();
        AppSettings.setUserPhoneNumber(data.getMobphone());
        if(!isFirstTimeLogin){ //不是第一次登录
            AppSettings.setUserNickname(data.getUsername());
            String gender = data.getGender();
            if(!TextUtils.isEmpty(gender)){
                AppSettings.setUserGendar(Integer.valueOf(gender));
            }
            String weight = data.getWeight();
            if(!TextUtils.isEmpty(weight)){
                AppSettings.setUserWeight(Integer.valueOf(weight));
            }
            String tall = data.getTall();
            if(!TextUtils.isEmpty(tall)){
                AppSettings.setUserHeight(Integer.valueOf(tall));
            }
            String birthday = data.getBirthday();
            if(!TextUtils.isEmpty(birthday)){
                // The first four characters are parsed as the year. A birthday shorter than four
                // characters makes substring throw.
                String birYear = birthday.substring(0,4);
                AppSettings.setUserBirthYear(Integer.valueOf(birYear));
            }
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * Shows at most one alert and checks the phone number before the code. Returns true only when
     * both checks pass.
     */
    private boolean validateInput(String phoneNumber, String smsCode) {
        boolean input = false;
        // The phone number must be exactly 11 characters long. Whether those characters are digits is
        // not checked.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            view.showAlertDialog(CrpApplication.getContext().getString(R.string.phone_number_warn));
        } else if (TextUtils.isEmpty(smsCode)) {
            view.showAlertDialog(CrpApplication.getContext().getString(R.string.auth_code_null));
        } else {
            input = true;
        }
        return input;
    }

}
