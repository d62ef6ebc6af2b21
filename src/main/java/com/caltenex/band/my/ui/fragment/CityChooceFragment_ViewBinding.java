/*
 * Connects CityChooceFragment's view fields to the views of an inflated layout by id, and wires
 * the auto_location_area click to onChooceLocitionCity. The constructor does every lookup at once,
 * and unbind reverses them by clearing each field and the click listener. The fragment keeps this
 * object as its Unbinder and calls unbind from onDestroyView.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.kyleduo.switchbutton.SwitchButton;

import me.yokeyword.indexablerv.IndexableLayout;

public class CityChooceFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private CityChooceFragment target;

  /**
   * Held only so that unbind can remove the click listener from the same view.
   */
  private View autoLocationAreaView;

  @UiThread
  public CityChooceFragment_ViewBinding(CityChooceFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is absent or the
    // view has another type.
    target.searchview = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchview'", SearchView.class);
    target.searchviewArea = Utils.findRequiredViewAsType(source, R.id.searchview_area, "field 'searchviewArea'", RelativeLayout.class);
    target.sbtnAutoCity = Utils.findRequiredViewAsType(source, R.id.sbtn_auto_city, "field 'sbtnAutoCity'", SwitchButton.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.locationCityArea = Utils.findRequiredViewAsType(source, R.id.location_city_area, "field 'locationCityArea'", RelativeLayout.class);
    // This view backs both a field and a click handler, so it is found once and then cast
    // separately.
    View view = Utils.findRequiredView(source, R.id.auto_location_area, "field 'autoLocationArea' and method 'onChooceLocitionCity'");
    target.autoLocationArea = Utils.castView(view, R.id.auto_location_area, "field 'autoLocationArea'", LinearLayout.class);
    autoLocationAreaView = view;
    // The debouncing listener drops taps that follow too closely on a previous one before it calls
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooceLocitionCity();
      }
    });
    target.indexableLayout = Utils.findRequiredViewAsType(source, R.id.indexableLayout, "field 'indexableLayout'", IndexableLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CityChooceFragment target = this.target;
    // A second call to unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchview = null;
    target.searchviewArea = null;
    target.sbtnAutoCity = null;
    target.tvLocation = null;
    target.locationCityArea = null;
    target.autoLocationArea = null;
    target.indexableLayout = null;
    target.progress = null;
    target.flContainer = null;

    autoLocationAreaView.setOnClickListener(null);
    autoLocationAreaView = null;
  }
}
