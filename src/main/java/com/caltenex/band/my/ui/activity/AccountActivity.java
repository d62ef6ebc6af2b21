/*
 * Hosts one of three account fragments in fl_account_container and routes their outcomes back
 * through the AccountView callbacks. One AccountPresenterImpl, created in onCreate and released in
 * onDestroy, serves every fragment: register receives it when it is created, while bind and reset
 * receive it only when commit runs. The mode read once from the intent fixes both the title bar
 * and what commit does. Each success callback closes the screen, and only a bind reports RESULT_OK
 * to the caller.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.presenter.AccountPresenter;
import com.caltenex.band.my.presenter.impl.AccountPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.BindAccountFragment;
import com.caltenex.band.my.ui.fragment.RegisterFragment;
import com.caltenex.band.my.ui.fragment.ResetPasswordFragment;
import com.caltenex.band.my.ui.view.AccountView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;

/**
 * Phone-number account screen: register, bind a phone number or reset the password, as the
 * FRAGMENT_FALG extra says (CREATE_ACCOUNT when absent). Register commits from its own button;
 * bind and reset commit from the title bar's right text.
 */
public class AccountActivity extends CrpBaseActivity implements AccountView {

    @BindView(R.id.tb_account_title)
    TitleBar tbAccountTitle;

    /**
     * Created in onCreate and released in onDestroy; the fragments only receive it to make their
     * calls.
     */
    private AccountPresenter mAccountPresenter;
    private int mFragmentFlag;
    /**
     * Each is set only in the mode that uses it, so in any other mode it stays null; commit checks
     * the mode first so it never touches a fragment that is not loaded.
     */
    private BindAccountFragment mBindAccountFragment;
    private ResetPasswordFragment mResetPasswordFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);

        mAccountPresenter = new AccountPresenterImpl(this);
        mFragmentFlag = getIntent().getIntExtra(FRAGMENT_FALG, CREATE_ACCOUNT);

        initTitle();
        loadAccountFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccountPresenter.onDestroy();
    }

    private void initTitle() {
        tbAccountTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbAccountTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
        // Only the bind and reset modes set a right text, and commit has no branch for
        // registration, so a right click in that mode does nothing.
        tbAccountTitle.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick(int viewId) {
                commit();
            }
        });
    }

    private void loadAccountFragment() {
        switch (mFragmentFlag) {
            case BOND_ACCOUNT:
                tbAccountTitle.setTitleContent(getString(R.string.account_bind_mobile));
                tbAccountTitle.setRigthText(getString(R.string.complete));
                // findFragment comes first so a fragment restored after recreation is reused
                // instead of a second one being stacked in the container.
                mBindAccountFragment = findFragment(BindAccountFragment.class);
                if (mBindAccountFragment == null) {
                    mBindAccountFragment = BindAccountFragment.newInstance();
                    loadRootFragment(R.id.fl_account_container, mBindAccountFragment);
                }
                break;
            case RESET_PASSWORD:
                tbAccountTitle.setTitleContent(getString(R.string.account_reset_password));
                tbAccountTitle.setRigthText(getString(R.string.complete));
                mResetPasswordFragment = findFragment(ResetPasswordFragment.class);
                if (mResetPasswordFragment == null) {
                    mResetPasswordFragment = ResetPasswordFragment.newInstance();
                    loadRootFragment(R.id.fl_account_container, mResetPasswordFragment);
                }
                break;
            case CREATE_ACCOUNT:
            default:
                tbAccountTitle.setTitleContent(getString(R.string.create_account));
                // The register fragment is not kept in a field: it gets the presenter through
                // newInstance, so the activity never needs to reach it again.
                if (findFragment(RegisterFragment.class) == null) {
                    loadRootFragment(R.id.fl_account_container,
                            RegisterFragment.newInstance(mAccountPresenter));
                }
                break;
        }
    }

    /**
     * The fragments read their fields and hand them to the presenter, which checks them and shows
     * any error through showErrorDialog.
     */
    private void commit() {
        if (mFragmentFlag == BOND_ACCOUNT) {
            mBindAccountFragment.bindAccount(mAccountPresenter);
        } else if (mFragmentFlag == RESET_PASSWORD) {
            mResetPasswordFragment.resetPassword(mAccountPresenter);
        }
    }

    @Override
    public void onRegisterSuccess() {
        finish();
    }

    @Override
    public void onBindSuccess() {
        // Only a bind sets RESULT_OK, so the caller can tell a finished bind from a back press,
        // which leaves the default canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResetPassWordSuccess() {
        finish();
    }

    @Override
    public void showErrorDialog(String message) {
        CrpAlertDialog crpAlertDialog = new CrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE);
        // Each error opens a new dialog that is not stored, with the message as its title.
        crpAlertDialog.show();
        crpAlertDialog.setTitleText(message);
    }
}
