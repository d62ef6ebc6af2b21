/*
 * Connects DeviceSleepFragment to its layout. The constructor looks up each annotated view by id,
 * stores it in the fragment's field and routes clicks on the two area views to the fragment's
 * onClick, and unbind reverses all of it. ButterKnife.bind in the fragment's onCreateView runs
 * this constructor and the fragment's onDestroyView calls unbind, so the fields hold views only
 * between those two calls.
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
import com.caltenex.band.my.ui.widgets.sleepview.SleepTimeDistributionView;

public class DeviceSleepFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, where it also acts as the already-unbound marker.
   */
  private DeviceSleepFragment target;

  /**
   * The two clickable views are kept so unbind can still remove their listeners after the
   * fragment's fields are nulled.
   */
  private View progressAreaView;

  private View detailAreaView;

  @UiThread
  public DeviceSleepFragment_ViewBinding(final DeviceSleepFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, and the quoted text names the field in the message.
    target.deviceSleepProgress = Utils.findRequiredViewAsType(source, R.id.device_sleep_progress, "field 'deviceSleepProgress'", ImageView.class);
    target.tvSleepDailyTimeHour = Utils.findRequiredViewAsType(source, R.id.tv_sleep_daily_time_hour, "field 'tvSleepDailyTimeHour'", TextView.class);
    target.tvSleepDailyTimeMinute = Utils.findRequiredViewAsType(source, R.id.tv_sleep_daily_time_minute, "field 'tvSleepDailyTimeMinute'", TextView.class);
    target.tvGoalSleep = Utils.findRequiredViewAsType(source, R.id.tv_goal_sleep, "field 'tvGoalSleep'", TextView.class);
    // Lookup and cast are split for the two click areas because the plain View is needed again for
    // the listener and for unbind.
    view = Utils.findRequiredView(source, R.id.device_sleep_progress_area, "field 'deviceSleepProgressArea' and method 'onClick'");
    target.deviceSleepProgressArea = Utils.castView(view, R.id.device_sleep_progress_area, "field 'deviceSleepProgressArea'", RelativeLayout.class);
    progressAreaView = view;
    // The debouncing listener ignores rapid repeat clicks, then passes the view to onClick, which
    // switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sleepTimeDistribution = Utils.findRequiredViewAsType(source, R.id.sleep_time_distribution, "field 'sleepTimeDistribution'", SleepTimeDistributionView.class);
    target.tvSleepStartTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_start_time, "field 'tvSleepStartTime'", TextView.class);
    target.tvSleepEndTimme = Utils.findRequiredViewAsType(source, R.id.tv_sleep_end_timme, "field 'tvSleepEndTimme'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_sleeep_detail_area, "field 'deviceSleeepDetailArea' and method 'onClick'");
    target.deviceSleeepDetailArea = Utils.castView(view, R.id.device_sleeep_detail_area, "field 'deviceSleeepDetailArea'", LinearLayout.class);
    detailAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvDeviceSleepDeepHour = Utils.findRequiredViewAsType(source, R.id.tv_device_sleep_deep_hour, "field 'tvDeviceSleepDeepHour'", TextView.class);
    target.tvDeviceSleepDeepMinte = Utils.findRequiredViewAsType(source, R.id.tv_device_sleep_deep_minte, "field 'tvDeviceSleepDeepMinte'", TextView.class);
    target.tvDeviceSleepLightHour = Utils.findRequiredViewAsType(source, R.id.tv_device_sleep_light_hour, "field 'tvDeviceSleepLightHour'", TextView.class);
    target.tvDeviceSleepLightMinte = Utils.findRequiredViewAsType(source, R.id.tv_device_sleep_light_minte, "field 'tvDeviceSleepLightMinte'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSleepFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceSleepProgress = null;
    target.tvSleepDailyTimeHour = null;
    target.tvSleepDailyTimeMinute = null;
    target.tvGoalSleep = null;
    target.deviceSleepProgressArea = null;
    target.sleepTimeDistribution = null;
    target.tvSleepStartTime = null;
    target.tvSleepEndTimme = null;
    target.deviceSleeepDetailArea = null;
    target.tvDeviceSleepDeepHour = null;
    target.tvDeviceSleepDeepMinte = null;
    target.tvDeviceSleepLightHour = null;
    target.tvDeviceSleepLightMinte = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    progressAreaView.setOnClickListener(null);
    progressAreaView = null;
    detailAreaView.setOnClickListener(null);
    detailAreaView = null;
  }
}
