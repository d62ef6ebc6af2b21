/*
 * Binds QQ, WeChat and Weibo accounts to the signed-in user and mirrors the server's binding list
 * into AppSettings. getAuthorize checks that the client app is installed and starts UMShareAPI
 * OAuth. BindAuthListener receives the authorize result, asks for the platform profile through the
 * same listener, and on that second completion calls bindAuthAccount with the token and openid
 * saved from the callback maps. A successful bind calls getBandAccountList, which stores the flags
 * through saveBandAccount and tells the view. The shareApi, accessToken and openId fields carry
 * state between these callbacks, so getAuthorize must run before the listener fires.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.BandAccountListInfo;
import com.caltenex.band.my.model.bean.BindAuthAccountInfo;
import com.caltenex.band.my.presenter.BindAccountPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.BindAccountView;
import com.caltenex.band.my.utils.AccountUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BindAccountPresenterImpl implements BindAccountPresenter {
    private BindAccountView view;
    private CrpBaseActivity activity;

    /**
     * One listener per presenter, reused for both the authorize and the profile step.
     */
    private BindAuthListener authListener = new BindAuthListener(this);

    private UMShareAPI shareApi;
    /**
     * Filled only by saveAuthInfo; a later callback map that lacks a key leaves the earlier value
     * in place.
     */
    private String accessToken;
    private String openId;

    public BindAccountPresenterImpl(BindAccountView view, CrpBaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void getBandAccountList() {
        // Outside simplified Chinese no request is made and the view gets no callback at all.
        if (LanguageUtils.isSimplified()) {
            RetrofitClient.getApiStores()
                    .getAccountListInfo(AppSettings.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<BandAccountListInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.showAlertDialog(CrpApplication.getContext().getString(R.string.bond_account_fail));
                        }

                        @Override
                        public void onNext(BandAccountListInfo accountListInfo) {
                            // Code 0 stores the flags and reports success, code 100030 logs the
                            // user out, and any other code is dropped without telling the view.
                            int code = accountListInfo.getCode();
                            if (code == 0) {
                                saveBandAccount(accountListInfo);
                                view.onBindSuccess();
                            } else if (100030 == code) {
                                AccountUtils.logout(activity, true);
                            }
                        }
                    });
        }
    }

    /**
     * Static, so it needs no presenter instance. Each platform whose data value is 1 gets its
     * bound flag set to true and its name stored from getName(). A value of 0 clears nothing, so a
     * true flag from an earlier call stays set. A null data entity writes nothing.
     */
    public static void saveBandAccount(BandAccountListInfo accountListInfo) {
        BandAccountListInfo.DataEntity dataEntity = accountListInfo.getData();
        if (dataEntity != null) {
            BandAccountListInfo.NameEntity nameEntity = accountListInfo.getName();

            if (dataEntity.getMobile() == 1) {
                AppSettings.setMobileBand(true);
                AppSettings.setBoundMobile(nameEntity.getMobile());
            }

            if (dataEntity.getQq() == 1) {
                AppSettings.setQQBand(true);
                AppSettings.setQQNickname(nameEntity.getQq());
            }

            if (dataEntity.getWechat_app() == 1) {
                AppSettings.setWechatBand(true);
                AppSettings.setWechatNickname(nameEntity.getWechat_app());
            }

            if (dataEntity.getWeibo() == 1) {
                AppSettings.setWeiboBinding(true);
                AppSettings.setWeiboNickname(nameEntity.getWeibo());
            }

            // Only the flag is stored for this entry; no name is read for it.
            if (dataEntity.getWechat_mp() == 1) {
                AppSettings.setBoundWechatOfficialStatus(true);
            }
        }
    }

    @Override
    public void getAuthorize(UMShareAPI shareApi, SHARE_MEDIA shareMedia) {
        // When the client is missing, only QQ, WEIXIN and SINA get a hint dialog; any other
        // platform returns silently.
        if (!shareApi.isInstall(activity, shareMedia)) {
            String hint = null;
            switch (shareMedia) {
                case QQ:
                    hint = CrpApplication.getContext().getString(R.string.uninstall_qq);
                    break;
                case WEIXIN:
                    hint = CrpApplication.getContext().getString(R.string.uninstall_weixin);
                    break;
                case SINA:
                    hint = CrpApplication.getContext().getString(R.string.uninstall_weibo);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(hint)) {
                view.showAlertDialog(hint);
            }
        } else {
            // Stored so the listener can call getPlatformInfo on the same instance after the
            // authorize step.
            this.shareApi = shareApi;
            // This progress is hidden later by bindAuthAccount's callbacks, or by the listener's
            // onCancel and onError.
            view.showBindProgress(CrpApplication.getContext().getString(R.string.get_auth));
            shareApi.doOauthVerify(activity, shareMedia, authListener);
        }
    }

    @Override
    public void bindAuthAccount(SHARE_MEDIA shareMedia, String token, String openid) {
        String authClient = null;
        // Maps the platform to the value sent as "authclient"; an unmapped platform skips the
        // request and shows the failure dialog.
        switch (shareMedia) {
            case QQ:
                authClient = QQ;
                break;
            case WEIXIN:
                authClient = WECHAT;
                break;
            case SINA:
                authClient = WEIBO;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(authClient)) {
            view.hideBindProgress();
            view.showAlertDialog(CrpApplication.getContext().getString(R.string.bond_account_fail));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", AppSettings.getToken());
            params.put("authclient", authClient);
            params.put("params[access_token]", token);
            params.put("params[openid]", openid);
            RetrofitClient.getApiStores()
                    .bindingAuthAccount(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Subscriber<BindAuthAccountInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideBindProgress();
                            view.showAlertDialog(CrpApplication.getContext().getString(R.string.bond_account_fail));
                        }

                        @Override
                        public void onNext(BindAuthAccountInfo authAccountInfo) {
                            view.hideBindProgress();
                            int code = authAccountInfo.getCode();
                            if (code == 0) {
                                // A successful bind reloads the binding list so AppSettings is
                                // updated and onBindSuccess fires through getBandAccountList,
                                // which only happens in simplified Chinese.
                                getBandAccountList();
                            } else if (100030 == code) {
                                AccountUtils.logout(activity, true);
                            } else {
                                view.showAlertDialog(authAccountInfo.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // The listener's onCancel checks for this null, so after this the cancel and error paths
        // stop touching the view.
        view = null;
    }

    /**
     * 保存三方授权回调信息
     */
    private void saveAuthInfo(Map<String, String> data) {
        // Each key name, not its value, is logged; only "access_token" and "openid" are kept.
        for (String key : data.keySet()) {
            LogUtils.e(key);
            switch (key) {
                case "access_token":
                    accessToken = data.get(key);
                    break;

                case "openid":
                    openId = data.get(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static and holding the presenter weakly, so a pending SDK callback does not keep the
     * presenter and its activity reachable.
     */
    private static class BindAuthListener implements UMAuthListener {
        private final WeakReference<BindAccountPresenterImpl> presenterRef;

        public BindAuthListener(BindAccountPresenterImpl presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
        }

        @Override
        public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> map) {
            // Both the authorize map and the profile map go through saveAuthInfo, so a token or
            // openid in the profile map replaces the one from the authorize step before
            // bindAuthAccount reads them.
            BindAccountPresenterImpl presenter = presenterRef.get();
            presenter.saveAuthInfo(map);
            if (UMShareAPI.ACTION_AUTHORIZE == action) {
                presenter.shareApi.getPlatformInfo(presenter.activity, shareMedia, presenter.authListener);
            } else if (UMShareAPI.ACTION_GET_PROFILE == action) {
                presenter.bindAuthAccount(shareMedia, presenter.accessToken, presenter.openId);
            }
        }

        /**
         * Errors and cancellation hide the progress that getAuthorize showed.
         */
        @Override
        public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
            onCancel(shareMedia, action);
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia, int action) {
            // Both the weak reference and the view can already be null here, the second after
            // onDestroy.
            BindAccountPresenterImpl presenter = presenterRef.get();
            if (presenter != null && presenter.view != null) {
                presenter.view.hideBindProgress();
            }
        }
    }
}
