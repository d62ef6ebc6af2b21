/*
 * Collects the current and new passwords, checks them locally, then passes them with the stored
 * login token to AlterPasswordPresenterImpl, which is created in onCreate and released in
 * onDestroy. The title bar's right text starts the change; two clickable texts toggle the new
 * password's visibility and open AccountActivity in reset mode. onAlterSuccess and onAlterFailure
 * are public; the presenter is given this activity, and the local checks also report through
 * onAlterFailure.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.presenter.AlterPasswordPresenter;
import com.caltenex.band.my.presenter.impl.AlterPasswordPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AccountView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.EditTextUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.caltenex.band.my.utils.ValidationUtils;

/**
 * Change the account password: the current one and a new one go to the server with the login
 * token. A forgotten current password leads to the reset form.
 */
public class AlterPasswordActivity extends CrpBaseActivity {

    @BindView(R.id.tb_alter_password_title)
    TitleBar tbAlterPasswordTitle;
    @BindView(R.id.et_current_password)
    EditText etCurrentPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.tv_alter_show_password)
    TextView tvAlterShowPassword;

    private AlterPasswordPresenter mAlterPasswordPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_password);
        ButterKnife.bind(this);

        mAlterPasswordPresenter = new AlterPasswordPresenterImpl(this);
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAlterPasswordPresenter.onDestroy();
    }

    private void initTitle() {
        tbAlterPasswordTitle.setTitleContent(getString(R.string.account_alter_password));
        tbAlterPasswordTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbAlterPasswordTitle.setRigthText(getString(R.string.complete));
        tbAlterPasswordTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
        tbAlterPasswordTitle.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick(int viewId) {
                alterPassword();
            }
        });
    }

    @OnClick(R.id.tv_alter_show_password)
    public void showPassword() {
        // Only the new-password field is passed, so the current password always stays masked.
        EditTextUtils.setEditTextTransformation(etNewPassword, tvAlterShowPassword);
    }

    @OnClick(R.id.tv_forget_password)
    public void forgetPassword() {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra(AccountView.FRAGMENT_FALG, AccountView.RESET_PASSWORD);
        // This screen is not finished, so after a reset the user comes back here to enter the new
        // password.
        startActivity(intent);
    }

    /**
     * The current password must be given and the new one must pass the password rule; the server
     * checks the rest.
     */
    private void alterPassword() {
        // Both inputs are trimmed, so leading and trailing spaces never reach the server and a
        // field of only spaces becomes the empty string.
        String currentPassword = etCurrentPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();

        if (ValidationUtils.inputIsNull(currentPassword)) {
            onAlterFailure(getString(R.string.pasword_null));
            return;
        }
        // Both checks run before any network call, so bad input costs no request; their order
        // decides the message when both fields are bad, and a missing current password is reported
        // first.
        if (!ValidationUtils.verifyPassword(newPassword)) {
            onAlterFailure(getString(R.string.password_warn));
            return;
        }
        // The token is read at the moment of the call rather than when the screen opened.
        mAlterPasswordPresenter.alterPassword(AppSettings.getToken(), currentPassword, newPassword);
    }

    public void onAlterSuccess() {
        ToastUtils.showShort(this, getString(R.string.account_alter_password_success));
        finish();
    }

    public void onAlterFailure(String message) {
        // Each failure opens a new dialog that is not stored, with the message as its title.
        CrpAlertDialog crpAlertDialog = new CrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE);
        crpAlertDialog.show();
        crpAlertDialog.setTitleText(message);
    }
}
