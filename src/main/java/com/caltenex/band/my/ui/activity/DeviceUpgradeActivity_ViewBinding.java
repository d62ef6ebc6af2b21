/*
 * Connects DeviceUpgradeActivity's annotated fields to the views in its layout and routes clicks
 * on the finish button to updateFinish; unbind reverses each assignment and detaches the listener.
 */
package com.caltenex.band.my.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.TitleBar;

public class DeviceUpgradeActivity_ViewBinding implements Unbinder {
  private DeviceUpgradeActivity target;

  private View finishButtonView;

  @UiThread
  public DeviceUpgradeActivity_ViewBinding(DeviceUpgradeActivity target) {
    // Views are looked up from the window's decor view, so setContentView must already have run
    // when this is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceUpgradeActivity_ViewBinding(final DeviceUpgradeActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.mIvUpdateImage = Utils.findRequiredViewAsType(source, R.id.iv_firmware_upgrade, "field 'mIvUpdateImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_activity_device_update_finish, "field 'mBtnUpdateFinish' and method 'updateFinish'");
    target.mBtnUpdateFinish = Utils.castView(view, R.id.btn_activity_device_update_finish, "field 'mBtnUpdateFinish'", Button.class);
    // Kept so unbind can detach the click listener.
    finishButtonView = view;
    // The debouncing listener ignores clicks that follow too quickly, so one double tap does not
    // run updateFinish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.updateFinish();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.sb_activity_device_update, "field 'mProgressBar'", ProgressBar.class);
    target.tvFirmwareUpgradeState = Utils.findRequiredViewAsType(source, R.id.tv_firmware_upgrade_state, "field 'tvFirmwareUpgradeState'", TextView.class);
    target.tbDeviceUpgrade = Utils.findRequiredViewAsType(source, R.id.tb_device_upgrade, "field 'tbDeviceUpgrade'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceUpgradeActivity target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUpdateImage = null;
    target.mBtnUpdateFinish = null;
    target.mProgressBar = null;
    target.tvFirmwareUpgradeState = null;
    target.tbDeviceUpgrade = null;

    // Removing the listener drops the button's reference back to the target.
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
