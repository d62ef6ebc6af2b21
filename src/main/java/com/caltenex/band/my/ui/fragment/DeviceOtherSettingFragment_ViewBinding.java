/*
 * Connects DeviceOtherSettingFragment's view fields to the inflated layout and routes taps from
 * seven views to its onClick method, following ButterKnife's Unbinder contract. The constructor
 * looks up each required id in source, casts the view to the field's type and stores it on the
 * fragment. For clickable views it also keeps the view here and attaches a debouncing listener.
 * unbind nulls every field it set, detaches all seven listeners and drops its own target
 * reference, and calling it a second time throws.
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
import com.kyleduo.switchbutton.SwitchButton;

public class DeviceOtherSettingFragment_ViewBinding implements Unbinder {
  private DeviceOtherSettingFragment target;

  /**
   * Each clickable view is held here as well as, where one exists, on the fragment, so unbind can
   * remove its listener after the fragment's fields are cleared; find_device,
   * tv_gseneor_calibration and tt_find_device have no fragment field and are reachable only
   * through these.
   */
  private View viewTimeSystem;

  private View viewDominantHand;

  private View viewDeviceLanguage;

  private View viewLocation;

  private View viewGsensorCalibration;

  private View viewFindDevice;

  private View viewTtFindDevice;

  /**
   * Must run on the main thread; a missing id or a view of the wrong class makes the lookup throw,
   * and the quoted description names the field or method in that error.
   */
  @UiThread
  public DeviceOtherSettingFragment_ViewBinding(final DeviceOtherSettingFragment target,
      View source) {
    this.target = target;

    View view;
    target.ttSettingArea = Utils.findRequiredViewAsType(source, R.id.tt_setting_area, "field 'ttSettingArea'", RelativeLayout.class);
    target.tvTimeSystem = Utils.findRequiredViewAsType(source, R.id.tv_time_system, "field 'tvTimeSystem'", TextView.class);
    // A view that is both a field and a click source is looked up once, then cast, so the same
    // instance receives the listener and is stored on the fragment.
    view = Utils.findRequiredView(source, R.id.time_system, "field 'timeSystem' and method 'onClick'");
    target.timeSystem = Utils.castView(view, R.id.time_system, "field 'timeSystem'", RelativeLayout.class);
    viewTimeSystem = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables itself on the
    // next main-thread pass, then forwards to onClick, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven listeners call the same onClick, so the fragment must tell them apart by the
        // view's id.
        target.onClick(v);
      }
    });
    target.tvDominantHand = Utils.findRequiredViewAsType(source, R.id.tv_dominant_hand, "field 'tvDominantHand'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dominant_hand, "field 'dominantHand' and method 'onClick'");
    target.dominantHand = Utils.castView(view, R.id.dominant_hand, "field 'dominantHand'", RelativeLayout.class);
    viewDominantHand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sbtnQuickView = Utils.findRequiredViewAsType(source, R.id.sbtn_quick_view, "field 'sbtnQuickView'", SwitchButton.class);
    target.sbtnSedentaryReminder = Utils.findRequiredViewAsType(source, R.id.sbtn_sedentary_reminder, "field 'sbtnSedentaryReminder'", SwitchButton.class);
    target.sedentaryReminder = Utils.findRequiredViewAsType(source, R.id.sedentary_reminder, "field 'sedentaryReminder'", RelativeLayout.class);
    target.tvDeviceLanguage = Utils.findRequiredViewAsType(source, R.id.tv_device_language, "field 'tvDeviceLanguage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_language, "field 'deviceLanguage' and method 'onClick'");
    target.deviceLanguage = Utils.castView(view, R.id.device_language, "field 'deviceLanguage'", RelativeLayout.class);
    viewDeviceLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.gsensorCalibration = Utils.findRequiredViewAsType(source, R.id.gsensor_calibration, "field 'gsensorCalibration'", LinearLayout.class);
    target.sbtnWeather = Utils.findRequiredViewAsType(source, R.id.sbtn_weather, "field 'sbtnWeather'", SwitchButton.class);
    target.weatherInfo = Utils.findRequiredViewAsType(source, R.id.weather_info, "field 'weatherInfo'", RelativeLayout.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.location, "field 'location' and method 'onClick'");
    target.location = Utils.castView(view, R.id.location, "field 'location'", RelativeLayout.class);
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvWeatherDes = Utils.findRequiredViewAsType(source, R.id.tv_weather_des, "field 'tvWeatherDes'", TextView.class);
    target.moSettingArea = Utils.findRequiredViewAsType(source, R.id.mo_setting_area, "field 'moSettingArea'", RelativeLayout.class);
    target.sbtnHeartRateTimingMeasure = Utils.findRequiredViewAsType(source, R.id.sbtn_heart_rate_timing_measure, "field 'sbtnHeartRateTimingMeasure'", SwitchButton.class);
    // Bound only for clicks: the fragment has no field for this view, so nothing is cast.
    view = Utils.findRequiredView(source, R.id.find_device, "method 'onClick'");
    viewFindDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gseneor_calibration, "method 'onClick'");
    viewGsensorCalibration = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tt_find_device, "method 'onClick'");
    viewTtFindDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceOtherSettingFragment target = this.target;
    // Calling unbind twice throws here; the target is cleared first so that check holds even if a
    // later step fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the released view hierarchy be collected while the
    // fragment object lives on.
    target.ttSettingArea = null;
    target.tvTimeSystem = null;
    target.timeSystem = null;
    target.tvDominantHand = null;
    target.dominantHand = null;
    target.sbtnQuickView = null;
    target.sbtnSedentaryReminder = null;
    target.sedentaryReminder = null;
    target.tvDeviceLanguage = null;
    target.deviceLanguage = null;
    target.gsensorCalibration = null;
    target.sbtnWeather = null;
    target.weatherInfo = null;
    target.tvLocation = null;
    target.location = null;
    target.tvWeatherDes = null;
    target.moSettingArea = null;
    target.sbtnHeartRateTimingMeasure = null;

    // Removing each listener breaks the link from the view back to the fragment held by the
    // anonymous listener.
    viewTimeSystem.setOnClickListener(null);
    viewTimeSystem = null;
    viewDominantHand.setOnClickListener(null);
    viewDominantHand = null;
    viewDeviceLanguage.setOnClickListener(null);
    viewDeviceLanguage = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewFindDevice.setOnClickListener(null);
    viewFindDevice = null;
    viewGsensorCalibration.setOnClickListener(null);
    viewGsensorCalibration = null;
    viewTtFindDevice.setOnClickListener(null);
    viewTtFindDevice = null;
  }
}
