/*
 * Fetches the user's daily step goal from the server, stores it in AppSettings, and then posts a
 * DataSyncEvent with code 3 on the default EventBus. The request runs on the io scheduler,
 * delivers on the main thread, and stays bound to the activity until its DESTROY event.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.event.DataSyncEvent;
import com.caltenex.band.my.model.bean.GoalStepInfo;
import com.caltenex.band.my.presenter.GoalStepPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.RxActivity;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class GoalStepPresenterImpl implements GoalStepPresenter {

    @Override
    public void getGoalSetp(String token, RxActivity activity) {
        // The request is made only with a non-empty token while LanguageUtils.isSimplified is
        // true. Otherwise nothing happens, and the sync event is not posted either.
        if (!TextUtils.isEmpty(token) && LanguageUtils.isSimplified()) {
            RetrofitClient.getApiStores().getUserGoalStep(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<GoalStepInfo>() {
                        @Override
                        public void onCompleted() {
                            // Posted whenever the stream completes, even when the reply code was
                            // not 0. It is not posted on error, because onError does nothing.
                            EventBus.getDefault().post(new DataSyncEvent(3));
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(GoalStepInfo goalStepInfo) {
                            // Only code 0 updates the stored goal. Any other code leaves the
                            // previous target in place.
                            if (goalStepInfo.getCode() == 0) {
                                AppSettings.setUserGoalSteps(goalStepInfo.getSetting().getTarget());
                            }
                        }
                    });
        }
    }
}
