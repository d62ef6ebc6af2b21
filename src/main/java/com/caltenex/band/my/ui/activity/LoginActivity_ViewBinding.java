/*
 * Connects LoginActivity to its layout: the constructor fills the activity's three view fields and
 * routes clicks on five views to LoginActivity.onClick, keeping each clicked view so unbind can
 * detach its listener and clear every reference. A binding can be cleared once; a second unbind
 * throws.
 */
package com.caltenex.band.my.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.iangclifton.android.floatlabel.FloatLabel;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewSmsCode;

  private View viewLogin;

  private View viewCreateAccount;

  private View viewQqLogin;

  private View viewWechatLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit root, lookups search the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, quoting the given description, if the id is absent from the
    // layout.
    target.flLoginPhoneNumber = Utils.findRequiredViewAsType(source, R.id.fl_login_number, "field 'flLoginPhoneNumber'", FloatLabel.class);
    target.flLoginSmsCode = Utils.findRequiredViewAsType(source, R.id.fl_login_password, "field 'flLoginSmsCode'", FloatLabel.class);
    // tv_login_forget_psw is both a field and a click target, so one lookup feeds castView and the
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_login_forget_psw, "field 'tvSmsCode' and method 'onClick'");
    target.tvSmsCode = Utils.castView(view, R.id.tv_login_forget_psw, "field 'tvSmsCode'", TextView.class);
    viewSmsCode = view;
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap on
    // the SMS-code button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_createaccount, "method 'onClick'");
    viewCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_qq, "method 'onClick'");
    viewQqLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_wechat, "method 'onClick'");
    viewWechatLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a repeated call fail here instead of touching already-cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLoginPhoneNumber = null;
    target.flLoginSmsCode = null;
    target.tvSmsCode = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    viewSmsCode.setOnClickListener(null);
    viewSmsCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewCreateAccount.setOnClickListener(null);
    viewCreateAccount = null;
    viewQqLogin.setOnClickListener(null);
    viewQqLogin = null;
    viewWechatLogin.setOnClickListener(null);
    viewWechatLogin = null;
  }
}
