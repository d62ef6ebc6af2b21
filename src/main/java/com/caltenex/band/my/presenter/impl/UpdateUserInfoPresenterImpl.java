/*
 * Sends profile changes as a parameter map to updateProfile and reports the result to
 * SetUserInfoView. A data status of 1 counts as success, any other status shows the server's
 * message, and a request error shows the localized update_profile_fail text. The request runs on
 * IO, reports on the main thread and stops at the activity's DESTROY, while onDestroy drops the
 * view reference.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.UpdateUserInfo;
import com.caltenex.band.my.presenter.UpdateUserInfoPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.SetUserInfoView;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateUserInfoPresenterImpl implements UpdateUserInfoPresenter {

    private CrpBaseActivity activity;
    private SetUserInfoView view;

    public UpdateUserInfoPresenterImpl(CrpBaseActivity activity, SetUserInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void updateUserInfo(Map<String, String> params) {

        RetrofitClient.getApiStores()
                .updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<UpdateUserInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UpdateUserInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error text comes from the activity's resources, so the dialog
                        // follows the current app language.
                        view.showErrorDiglog(activity.getString(R.string.update_profile_fail));
                    }

                    @Override
                    public void onNext(UpdateUserInfo updateUserInfo) {
                        // Only status 1 is success; this assumes every response carries a data
                        // object.
                        if (1 == updateUserInfo.getData().getStatus()) {
                            view.updateUserInfoSuccess();
                        } else {
                            view.showErrorDiglog(updateUserInfo.getData().getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
