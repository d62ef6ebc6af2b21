/*
 * Connects a DeviceDataFragment to its inflated layout. The constructor looks up five required
 * views by id and writes them into the fragment's fields. It also attaches debounced click
 * listeners to two buttons, and both call the fragment's onClick with the clicked view. Because
 * the lookups are required, a missing id or a view of the wrong type throws at bind time. unbind
 * may run once: it nulls the five fields, detaches both listeners and drops the button references.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import me.relex.circleindicator.CircleIndicator;

public class DeviceDataFragment_ViewBinding implements Unbinder {
  private DeviceDataFragment target;

  private View viewBtnRun;

  private View viewBtnDeviceDataDetails;

  @UiThread
  public DeviceDataFragment_ViewBinding(final DeviceDataFragment target, View source) {
    this.target = target;

    View view;
    target.tvDeviceDataName = Utils.findRequiredViewAsType(source, R.id.tv_device_data_name, "field 'tvDeviceDataName'", TextView.class);
    target.tvDeviceDataStatus = Utils.findRequiredViewAsType(source, R.id.tv_device_data_status, "field 'tvDeviceDataStatus'", TextView.class);
    target.deviceDataViewpager = Utils.findRequiredViewAsType(source, R.id.device_data_viewpager, "field 'deviceDataViewpager'", ViewPager.class);
    target.deviceDataIndicator = Utils.findRequiredViewAsType(source, R.id.device_data_indicator, "field 'deviceDataIndicator'", CircleIndicator.class);
    target.ptrDeviceData = Utils.findRequiredViewAsType(source, R.id.ptr_device_data, "field 'ptrDeviceData'", PtrFrameLayout.class);
    // Both buttons share one handler, so DeviceDataFragment.onClick must tell them apart by the
    // passed view's id. The button views are kept in fields only so unbind can detach their
    // listeners.
    view = Utils.findRequiredView(source, R.id.btn_run, "method 'onClick'");
    viewBtnRun = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_device_data_details, "method 'onClick'");
    viewBtnDeviceDataDetails = view;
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
    DeviceDataFragment target = this.target;
    // A second call throws instead of doing nothing, because target is cleared before the fields,
    // so the guard trips on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceDataName = null;
    target.tvDeviceDataStatus = null;
    target.deviceDataViewpager = null;
    target.deviceDataIndicator = null;
    target.ptrDeviceData = null;

    viewBtnRun.setOnClickListener(null);
    viewBtnRun = null;
    viewBtnDeviceDataDetails.setOnClickListener(null);
    viewBtnDeviceDataDetails = null;
  }
}
