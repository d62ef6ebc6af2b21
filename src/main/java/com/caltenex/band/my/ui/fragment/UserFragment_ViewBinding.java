/*
 * Connects UserFragment to its inflated layout: the constructor finds each required view by id,
 * stores it in the fragment's fields, and gives eight clickable views a debouncing listener that
 * forwards the tap to UserFragment.onClick. The clickable views are also kept in this object's own
 * fields so that unbind can detach their listeners. unbind may run only once per construction, and
 * after it the fragment's view fields are null; UserFragment calls it from onDestroyView.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.CircleImageView;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks this binding as already released.
   */
  private UserFragment target;

  /**
   * Each of these holds a clickable view only so unbind can remove its listener; the last three
   * have no matching field in the fragment.
   */
  private View accountSettingView;
  private View wechatSportView;
  private View onlineServiceView;
  private View userFeedbackView;
  private View userProfileView;
  private View userInfoAreaView;
  private View userGoalView;
  private View aboutUsView;

  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing from the layout or
    // the view has another type, so a layout mismatch fails at bind time instead of as a later
    // NullPointerException.
    target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserMaxSteps = Utils.findRequiredViewAsType(source, R.id.tv_user_max_steps, "field 'tvUserMaxSteps'", TextView.class);
    target.tvUserTotalDistance = Utils.findRequiredViewAsType(source, R.id.tv_user_total_distance, "field 'tvUserTotalDistance'", TextView.class);
    target.tvUserTotalDays = Utils.findRequiredViewAsType(source, R.id.tv_user_total_days, "field 'tvUserTotalDays'", TextView.class);
    target.tvUserGoalSteps = Utils.findRequiredViewAsType(source, R.id.tv_user_goal_steps, "field 'tvUserGoalSteps'", TextView.class);
    // Views that are both fields and click targets are found once, cast for the field, then given
    // the listener.
    view = Utils.findRequiredView(source, R.id.account_setting, "field 'accountSetting' and method 'onClick'");
    target.accountSetting = Utils.castView(view, R.id.account_setting, "field 'accountSetting'", RelativeLayout.class);
    accountSettingView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a quick double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat_sport, "field 'wechatSport' and method 'onClick'");
    target.wechatSport = Utils.castView(view, R.id.wechat_sport, "field 'wechatSport'", RelativeLayout.class);
    wechatSportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.online_service, "field 'onlineService' and method 'onClick'");
    target.onlineService = Utils.castView(view, R.id.online_service, "field 'onlineService'", RelativeLayout.class);
    onlineServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llNameArea = Utils.findRequiredViewAsType(source, R.id.ll_name_area, "field 'llNameArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_feedback, "field 'userFeedback' and method 'onClick'");
    target.userFeedback = Utils.castView(view, R.id.user_feedback, "field 'userFeedback'", RelativeLayout.class);
    userFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserTotalDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_user_total_distance_unit, "field 'tvUserTotalDistanceUnit'", TextView.class);
    // The field is typed View, so no cast is needed.
    target.aboutUsLine = Utils.findRequiredView(source, R.id.about_us_line, "field 'aboutUsLine'");
    view = Utils.findRequiredView(source, R.id.user_profile, "field 'userProfile' and method 'onClick'");
    target.userProfile = Utils.castView(view, R.id.user_profile, "field 'userProfile'", RelativeLayout.class);
    userProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound only for the click; the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.user_info_area, "method 'onClick'");
    userInfoAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_goal, "method 'onClick'");
    userGoalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us, "method 'onClick'");
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    // A second call throws because the first one set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the destroyed view hierarchy be garbage collected while the
    // fragment instance lives on.
    target.ivUserHead = null;
    target.tvUserName = null;
    target.tvUserMaxSteps = null;
    target.tvUserTotalDistance = null;
    target.tvUserTotalDays = null;
    target.tvUserGoalSteps = null;
    target.accountSetting = null;
    target.wechatSport = null;
    target.onlineService = null;
    target.llNameArea = null;
    target.userFeedback = null;
    target.tvUserTotalDistanceUnit = null;
    target.aboutUsLine = null;
    target.userProfile = null;

    // Removing each listener stops the views from holding a callback that forwards into the
    // fragment.
    accountSettingView.setOnClickListener(null);
    accountSettingView = null;
    wechatSportView.setOnClickListener(null);
    wechatSportView = null;
    onlineServiceView.setOnClickListener(null);
    onlineServiceView = null;
    userFeedbackView.setOnClickListener(null);
    userFeedbackView = null;
    userProfileView.setOnClickListener(null);
    userProfileView = null;
    userInfoAreaView.setOnClickListener(null);
    userInfoAreaView = null;
    userGoalView.setOnClickListener(null);
    userGoalView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
  }
}
