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
import rx.c_2;
import rx.schedulers.Schedulers;

public class GoalStepPresenterImpl implements GoalStepPresenter {

    @Override
    public void getGoalSetp(String nickname, RxActivity activity) {
        // The request is made only with a non-empty nickname while LanguageUtils.isSimplified is
        // true. Otherwise nothing happens, and the sync event is not posted either.
        if (!TextUtils.isEmpty(nickname) && LanguageUtils.isSimplified()) {
            RetrofitClient.getApiStores().getUserGoalStep(nickname)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new c_2<GoalStepInfo>() {
                        @Override
                        public void onCompleted() {
                            // The sync event is posted on completion whatever the response code
                            // was, but not on error.
                            EventBus.getDefault().post(new DataSyncEvent(3));
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(GoalStepInfo goalStepInfo) {
                            // The goal is stored only when the server code is 0.
                            if (goalStepInfo.getCode() == 0) {
                                AppSettings.setUserGoalSteps(goalStepInfo.getSetting().getTarget());
                            }
                        }
                    });
        }
    }
}
