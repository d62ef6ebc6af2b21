/*
 * Binds a DeviceDynamicRateFragment to its layout. Eleven required views are found by id and
 * written into the fragment's fields. The ll_dynamic_rate_data container gets a debounced listener
 * that calls the fragment's onClick with no arguments. The fragment creates this binding through
 * ButterKnife.bind in onCreateView and keeps it as its unbinder. In onDestroyView it unregisters
 * from EventBus and then calls unbind, which nulls the same eleven fields and removes the
 * listener.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.DynamicRateChart;
import com.caltenex.band.my.ui.widgets.DynamicRateDistributionView;

public class DeviceDynamicRateFragment_ViewBinding implements Unbinder {
  private DeviceDynamicRateFragment target;

  private View viewDynamicRateData;

  @UiThread
  public DeviceDynamicRateFragment_ViewBinding(final DeviceDynamicRateFragment target,
      View source) {
    this.target = target;

    View view;
    target.ivDynamicRateMeasure = Utils.findRequiredViewAsType(source, R.id.iv_dynamic_rate_measure, "field 'ivDynamicRateMeasure'", ImageView.class);
    target.tvAverage = Utils.findRequiredViewAsType(source, R.id.tv_average, "field 'tvAverage'", TextView.class);
    target.tvHeartRate = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate, "field 'tvHeartRate'", TextView.class);
    target.tvRateMeasure = Utils.findRequiredViewAsType(source, R.id.tv_rate_measure, "field 'tvRateMeasure'", TextView.class);
    target.dynamicRateChart = Utils.findRequiredViewAsType(source, R.id.dynamic_rate_chart, "field 'dynamicRateChart'", DynamicRateChart.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.dynamicRateDistribution = Utils.findRequiredViewAsType(source, R.id.dynamic_rate_distribution, "field 'dynamicRateDistribution'", DynamicRateDistributionView.class);
    target.scvDynamicRate = Utils.findRequiredViewAsType(source, R.id.scv_dynamic_rate, "field 'scvDynamicRate'", ScrollView.class);
    target.rcvHeartRateTimingMeasure = Utils.findRequiredViewAsType(source, R.id.rcv_heart_rate_timing_measure, "field 'rcvHeartRateTimingMeasure'", RecyclerView.class);
    target.tvNormalHeartRate = Utils.findRequiredViewAsType(source, R.id.tv_normal_heart_rate, "field 'tvNormalHeartRate'", TextView.class);
    // The clicked view is not passed on because the fragment's handler takes no arguments. The
    // container is kept in viewDynamicRateData only so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.ll_dynamic_rate_data, "method 'onClick'");
    viewDynamicRateData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceDynamicRateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind throw. From here on, the fragment's view
    // fields are null, so fragment code must not touch them after this call.
    this.target = null;

    target.ivDynamicRateMeasure = null;
    target.tvAverage = null;
    target.tvHeartRate = null;
    target.tvRateMeasure = null;
    target.dynamicRateChart = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.dynamicRateDistribution = null;
    target.scvDynamicRate = null;
    target.rcvHeartRateTimingMeasure = null;
    target.tvNormalHeartRate = null;

    viewDynamicRateData.setOnClickListener(null);
    viewDynamicRateData = null;
  }
}
