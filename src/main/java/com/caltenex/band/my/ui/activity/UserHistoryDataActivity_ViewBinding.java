/*
 * Binds the title bar of UserHistoryDataActivity by looking up its id in a view tree, failing if
 * it is absent, and clears the field again on unbind.
 */
package com.caltenex.band.my.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.TitleBar;

public class UserHistoryDataActivity_ViewBinding implements Unbinder {
  private UserHistoryDataActivity target;

  @UiThread
  public UserHistoryDataActivity_ViewBinding(UserHistoryDataActivity target) {
    // With no source given, the window's decor view is searched, so the content view must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserHistoryDataActivity_ViewBinding(UserHistoryDataActivity target, View source) {
    this.target = target;

    target.tbUserdataTitle = Utils.findRequiredViewAsType(source, R.id.tb_userdata_title, "field 'tbUserdataTitle'", TitleBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UserHistoryDataActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbUserdataTitle = null;
  }
}
