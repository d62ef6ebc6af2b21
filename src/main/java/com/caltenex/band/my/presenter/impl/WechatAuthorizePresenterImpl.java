/*
 * Drives the WeChat Sport authorization screen: each public method checks local preconditions,
 * sends one request through RetrofitClient's ApiStores and reports back to WechatAuthorizeView
 * through onResult, onAuthorizeSuccess or onFailure. The token, bound MAC address and product id
 * are set once in the constructor and shared by all three requests. Each request runs on the io
 * scheduler and delivers on the Android main thread. Each is bound to the activity's DESTROY
 * event, so it stops emitting once the activity is destroyed. getWechatAuthorize stores the
 * returned ticket in AppSettings and reuses it on later calls.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.model.bean.BandAccountListInfo;
import com.caltenex.band.my.model.bean.ConnectWechatSportInfo;
import com.caltenex.band.my.model.bean.WechatSportAuthorizeInfo;
import com.caltenex.band.my.presenter.WechatAuthorizePresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.WechatAuthorizeView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NetworkUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @描述: 微信运动授权.
 */

public class WechatAuthorizePresenterImpl implements WechatAuthorizePresenter {

    private WechatAuthorizeView view;
    private CrpBaseActivity activity;

    private String token;
    private String macAddress;
    private String productId;

    /**
     * The token and bound MAC are read from AppSettings only here, so a later login or rebinding
     * is not seen by this instance; a new presenter is needed to pick it up.
     */
    public WechatAuthorizePresenterImpl(CrpBaseActivity activity, WechatAuthorizeView view) {
        this.activity = activity;
        this.view = view;

        token = AppSettings.getToken();
        macAddress = AppSettings.getBoundMacAddr();

        // For example, model 6 yields "21108" and model 3 falls to the default "10131", so
        // productId is never empty after construction.
        int boundDeviceModel = BandTypes.getBoundDeviceModel();
        // 型号 2、6、7 使用另一个微信运动产品ID
        switch (boundDeviceModel) {
            case 2:
            case 6:
            case 7:
                productId = "21108";
                break;
            default:
                productId = "10131";
                break;
        }
    }


    /**
     * 获取官方微信号的绑定状态
     */
    @Override
    public void getWechatOfficialBindingStatus() {
        // Unlike the other two requests, this one has no network pre-check, so an offline device
        // reaches onError and gets the same disconnected message.
        RetrofitClient.getApiStores().getAccountListInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<BandAccountListInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<BandAccountListInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("get wechat official err");
                        view.onFailure(CrpApplication.getContext().getString(R.string.net_disonnected));
                    }

                    @Override
                    public void onNext(BandAccountListInfo bandAccountListInfo) {
                        // The account is saved through BindAccountPresenterImpl.saveBandAccount
                        // only when the code is 0 and data is non-null, and the view gets true
                        // only when wechat_mp is 1. For example, code 0 with wechat_mp 0 saves the
                        // account but falls through to onResult(false), and any non-zero code
                        // saves nothing.
                        if (bandAccountListInfo.getCode() == 0) {
                            BandAccountListInfo.DataEntity data = bandAccountListInfo.getData();
                            if (data != null) {
                                BindAccountPresenterImpl.saveBandAccount(bandAccountListInfo);

                                int wxBinded = data.getWechat_mp();
                                if (wxBinded == 1) {
                                    view.onResult(true);
                                    return;
                                }
                            }

                        }

                        view.onResult(false);
                    }
                });
    }


    /**
     * 绑定微信运动
     */
    @Override
    public void connectWechatSport() {
        // An offline device fails at once, before any request is built.
        if (!NetworkUtils.isNetworkConnected()) {
            view.onFailure(CrpApplication.getContext().getString(R.string.net_disonnected));
            return;
        }

        RetrofitClient.getApiStores().connectWechatSport(token, productId, macAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<ConnectWechatSportInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<ConnectWechatSportInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.onFailure(CrpApplication.getContext().getString(R.string.net_disonnected));
                    }

                    @Override
                    public void onNext(ConnectWechatSportInfo connectWechatSportInfo) {
                        // On code 0 the ticket goes to the view before onResult(true); unlike in
                        // getWechatAuthorize, it is not stored in AppSettings.
                        if (connectWechatSportInfo.getCode() == 0) {
                            view.onAuthorizeSuccess(connectWechatSportInfo.getQrticket());
                            view.onResult(true);
                        } else {
                            view.onResult(false);
                        }
                    }
                });
    }

    /**
     * 获取微信运动授权
     */
    @Override
    public void getWechatAuthorize() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.onFailure(CrpApplication.getContext().getString(R.string.net_disonnected));
            return;
        }

        // The network check runs first, so an offline device is refused even when a ticket is
        // already stored. Once a ticket is stored, the server is not asked again and macAddress is
        // not checked.
        String qrticket = AppSettings.getWechatQrticket();
        if (!TextUtils.isEmpty(qrticket)) {
            view.onAuthorizeSuccess(qrticket);
            return;
        }

        // An empty bound MAC means no paired band, so the view gets device_unpaired rather than a
        // network message.
        if (TextUtils.isEmpty(macAddress)) {
            view.onFailure(CrpApplication.getContext().getString(R.string.device_unpaired));
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            view.onFailure(CrpApplication.getContext().getString(R.string.wechat_authorize_fail));
            return;
        }

        // Only the product id and MAC are sent; no user token goes with this request.
        RetrofitClient.getApiStores().getWechatSportAuthorization(productId, macAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<WechatSportAuthorizeInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<WechatSportAuthorizeInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.onFailure(CrpApplication.getContext().getString(R.string.net_disonnected));
                    }

                    @Override
                    public void onNext(WechatSportAuthorizeInfo wechatSportAuthorizeInfo) {
                        // A null body, a non-zero code or an empty ticket all lead to the same
                        // failure message, and nothing is stored for them.
                        if (wechatSportAuthorizeInfo == null
                                || wechatSportAuthorizeInfo.getCode() != 0
                                || TextUtils.isEmpty(wechatSportAuthorizeInfo.getQrticket())) {
                            view.onFailure(CrpApplication.getContext().getString(R.string.wechat_authorize_fail));
                            return;
                        }

                        view.onAuthorizeSuccess(wechatSportAuthorizeInfo.getQrticket());

                        // The ticket is stored after the view is notified, so the next
                        // getWechatAuthorize call returns it without a request.
                        AppSettings.setWechatQrticket(wechatSportAuthorizeInfo.getQrticket());
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Drops the view reference when the screen is torn down.
        view = null;
    }
}
