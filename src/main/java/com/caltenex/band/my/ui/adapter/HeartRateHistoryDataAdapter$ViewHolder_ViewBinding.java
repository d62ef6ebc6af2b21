/*
 * Connects the five views of a HeartRateHistoryDataAdapter.ViewHolder, including the average
 * label, to the widgets in its inflated row, and later clears them. Each id is looked up once in
 * the constructor, so a row layout without one of these ids fails when the holder is built. unbind
 * clears every bound field and then refuses any second call by throwing.
 */
package com.caltenex.band.my.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class HeartRateHistoryDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HeartRateHistoryDataAdapter.ViewHolder target;

  @UiThread
  public HeartRateHistoryDataAdapter$ViewHolder_ViewBinding(
      HeartRateHistoryDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // tv_average is also required here, so any layout used with this holder must contain it even
    // when the adapter hides it.
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tv_average, "field 'tvAverage'", TextView.class);
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvRate'", TextView.class);
    target.tvDateDay = Utils.findRequiredViewAsType(source, R.id.tv_date_day, "field 'tvDateDay'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
    target.borderLine = Utils.findRequiredView(source, R.id.border_line, "field 'borderLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartRateHistoryDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw.
    this.target = null;

    target.tvAverage = null;
    target.tvRate = null;
    target.tvDateDay = null;
    target.tvDateTime = null;
    target.borderLine = null;
  }
}
