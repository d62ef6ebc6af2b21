/*
 * Uploads a new daily step goal for the stored token, but only when simplified Chinese is active.
 * On code 0 it stores the target echoed back by the server in AppSettings and calls
 * onUploadSuccess. Code 100030 logs the account out through AccountUtils without calling the view,
 * and any other code or a request error calls onUploadFailure with a message. The request is bound
 * to the activity's DESTROY event, and onDestroy clears the view.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.GoalStepInfo;
import com.caltenex.band.my.presenter.UploadGoalStepPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.GoalSettingView;
import com.caltenex.band.my.utils.AccountUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadGoalStepPresenterImpl implements UploadGoalStepPresenter {

    private CrpBaseActivity activity;
    private GoalSettingView view;

    public UploadGoalStepPresenterImpl(CrpBaseActivity activity, GoalSettingView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void uploadGoalSteps(int userGoalSteps) {
        boolean cnLanguage = LanguageUtils.isSimplified();
        // In other languages nothing is uploaded and the view gets no callback at all.
        if (!cnLanguage) {
            return;
        }

        // The token is sent as stored, with no empty check.
        String token = AppSettings.getToken();
        RetrofitClient.getApiStores()
                .uploadUserGoalStep(token, String.valueOf(userGoalSteps))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<GoalStepInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<GoalStepInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int failure = R.string.goal_steo_upload_fail;
                        // The failure text is read through the application context, not the
                        // activity.
                        String failureStr = CrpApplication.getContext().getString(failure);
                        view.onUploadFailure(failureStr);
                    }

                    @Override
                    public void onNext(GoalStepInfo goalStepInfo) {
                        int code = goalStepInfo.getCode();
                        if (code == 0) {
                            // Stores the target the server returned rather than the argument, so
                            // the local goal matches the server's copy.
                            int goalTarget = goalStepInfo.getSetting().getTarget();
                            AppSettings.setUserGoalSteps(goalTarget);
                            view.onUploadSuccess();
                        } else if (100030 == code) {
                            // The same 100030 code that fails login on the splash screen triggers
                            // a logout here.
                            AccountUtils.logout(activity, true);
                        } else {
                            view.onUploadFailure(goalStepInfo.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
