/*
 * Handles the password-reset form: it checks the phone number, requests a reset SMS code and
 * starts a countdown once the server confirms it, while the host calls resetPassword to submit
 * number, code and new password to an AccountPresenter. The view is bound in onCreateView, and
 * onDestroyView cancels the countdown before unbinding, since both refer to the bound views.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.SmsCodeInfo;
import com.caltenex.band.my.presenter.AccountPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.AuthCodeCountdown;
import com.caltenex.band.my.utils.EditTextUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ResetPasswordFragment extends CrpBaseFragment {

    @BindView(R.id.et_reset_number)
    EditText etResetNumber;
    @BindView(R.id.et_reset_authcode)
    EditText etResetAuthcode;
    @BindView(R.id.et_reset_password)
    EditText etResetPassword;
    @BindView(R.id.tv_reset_get_authcode)
    TextView tvResetGetAuthcode;
    @BindView(R.id.tv_reset_show_password)
    TextView tvResetShowPassword;
    /**
     * Kept from binding so onDestroyView can release the view references.
     */
    Unbinder unbinder;

    private AuthCodeCountdown authTimer;

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        unbinder = ButterKnife.bind(this, view);
        authTimer = new AuthCodeCountdown(tvResetGetAuthcode);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        authTimer.cancel();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_reset_get_authcode, R.id.tv_reset_show_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_get_authcode:
                String userMobile = etResetNumber.getText().toString().trim();
                getPhoneAuthcode(userMobile);
                break;
            case R.id.tv_reset_show_password:
                EditTextUtils.setEditTextTransformation(etResetPassword, tvResetShowPassword);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three trimmed fields at call time and passes them as number, code and new
     * password; it must be called while the view is bound, because unbinding clears these fields.
     */
    public void resetPassword(AccountPresenter accountPresenter) {
        accountPresenter.resetPassWord(etResetNumber.getText().toString().trim(),
                etResetAuthcode.getText().toString().trim(),
                etResetPassword.getText().toString().trim());
    }

    /**
     * 获取验证码
     */
    private void getPhoneAuthcode(String userMobile) {
        // The same 11-character length check as registration, but this screen warns with a short
        // toast.
        if (TextUtils.isEmpty(userMobile) || userMobile.length() != 11) {
            ToastUtils.showShort(getContext(), getString(R.string.phone_number_warn));
        } else {
            tvResetGetAuthcode.setClickable(false);
            // Unlike registration, no key is sent, and the subscription ends when the view is
            // destroyed rather than when the fragment is.
            RetrofitClient.getApiStores().getForgetSmsCode(userMobile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Subscriber<SmsCodeInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A failure restores the label's text and clickability and stops any
                            // countdown.
                            tvResetGetAuthcode.setText(getString(R.string.obtain_auth_code));
                            tvResetGetAuthcode.setClickable(true);
                            authTimer.cancel();
                        }

                        @Override
                        public void onNext(SmsCodeInfo smsCodeInfo) {
                            // Success here is a top-level code of 0, not the status inside data;
                            // anything else re-enables the label and shows the data message when
                            // there is one.
                            if (smsCodeInfo != null && smsCodeInfo.getCode() == 0) {
                                authTimer.start();
                            } else {
                                if (smsCodeInfo != null && smsCodeInfo.getData() != null) {
                                    ToastUtils.showShort(getContext(), smsCodeInfo.getData().getMsg());
                                }
                                tvResetGetAuthcode.setClickable(true);
                            }
                        }
                    });
        }
    }
}
