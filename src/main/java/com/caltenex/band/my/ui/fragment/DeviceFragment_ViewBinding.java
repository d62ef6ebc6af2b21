/*
 * Connects the views of an inflated DeviceFragment layout to the fragment's fields, and sends
 * clicks on three of them to the fragment. The remove-band text, buy-device button and
 * bound-device button all call the same target.onClick(View), so that method receives the clicked
 * view itself. The constructor must finish before the fragment touches these fields. unbind() then
 * nulls every field and detaches the three listeners, and it may run only once per binding.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  /**
   * The three click views are kept here only so that unbind() can remove their listeners later.
   */
  private View boundDeviceView;

  private View removeBandView;

  private View buyDeviceView;

  @UiThread
  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, ButterKnife throws, and the quoted description names
    // the field and method in the message. castView then checks the view's type the same way.
    view = Utils.findRequiredView(source, R.id.tv_device_remove_band, "field 'tvDeviceRemoveBand' and method 'onClick'");
    target.tvDeviceRemoveBand = Utils.castView(view, R.id.tv_device_remove_band, "field 'tvDeviceRemoveBand'", TextView.class);
    removeBandView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so one tap
    // produces a single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each findRequiredViewAsType fails straight away when the id is absent or the view is not of
    // the given class, so a layout change surfaces at bind time rather than later.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceMacAddr = Utils.findRequiredViewAsType(source, R.id.tv_device_mac_addr, "field 'tvDeviceMacAddr'", TextView.class);
    target.tvDeviceConnectState = Utils.findRequiredViewAsType(source, R.id.tv_device_connect_state, "field 'tvDeviceConnectState'", TextView.class);
    target.ivDeviceBatteryPrecent = Utils.findRequiredViewAsType(source, R.id.iv_device_battery_precent, "field 'ivDeviceBatteryPrecent'", ImageView.class);
    target.deviceBattteryState = Utils.findRequiredViewAsType(source, R.id.device_batttery_state, "field 'deviceBattteryState'", RelativeLayout.class);
    target.tvDeviceBatteryPrecent = Utils.findRequiredViewAsType(source, R.id.tv_device_battery_precent, "field 'tvDeviceBatteryPrecent'", TextView.class);
    target.deviceBaseInfoArea = Utils.findRequiredViewAsType(source, R.id.device_base_info_area, "field 'deviceBaseInfoArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_device, "field 'btnBuyDevice' and method 'onClick'");
    target.btnBuyDevice = Utils.castView(view, R.id.btn_buy_device, "field 'btnBuyDevice'", Button.class);
    buyDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.unboundDeviceArea = Utils.findRequiredViewAsType(source, R.id.unbound_device_area, "field 'unboundDeviceArea'", LinearLayout.class);
    target.llDeviceArea = Utils.findRequiredViewAsType(source, R.id.ll_device_area, "field 'llDeviceArea'", LinearLayout.class);
    target.deviceOptionList = Utils.findRequiredViewAsType(source, R.id.device_option_list, "field 'deviceOptionList'", GridView.class);
    // The bound-device button has no field on the fragment; it is looked up only to attach a click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_bound_device, "method 'onClick'");
    boundDeviceView = view;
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
    DeviceFragment target = this.target;
    // A second unbind() on the same binding throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later call reaches the check above.
    this.target = null;

    target.tvDeviceRemoveBand = null;
    target.tvDeviceName = null;
    target.tvDeviceMacAddr = null;
    target.tvDeviceConnectState = null;
    target.ivDeviceBatteryPrecent = null;
    target.deviceBattteryState = null;
    target.tvDeviceBatteryPrecent = null;
    target.deviceBaseInfoArea = null;
    target.btnBuyDevice = null;
    target.unboundDeviceArea = null;
    target.llDeviceArea = null;
    target.deviceOptionList = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the fragment, reachable after unbinding.
    removeBandView.setOnClickListener(null);
    removeBandView = null;
    buyDeviceView.setOnClickListener(null);
    buyDeviceView = null;
    boundDeviceView.setOnClickListener(null);
    boundDeviceView = null;
  }
}
