/*
 * Loads Discover-page content from the API through RxJava and passes each result to a DiscoverView
 * callback. Every request runs on the io scheduler, delivers on the Android main thread, and is
 * bound to the LifecycleProvider, so delivery stops when that lifecycle ends. The recommend,
 * evaluation and fun lists share one loader that checks connectivity first and reports failures
 * through onFailure. The banner is also cached as JSON through SpUtils, but its errors are only
 * logged.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.model.bean.DiscoverBannerInfo;
import com.caltenex.band.my.model.bean.DiscoverRecommentInfo;
import com.caltenex.band.my.model.bean.WeightLossInfo;
import com.caltenex.band.my.presenter.DiscoverContentPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.DiscoverView;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NetworkUtils;
import com.caltenex.band.my.utils.SpUtils;
import com.trello.rxlifecycle.LifecycleProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Discover界面的网络相关请求
 */

public class DiscoverContentPresenterImpl<T> implements DiscoverContentPresenter {

    /**
     * The subscribers call this without a null check, and onDestroy sets it to null. Results
     * arriving after onDestroy are therefore only stopped by the lifecycle binding.
     */
    private DiscoverView view;
    /**
     * Each chain composes bindToLifecycle from this provider, which unsubscribes at the lifecycle
     * event that matches the one where the subscription was made.
     */
    private LifecycleProvider lifecycleProvider;

    public DiscoverContentPresenterImpl(DiscoverView view,LifecycleProvider lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * Skips the connectivity check, and on failure it only logs, so the view is not told that the
     * banner failed.
     */
    @Override
    public void getBannerContent() {
        RetrofitClient.getApiStores()
                .getDiscoverBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new Subscriber<DiscoverBannerInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                    }

                    @Override
                    public void onNext(DiscoverBannerInfo discoverBannerInfo) {
                        // The view is updated before the JSON is stored. Each success overwrites
                        // the previously cached banner.
                        view.onBannerSuccess(discoverBannerInfo);
                        SpUtils.setDiscoverBanner(JsonUtils.bean2Json(discoverBannerInfo));
                    }
                });
    }



    /**
     * These three differ only in the endpoint. All of them end in the same onRecommentSuccess
     * callback, so if more than one runs at once the results come back in arrival order with
     * nothing marking which request they came from.
     */
    @Override
    public void getRecommentContent() {
        loadRecommentContent(RetrofitClient.getApiStores().getDiscoverRecommend());
    }

    @Override
    public void getEvaluationReport() {
        loadRecommentContent(RetrofitClient.getApiStores().getDiscoverEvaluation());
    }

    @Override
    public void getFunContent() {
        loadRecommentContent(RetrofitClient.getApiStores().getDiscoverFun());
    }

    @Override
    public void getWeightLoss(int curPage) {
        // The page number is sent as its decimal string. There is no offline pre-check, so
        // connection errors arrive through onError.
        RetrofitClient.getApiStores()
                .getWeightLoss(String.valueOf(curPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new Subscriber<WeightLossInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                        // Unlike the banner, this failure is reported to the view.
                        view.onFailure();
                    }

                    @Override
                    public void onNext(WeightLossInfo weightLossInfo) {
                        view.onWeightSuccess(weightLossInfo);
                    }
                });
    }

    /**
     * Only clears the view and does not unsubscribe anything, so it depends on the lifecycle
     * binding to stop pending requests.
     */
    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * When offline, onFailure is called at once on the caller's thread and no request is made.
     */
    private void loadRecommentContent(Observable<DiscoverRecommentInfo> observable){
        if(!NetworkUtils.isNetworkConnected()){
            view.onFailure();
            return;
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribe(new Subscriber<DiscoverRecommentInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                        view.onFailure();
                    }

                    @Override
                    public void onNext(DiscoverRecommentInfo discoverRecommentInfo) {
                        view.onRecommentSuccess(discoverRecommentInfo);
                    }
                });
    }
}
