/*
 * Contract for third-party account binding: listing the user's bindings, authorizing through
 * UMShareAPI, then sending the returned access token and openid to bind; the constants name the
 * platforms.
 */
package com.caltenex.band.my.presenter;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 绑定第三方
 */
public interface BindAccountPresenter {
    /**
     * Platform identifiers; MOBILE is also sent as the authclient value when a phone number is
     * bound in AccountPresenterImpl.
     */
    String QQ = "qq";
    String WECHAT = "weixin";
    String WEIBO = "weibo";
    String MOBILE = "mobile";

    /**
     * 获取用户绑定信息
     */
    void getBandAccountList();

    /**
     * 用户授权
     */
    void getAuthorize(UMShareAPI umShareAPI, SHARE_MEDIA share_media);

    /**
     * 绑定第三方账号
     */
    void bindAuthAccount(SHARE_MEDIA platUID, String accessToken, String openid);

    void onDestroy();
}
