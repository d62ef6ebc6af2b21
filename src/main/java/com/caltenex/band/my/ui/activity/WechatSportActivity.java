/*
 * Starts the WeChat Sport connection through the authorize presenter and routes the user by its
 * answer. An authorized account goes straight to WeChat; otherwise the QR code screen opens. The
 * button click asks the presenter to connect, results come back through the view callbacks, and
 * failures show as a toast. The presenter is released in onDestroy.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.presenter.WechatAuthorizePresenter;
import com.caltenex.band.my.presenter.impl.WechatAuthorizePresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.WechatAuthorizeView;
import com.caltenex.band.my.utils.AppUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 连接微信运动
 */
public class WechatSportActivity extends CrpBaseActivity implements WechatAuthorizeView {

    private WechatAuthorizePresenter mWechatAuthorizePresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sport);
        ButterKnife.bind(this);
        mWechatAuthorizePresenter = new WechatAuthorizePresenterImpl(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWechatAuthorizePresenter.onDestroy();
    }

    @OnClick(R.id.btn_connect)
    public void onClick() {
        mWechatAuthorizePresenter.connectWechatSport();
    }


    @Override
    public void onAuthorizeSuccess(String qrTicket) {
        // Tickets are only logged here; the QR screen requests and encodes its own.
        LogUtils.d("qrticket: " + qrTicket);
    }

    /**
     * Builds a profile-jump request carrying extTag as extMsg and sends it through an IWXAPI
     * created for this context.
     */
    private void openWx(String extTag) {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = " YOUR_OFFICIAL_ACCOUNT_ID ";// 公众号原始ID
        req.profileType = 0;
        req.extMsg = extTag;
        IWXAPI iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxApi.sendReq(req);
    }

    @Override
    public void onFailure(String msg) {
        ToastUtils.showShort(this, msg);
    }

    @Override
    public void onResult(boolean isAuthorize) {
        // When authorization fails this screen stays open under the QR screen, so backing out of
        // that screen returns here.
        if (isAuthorize) {
            AppUtils.startAppOfPackageName(this, "com.tencent.mm");
            finish();
        } else {
            startActivity(new Intent(this, WechatQrCodeActivity.class));
        }
    }


}
