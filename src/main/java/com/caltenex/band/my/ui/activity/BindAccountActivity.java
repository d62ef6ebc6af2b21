/*
 * Shows the binding state of the phone, WeChat, QQ and Weibo accounts and starts binding for any
 * that is unbound. setBindState reads all state from AppSettings and runs on every resume and
 * whenever the presenter reports onBindSuccess. Third-party binding goes through
 * BindAccountPresenterImpl with the shared UMShareAPI, and that API only gets the authorization
 * results because onActivityResult forwards them. The presenter drives the progress and alert
 * dialogs through the BindAccountView methods.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.presenter.BindAccountPresenter;
import com.caltenex.band.my.presenter.impl.BindAccountPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AccountView;
import com.caltenex.band.my.ui.view.BindAccountView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DialogUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Account binding: the phone number and the WeChat, QQ and Weibo accounts tied to the user, as
 * AppSettings holds them. An unbound phone number opens AccountActivity on its bind form
 * (BindAccountFragment); an unbound third-party account goes through the platform's
 * authorization. Once a phone number is bound its password can be changed.
 */
public class BindAccountActivity extends CrpBaseActivity implements BindAccountView {

    @BindView(R.id.tb_bind_account_title)
    TitleBar tbBindAccountTitle;
    @BindView(R.id.tv_bind_mobile)
    TextView tvBindMobile;
    @BindView(R.id.tv_bind_wechat)
    TextView tvBindWechat;
    @BindView(R.id.tv_bind_qq)
    TextView tvBindQq;
    @BindView(R.id.tv_bind_weibo)
    TextView tvBindWeibo;
    @BindView(R.id.alter_password)
    View alterPassword;

    private BindAccountPresenter mBindAccountPresenter;
    /**
     * Fetched once in onCreate and used both to start authorization and to receive its results, so
     * one instance sees both halves.
     */
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        ButterKnife.bind(this);

        mShareAPI = UMShareAPI.get(this);
        mBindAccountPresenter = new BindAccountPresenterImpl(this, this);

        initTitle();
        // The server's list is saved to AppSettings and then reported through onBindSuccess.
        mBindAccountPresenter.getBandAccountList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also refreshes after the phone bind form closes.
        setBindState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBindAccountPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platforms' authorization answers come back through the share API.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitle() {
        tbBindAccountTitle.setTitleContent(getString(R.string.account_binding));
        tbBindAccountTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbBindAccountTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    /**
     * One handler serves all five rows; the switch dispatches on the tapped view's id, and any
     * other id reaches default and is ignored.
     */
    @OnClick({R.id.bind_mobile, R.id.bind_wechat, R.id.bind_qq, R.id.bind_weibo,
            R.id.alter_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_mobile:
                // Tapping a bound row does nothing, and no unbinding is offered from this screen.
                if (!AppSettings.getMobileBand()) {
                    Intent intent = new Intent(this, AccountActivity.class);
                    intent.putExtra(AccountView.FRAGMENT_FALG, AccountView.BOND_ACCOUNT);
                    // Started without a request code, so AccountActivity's RESULT_OK is not read
                    // here; onResume refreshes the state instead.
                    startActivity(intent);
                }
                break;
            case R.id.bind_wechat:
                if (!AppSettings.getWechatBand()) {
                    mBindAccountPresenter.getAuthorize(mShareAPI, SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.bind_qq:
                if (!AppSettings.getQQBand()) {
                    mBindAccountPresenter.getAuthorize(mShareAPI, SHARE_MEDIA.QQ);
                }
                break;
            case R.id.bind_weibo:
                if (!AppSettings.getWeiboBinding()) {
                    mBindAccountPresenter.getAuthorize(mShareAPI, SHARE_MEDIA.SINA);
                }
                break;
            case R.id.alter_password:
                // Reachable only while the row is visible, and setBindState shows it only when a
                // phone number is bound.
                startActivity(new Intent(this, AlterPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A bound account shows its number or nickname (or "bound" when none is stored).
     */
    private void setBindState() {
        // Read once into a local because it drives both the phone text and the password row.
        boolean mobileBound = AppSettings.getMobileBand();
        setBindText(tvBindMobile, mobileBound, AppSettings.getBoundMobile());
        setBindText(tvBindWechat, AppSettings.getWechatBand(), AppSettings.getWechatNickname());
        setBindText(tvBindQq, AppSettings.getQQBand(), AppSettings.getQQNickname());
        setBindText(tvBindWeibo, AppSettings.getWeiboBinding(), AppSettings.getWeiboNickname());
        // The password belongs to the phone account, so it can be changed only once one is bound.
        alterPassword.setVisibility(mobileBound ? View.VISIBLE : View.GONE);
    }

    /**
     * Three cases: unbound shows the unbound label whatever name is stored; bound with a null or
     * empty name shows the bound label; otherwise the name itself, so a bound WeChat account with
     * the nickname "abc" shows "abc".
     */
    private void setBindText(TextView textView, boolean bound, String name) {
        if (!bound) {
            textView.setText(getString(R.string.account_unbound));
        } else if (TextUtils.isEmpty(name)) {
            textView.setText(getString(R.string.account_bound));
        } else {
            textView.setText(name);
        }
    }

    @Override
    public void onBindSuccess() {
        // Redraws from AppSettings, not from anything the callback passes, so the presenter must
        // save the new state before calling this.
        setBindState();
    }

    @Override
    public void showAlertDialog(String message) {
        // Each alert is a new dialog that is not stored.
        CrpAlertDialog crpAlertDialog = new CrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE);
        crpAlertDialog.show();
        crpAlertDialog.setTitleText(message);
    }

    @Override
    public void showBindProgress(String message) {
        // Goes through the shared dialog helper, so hideBindProgress can dismiss it without this
        // activity keeping a reference.
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.PROCESS_TYPE, message);
    }

    @Override
    public void hideBindProgress() {
        DialogUtils.dismissCrpDialog();
    }
}
