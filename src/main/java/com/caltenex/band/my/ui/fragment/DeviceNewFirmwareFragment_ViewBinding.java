/*
 * Connects DeviceNewFirmwareFragment's three text views and wires the upgrade button to
 * startFirmwareUpgrade(). Binding fails immediately if any of these ids is absent from the layout.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DeviceNewFirmwareFragment_ViewBinding implements Unbinder {
  private DeviceNewFirmwareFragment target;

  /**
   * Kept only so that unbind() can remove the button's listener.
   */
  private View upgradeView;

  @UiThread
  public DeviceNewFirmwareFragment_ViewBinding(final DeviceNewFirmwareFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_firmware_version, "field 'tvFirmwareVersion'", TextView.class);
    target.tvFirmwareBetaHint = Utils.findRequiredViewAsType(source, R.id.tv_firmware_beta_hint, "field 'tvFirmwareBetaHint'", TextView.class);
    target.tvFirmwareDescribe = Utils.findRequiredViewAsType(source, R.id.tv_firmware_describe, "field 'tvFirmwareDescribe'", TextView.class);
    // The button has no field on the fragment; only its click is bound. The debouncing listener
    // turns a rapid double tap into one upgrade start.
    view = Utils.findRequiredView(source, R.id.btn_firmware_upgrade, "method 'startFirmwareUpgrade'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startFirmwareUpgrade();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceNewFirmwareFragment target = this.target;
    // A second unbind() throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFirmwareVersion = null;
    target.tvFirmwareBetaHint = null;
    target.tvFirmwareDescribe = null;

    // Detaching the listener stops the button from keeping the fragment reachable through the
    // anonymous listener.
    upgradeView.setOnClickListener(null);
    upgradeView = null;
  }
}
