/*
 * Connects the blood pressure detail screen's eighteen view fields to an inflated layout and
 * clears them on unbind. The constructor resolves each field by id with a typed lookup, and unbind
 * sets the same fields back to null. A field added to the screen must therefore be added to both
 * lists here.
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
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class BloodPressureDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound screen until unbind; null afterwards marks the bindings as cleared.
   */
  private BloodPressureDetailFragment target;

  /**
   * Must run on the UI thread with the inflated view as its source, since the views are looked up
   * from that source and not from the screen itself.
   */
  @UiThread
  public BloodPressureDetailFragment_ViewBinding(BloodPressureDetailFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, naming the
    // field by the quoted text. A layout missing any of these views therefore fails at bind time.
    target.tvMeasureHr = Utils.findRequiredViewAsType(source, R.id.tv_measure_hr, "field 'tvMeasureHr'", TextView.class);
    target.rlHrArea = Utils.findRequiredViewAsType(source, R.id.rl_hr_area, "field 'rlHrArea'", RelativeLayout.class);
    target.tvSystolicBlood = Utils.findRequiredViewAsType(source, R.id.tv_systolic_blood, "field 'tvSystolicBlood'", TextView.class);
    target.tvDiastolicBlood = Utils.findRequiredViewAsType(source, R.id.tv_diastolic_blood, "field 'tvDiastolicBlood'", TextView.class);
    target.llHrDesArea = Utils.findRequiredViewAsType(source, R.id.ll_hr_des_area, "field 'llHrDesArea'", LinearLayout.class);
    target.ivRateDegree = Utils.findRequiredViewAsType(source, R.id.iv_rate_degree, "field 'ivRateDegree'", ImageView.class);
    target.rateDegreeArea = Utils.findRequiredViewAsType(source, R.id.rate_degree_area, "field 'rateDegreeArea'", RelativeLayout.class);
    target.tvRateFatBuring = Utils.findRequiredViewAsType(source, R.id.tv_rate_fat_buring, "field 'tvRateFatBuring'", TextView.class);
    target.tvRateCardiopulmonary = Utils.findRequiredViewAsType(source, R.id.tv_rate_cardiopulmonary, "field 'tvRateCardiopulmonary'", TextView.class);
    target.tvRateFstamina = Utils.findRequiredViewAsType(source, R.id.tv_rate_fstamina, "field 'tvRateFstamina'", TextView.class);
    target.tvRateAnaerobic = Utils.findRequiredViewAsType(source, R.id.tv_rate_anaerobic, "field 'tvRateAnaerobic'", TextView.class);
    target.rlHrDisArea = Utils.findRequiredViewAsType(source, R.id.rl_hr_dis_area, "field 'rlHrDisArea'", RelativeLayout.class);
    target.tvHrUnit = Utils.findRequiredViewAsType(source, R.id.tv_hr_unit, "field 'tvHrUnit'", TextView.class);
    target.tvSbp = Utils.findRequiredViewAsType(source, R.id.tv_sbp, "field 'tvSbp'", TextView.class);
    target.tvSbpUnit = Utils.findRequiredViewAsType(source, R.id.tv_sbp_unit, "field 'tvSbpUnit'", TextView.class);
    target.tvMeasure = Utils.findRequiredViewAsType(source, R.id.tv_measure, "field 'tvMeasure'", TextView.class);
    target.tvDbp = Utils.findRequiredViewAsType(source, R.id.tv_dbp, "field 'tvDbp'", TextView.class);
    target.tvDbpUnit = Utils.findRequiredViewAsType(source, R.id.tv_dbp_unit, "field 'tvDbpUnit'", TextView.class);
  }

  /**
   * CallSuper requires any overriding unbind to call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    BloodPressureDetailFragment target = this.target;
    // Calling unbind a second time throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // screen reachable.
    this.target = null;

    // Clearing the fields lets the views be released while the screen object lives on; the screen
    // must not use them after this.
    target.tvMeasureHr = null;
    target.rlHrArea = null;
    target.tvSystolicBlood = null;
    target.tvDiastolicBlood = null;
    target.llHrDesArea = null;
    target.ivRateDegree = null;
    target.rateDegreeArea = null;
    target.tvRateFatBuring = null;
    target.tvRateCardiopulmonary = null;
    target.tvRateFstamina = null;
    target.tvRateAnaerobic = null;
    target.rlHrDisArea = null;
    target.tvHrUnit = null;
    target.tvSbp = null;
    target.tvSbpUnit = null;
    target.tvMeasure = null;
    target.tvDbp = null;
    target.tvDbpUnit = null;
  }
}
