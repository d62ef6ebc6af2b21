/*
 * Connects the views of a DynamicRateHistoryDataAdapter.ViewHolder to the widgets in its inflated
 * row, and later clears them. The constructor looks up each id in the row and assigns the result
 * to the matching holder field, so a row layout without one of these ids fails when the holder is
 * built rather than at first use. unbind clears the holder's fields and may run only once.
 */
package com.caltenex.band.my.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DynamicRateHistoryDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DynamicRateHistoryDataAdapter.ViewHolder target;

  @UiThread
  public DynamicRateHistoryDataAdapter$ViewHolder_ViewBinding(
      DynamicRateHistoryDataAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvRate'", TextView.class);
    target.tvDateDay = Utils.findRequiredViewAsType(source, R.id.tv_date_day, "field 'tvDateDay'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
    // border_line is bound as a plain View, so its widget type is not checked.
    target.borderLine = Utils.findRequiredView(source, R.id.border_line, "field 'borderLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicRateHistoryDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the holder's fields makes a second unbind call throw instead of
    // silently doing nothing.
    this.target = null;

    target.tvRate = null;
    target.tvDateDay = null;
    target.tvDateTime = null;
    target.borderLine = null;
  }
}
