/*
 * Connects DeviceSportFragment to its inflated layout: the constructor finds each view by id and
 * stores it in the matching fragment field, and unbind clears those fields again.
 * findRequiredViewAsType throws if a view is absent or of another type, so the layout must contain
 * all seven ids. The ids follow the @BindView annotations as declared, so tvDeviceSportDistance
 * comes from tv_blood_assessment, tvDeviceSportCalorie from tv_resting and tvDeviceSportTime from
 * tv_active.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class DeviceSportFragment_ViewBinding implements Unbinder {
  private DeviceSportFragment target;

  @UiThread
  public DeviceSportFragment_ViewBinding(DeviceSportFragment target, View source) {
    this.target = target;

    target.deviceSportProgress = Utils.findRequiredViewAsType(source, R.id.device_sport_progress, "field 'deviceSportProgress'", ImageView.class);
    target.tvDeviceSportDistance = Utils.findRequiredViewAsType(source, R.id.tv_blood_assessment, "field 'tvDeviceSportDistance'", TextView.class);
    target.tvDeviceSportCalorie = Utils.findRequiredViewAsType(source, R.id.tv_resting, "field 'tvDeviceSportCalorie'", TextView.class);
    target.tvDeviceSportTime = Utils.findRequiredViewAsType(source, R.id.tv_active, "field 'tvDeviceSportTime'", TextView.class);
    target.tvSportActual = Utils.findRequiredViewAsType(source, R.id.tv_sport_actual, "field 'tvSportActual'", TextView.class);
    target.tvSportGoal = Utils.findRequiredViewAsType(source, R.id.tv_sport_goal, "field 'tvSportGoal'", TextView.class);
    target.tvDeviceSportDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_device_sport_distance_unit, "field 'tvDeviceSportDistanceUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSportFragment target = this.target;
    // A second unbind throws, so the fragment must call it exactly once per bind, which
    // onDestroyView does.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceSportProgress = null;
    target.tvDeviceSportDistance = null;
    target.tvDeviceSportCalorie = null;
    target.tvDeviceSportTime = null;
    target.tvSportActual = null;
    target.tvSportGoal = null;
    target.tvDeviceSportDistanceUnit = null;
  }
}
