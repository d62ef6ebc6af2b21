/*
 * Runs the phone-number sign-in screen: the user asks for an SMS code, then submits number and
 * code to the LoginPresenter, which answers through the LoginView callbacks here to show or hide
 * progress, report errors or open the next screen. The SMS request goes straight from this
 * activity through RetrofitClient, and its button stays unclickable while a request is pending. An
 * AuthCodeCountdown tied to that button starts once the server reports the code as sent.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SmsCodeInfo;
import com.caltenex.band.my.presenter.LoginPresenter;
import com.caltenex.band.my.presenter.impl.AppUpgradePresenterImpl;
import com.caltenex.band.my.presenter.impl.LoginPresenterImpl;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AccountView;
import com.caltenex.band.my.ui.view.LoginView;
import com.caltenex.band.my.ui.widgets.AuthCodeCountdown;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.caltenex.band.my.utils.ToastUtils;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends CrpBaseActivity implements LoginView {
    @BindView(R.id.fl_login_number)
    FloatLabel flLoginPhoneNumber;
    @BindView(R.id.fl_login_password)
    FloatLabel flLoginSmsCode;
    @BindView(R.id.tv_login_forget_psw)
    TextView tvSmsCode;
    /**
     * Both are built in onCreate and used by onDestroy and the SMS callbacks, which expect them to
     * be set.
     */
    private LoginPresenter loginPresenter;
    private AuthCodeCountdown authTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        loginPresenter = new LoginPresenterImpl(this, this);
        // tvSmsCode is non-null here only because ButterKnife.bind ran first.
        authTimer = new AuthCodeCountdown(tvSmsCode);
        // Starts an app-version check each time this screen is created, apart from sign-in.
        new AppUpgradePresenterImpl(this).checkNetVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginPresenter.onDestroy();
        // Stops the countdown so it no longer updates tvSmsCode after the screen is gone.
        authTimer.cancel();
    }

    // 登录成功
    @Override
    public void onLoginSuccess(boolean isFirst) {
        // A first-time account goes to fill in its profile; others go to HomeActivity with a bare
        // intent, since a null name and -1 skip putExtra.
        if (isFirst) {
            Toast.makeText(this, getString(R.string.improve_user_info), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, SetUserInfoActivity.class));
        } else {
            skipActivity(HomeActivity.class, null, -1);
        }
        // Finishing drops this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    // 登录失败
    @Override
    public void onLoginFailure(String message) {
        ToastUtils.showShort(this, message);
    }

    @Override
    public void showLoginProgress(String message) {
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.PROCESS_TYPE, message);
    }

    @Override
    public void hideLoginProgress() {
        // Dismissal is posted to the UI thread so the presenter may call this from any thread; it
        // is skipped while the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    DialogUtils.dismissCrpDialog();
                }
            }
        });
    }

    @Override
    public void showAlertDialog(String message) {
        ToastUtils.showShort(this, message);
    }

    // 跳转到指定页面，可附带一个整型参数
    private void skipActivity(Class activityClass, String extraName, int extraValue) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        // An extra is added only when a name is given and the value is not -1, so -1 means no
        // value.
        if (!TextUtils.isEmpty(extraName) && extraValue != -1) {
            intent.putExtra(extraName, extraValue);
        }
        startActivity(intent);
    }

    @OnClick({R.id.tv_login_forget_psw, R.id.btn_login, R.id.tv_login_createaccount,
            R.id.iv_login_qq, R.id.iv_login_wechat})
    public void onClick(View v) {
        // QQ and WeChat sign-in reach default and do nothing.
        String phoneNumber = flLoginPhoneNumber.getEditText().getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_login_forget_psw:
                getSmsCode(phoneNumber);
                break;
            case R.id.btn_login:
                String smsCode = flLoginSmsCode.getEditText().getText().toString().trim();
                loginPresenter.login(phoneNumber, smsCode);
                break;
            case R.id.tv_login_createaccount:
                skipActivity(AccountActivity.class, AccountView.FRAGMENT_FALG, AccountView.CREATE_ACCOUNT);
                break;
            default:
                break;
        }
    }

    // 获取短信验证码
    private void getSmsCode(String phoneNumber) {
        // Only an 11-character entry passes; an empty or 10-digit number shows the warning and
        // sends no request.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            Toast.makeText(this, getString(R.string.phone_number_warn), Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before the request so repeated taps cannot send duplicates; the error path and
        // any status other than 1 re-enable it.
        tvSmsCode.setClickable(false);
        PostKeyGenerator keyGenerator = new PostKeyGenerator();
        // The key is computed from the same phone number and sent with it.
        String postKey = keyGenerator.getPostKey(phoneNumber);
        Observable<SmsCodeInfo> postSmsCode = RetrofitClient.getApiStores().getRegisterSmsCode(phoneNumber, postKey);
        // The request runs on an IO thread and results arrive on the main thread, since the
        // callbacks touch views; bindUntilEvent unsubscribes on DESTROY so no callback reaches a
        // destroyed activity.
        postSmsCode.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Subscriber<SmsCodeInfo>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Restores the label and cancels any running countdown, returning the button to
                // its idle state.
                tvSmsCode.setText(getString(R.string.obtain_auth_code));
                tvSmsCode.setClickable(true);
                authTimer.cancel();
            }
            @Override
            public void onNext(SmsCodeInfo smsCodeInfo) {
                boolean hasData = smsCodeInfo != null && smsCodeInfo.getData() != null;
                // Status 1 means the code was sent and the countdown starts; any other status
                // shows the server's message, if the reply has one.
                if (hasData && smsCodeInfo.getData().getStatus() == 1) {
                    authTimer.start();
                } else {
                    // A reply with no data has no message to show, so only the button is
                    // re-enabled.
                    if (hasData) {
                        Toast.makeText(LoginActivity.this, smsCodeInfo.getData().getMsg(), Toast.LENGTH_LONG).show();
                    }
                    tvSmsCode.setClickable(true);
                }
            }
        });
    }

}
