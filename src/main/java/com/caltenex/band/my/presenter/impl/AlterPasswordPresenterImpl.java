/*
 * Sends a password change for AlterPasswordActivity and maps the response to success, logout or a
 * field-specific error. The request runs on the io scheduler, reports on the main thread and is
 * unsubscribed when the activity is destroyed. A network failure reports a fixed localized message
 * through onAlterFailure.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.UpdatePasswordInfo;
import com.caltenex.band.my.presenter.AlterPasswordPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.activity.AlterPasswordActivity;
import com.caltenex.band.my.utils.AccountUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AlterPasswordPresenterImpl implements AlterPasswordPresenter {

    /**
     * Target of every result callback; nulled by onDestroy.
     */
    private AlterPasswordActivity activity;

    public AlterPasswordPresenterImpl(AlterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void alterPassword(String token, String currentPassword, String newPassword) {
        RetrofitClient.getApiStores().updateUserPassword(token, currentPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<UpdatePasswordInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UpdatePasswordInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = activity.getString(R.string.update_password_fail);
                        activity.onAlterFailure(errorMsg);
                    }

                    @Override
                    public void onNext(UpdatePasswordInfo info) {
                        // Code 0 is success and code 100030 triggers AccountUtils.logout; any
                        // other code falls through to the per-field errors.
                        int code = info.getCode();
                        if (code == 0) {
                            activity.onAlterSuccess();
                        } else if (100030 == code) {
                            AccountUtils.logout(activity, true);
                        } else {
                            // The current-password error takes priority over the new-password
                            // error; when both are empty no failure is reported to the activity.
                            UpdatePasswordInfo.ErrorsEntity errors = info.getErrors();
                            String current_password = errors.getCurrent_password();
                            String new_password = errors.getNew_password();

                            if (!TextUtils.isEmpty(current_password)) {
                                activity.onAlterFailure(current_password);
                            } else if (!TextUtils.isEmpty(new_password)) {
                                activity.onAlterFailure(new_password);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        activity = null;
    }
}
