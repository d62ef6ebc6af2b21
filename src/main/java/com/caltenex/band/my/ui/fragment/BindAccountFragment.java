/*
 * Form for binding an account with a phone number, a one-time code and a password. A tap on the
 * code button checks the number, disables the button and requests a code on an IO thread, handling
 * the reply on the main thread. A success reply starts the countdown on that button, while an
 * error or a non-zero reply code makes the button clickable again. The form values are only read
 * when the host calls bindAccount with a presenter, which receives them trimmed.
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindAccountFragment extends CrpBaseFragment {


    @BindView(R.id.et_band_number)
    EditText etBandNumber;
    @BindView(R.id.tv_band_get_authcode)
    TextView tvBandGetAuthcode;
    @BindView(R.id.et_band_authcode)
    EditText etBandAuthcode;
    @BindView(R.id.et_band_password)
    EditText etBandPassword;
    @BindView(R.id.tv_band_show_password)
    TextView tvBandShowPassword;
    Unbinder unbinder;
    /**
     * Created in onCreateView around the bound code button, so it exists only while the view does;
     * onDestroyView cancels it before the views are unbound.
     */
    private AuthCodeCountdown authTimer;

    public BindAccountFragment() {
    }


    public static BindAccountFragment newInstance() {
        return new BindAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_account, container, false);
        unbinder = ButterKnife.bind(this, view);
        authTimer = new AuthCodeCountdown(tvBandGetAuthcode);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        authTimer.cancel();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_band_get_authcode, R.id.tv_band_show_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_band_get_authcode:
                String phoneNumber = etBandNumber.getText().toString().trim();
                getPhoneAuthcode(phoneNumber);
                break;
            case R.id.tv_band_show_password:
                EditTextUtils.setEditTextTransformation(etBandPassword, tvBandShowPassword);
                break;
            default:
                break;
        }
    }

    private void getPhoneAuthcode(String phoneNumber) {
        // Only the length of the trimmed text is checked, so inner spaces or letters pass. For
        // example, " 12345678901 " trims to 11 characters and is sent, while "1234567890" shows
        // the warning and sends nothing.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            ToastUtils.showShort(getContext(), getString(R.string.phone_number_warn));
            return;
        }
        // Disabled before the request so repeated taps cannot send duplicate requests while one is
        // pending; each failure path below makes it clickable again.
        tvBandGetAuthcode.setClickable(false);
        RetrofitClient.getApiStores().getBindingSmsCode(phoneNumber)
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
                        // A failed request restores the button label and clickability and stops
                        // any running countdown.
                        tvBandGetAuthcode.setText(getString(R.string.obtain_auth_code));
                        tvBandGetAuthcode.setClickable(true);
                        authTimer.cancel();
                    }

                    @Override
                    public void onNext(SmsCodeInfo smsCodeInfo) {
                        // Code 0 is success and starts the countdown. Any other code shows the
                        // server's message, if the reply has one, and re-enables the button.
                        if (smsCodeInfo != null && smsCodeInfo.getCode() == 0) {
                            authTimer.start();
                        } else {
                            if (smsCodeInfo != null && smsCodeInfo.getData() != null) {
                                ToastUtils.showShort(getContext(), smsCodeInfo.getData().getMsg());
                            }
                            tvBandGetAuthcode.setClickable(true);
                        }
                    }
                });
    }

    /**
     * Must be called while the view is bound, since it reads the fields directly. The trimmed
     * values are passed on without any check here.
     */
    public void bindAccount(AccountPresenter accountPresenter) {
        String phoneNumber = etBandNumber.getText().toString().trim();
        String authcode = etBandAuthcode.getText().toString().trim();
        String password = etBandPassword.getText().toString().trim();

        accountPresenter.bindAccount(phoneNumber, authcode, password);
    }

}
