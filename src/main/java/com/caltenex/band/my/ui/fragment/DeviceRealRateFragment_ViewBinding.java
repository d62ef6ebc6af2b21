/*
 * Connects DeviceRealRateFragment's nine view fields to the inflated layout and forwards taps on
 * ll_rate_data to startRateMeasure, following ButterKnife's Unbinder contract. The fragment calls
 * unbind once in onDestroyView, which nulls every field, detaches the listener and makes any later
 * unbind throw.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DeviceRealRateFragment_ViewBinding implements Unbinder {
  private DeviceRealRateFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's llRateData field is cleared.
   */
  private View viewRateData;

  @UiThread
  public DeviceRealRateFragment_ViewBinding(final DeviceRealRateFragment target, View source) {
    this.target = target;

    View view;
    target.ivRateMeasure = Utils.findRequiredViewAsType(source, R.id.iv_rate_measure, "field 'ivRateMeasure'", ImageView.class);
    target.tvRateReal = Utils.findRequiredViewAsType(source, R.id.tv_rate_real, "field 'tvRateReal'", TextView.class);
    // Looked up once and cast, so the same instance is both the stored field and the click source;
    // a missing id or wrong class throws with this description.
    view = Utils.findRequiredView(source, R.id.ll_rate_data, "field 'llRateData' and method 'startRateMeasure'");
    target.llRateData = Utils.castView(view, R.id.ll_rate_data, "field 'llRateData'", LinearLayout.class);
    viewRateData = view;
    // Repeat taps arriving before the debouncing listener re-enables itself are dropped, so one
    // quick double tap starts one measurement.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startRateMeasure();
      }
    });
    target.ivRateDegree = Utils.findRequiredViewAsType(source, R.id.iv_rate_degree, "field 'ivRateDegree'", ImageView.class);
    target.rateDegreeArea = Utils.findRequiredViewAsType(source, R.id.rate_degree_area, "field 'rateDegreeArea'", RelativeLayout.class);
    target.tvRateFatBuring = Utils.findRequiredViewAsType(source, R.id.tv_rate_fat_buring, "field 'tvRateFatBuring'", TextView.class);
    target.tvRateCardiopulmonary = Utils.findRequiredViewAsType(source, R.id.tv_rate_cardiopulmonary, "field 'tvRateCardiopulmonary'", TextView.class);
    target.tvRateFstamina = Utils.findRequiredViewAsType(source, R.id.tv_rate_fstamina, "field 'tvRateFstamina'", TextView.class);
    target.tvRateAnaerobic = Utils.findRequiredViewAsType(source, R.id.tv_rate_anaerobic, "field 'tvRateAnaerobic'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceRealRateFragment target = this.target;
    // The target is cleared before the fields, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRateMeasure = null;
    target.tvRateReal = null;
    target.llRateData = null;
    target.ivRateDegree = null;
    target.rateDegreeArea = null;
    target.tvRateFatBuring = null;
    target.tvRateCardiopulmonary = null;
    target.tvRateFstamina = null;
    target.tvRateAnaerobic = null;

    viewRateData.setOnClickListener(null);
    viewRateData = null;
  }
}
