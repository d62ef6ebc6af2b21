/*
 * Connects the blood oxygen detail screen's three text fields to the views of an inflated layout,
 * and clears them again on unbind.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class BloodOxygenDetailFragment_ViewBinding implements Unbinder {
  private BloodOxygenDetailFragment target;

  @UiThread
  public BloodOxygenDetailFragment_ViewBinding(BloodOxygenDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or if the view has another type; the
    // quoted text names the field in that error.
    target.tvBloodOxygen = Utils.findRequiredViewAsType(source, R.id.tv_blood_oxygen, "field 'tvBloodOxygen'", TextView.class);
    target.tvMeasure = Utils.findRequiredViewAsType(source, R.id.tv_measure, "field 'tvMeasure'", TextView.class);
    target.tvBloodOxygenUnit = Utils.findRequiredViewAsType(source, R.id.tv_blood_oxygen_unit, "field 'tvBloodOxygenUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BloodOxygenDetailFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBloodOxygen = null;
    target.tvMeasure = null;
    target.tvBloodOxygenUnit = null;
  }
}
