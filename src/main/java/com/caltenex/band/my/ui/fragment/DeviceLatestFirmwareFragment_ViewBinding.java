/*
 * Connects the three text views of the latest-firmware layout to DeviceLatestFirmwareFragment. The
 * constructor throws if any id is absent or is not a TextView. unbind() nulls the fields and
 * clears target, so a second call throws IllegalStateException.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DeviceLatestFirmwareFragment_ViewBinding implements Unbinder {
  private DeviceLatestFirmwareFragment target;

  @UiThread
  public DeviceLatestFirmwareFragment_ViewBinding(DeviceLatestFirmwareFragment target,
      View source) {
    this.target = target;

    // The quoted description names the field in the error message when the lookup fails.
    target.tvDeviceFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_device_firmware_version, "field 'tvDeviceFirmwareVersion'", TextView.class);
    target.tvDeviceMacaddr = Utils.findRequiredViewAsType(source, R.id.tv_device_macaddr, "field 'tvDeviceMacaddr'", TextView.class);
    target.tvDeviceUserId = Utils.findRequiredViewAsType(source, R.id.tv_device_user_id, "field 'tvDeviceUserId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceLatestFirmwareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceFirmwareVersion = null;
    target.tvDeviceMacaddr = null;
    target.tvDeviceUserId = null;
  }
}
