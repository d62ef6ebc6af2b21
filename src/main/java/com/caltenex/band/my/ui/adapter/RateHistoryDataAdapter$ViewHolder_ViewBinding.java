/*
 * Connects the five views of a RateHistoryDataAdapter.ViewHolder to the widgets of its inflated
 * row and clears them when the binding is released. Each id is required, so a layout missing one
 * of these views fails when the holder is created. After the first unbind, any further call
 * throws.
 */
package com.caltenex.band.my.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class RateHistoryDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RateHistoryDataAdapter.ViewHolder target;

  @UiThread
  public RateHistoryDataAdapter$ViewHolder_ViewBinding(RateHistoryDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The average and time-range views are bound even though this adapter always hides them,
    // because the shared row layout contains them.
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tv_average, "field 'tvAverage'", TextView.class);
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvRate'", TextView.class);
    target.tvDateDay = Utils.findRequiredViewAsType(source, R.id.tv_date_day, "field 'tvDateDay'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
    target.borderLine = Utils.findRequiredView(source, R.id.border_line, "field 'borderLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RateHistoryDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a second unbind throw.
    this.target = null;

    target.tvAverage = null;
    target.tvRate = null;
    target.tvDateDay = null;
    target.tvDateTime = null;
    target.borderLine = null;
  }
}
