/*
 * Binds GenderChooceFragment's views: the constructor looks up the two TextViews and attaches
 * click listeners to the male and female views that forward to target.onClick, and unbind clears
 * all of them. The two click views are kept in fields so that unbind can remove their listeners.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;

public class GenderChooceFragment_ViewBinding implements Unbinder {
  private GenderChooceFragment target;

  private View maleView;
  private View femaleView;

  @UiThread
  public GenderChooceFragment_ViewBinding(final GenderChooceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that error.
    target.tvMaleEn = Utils.findRequiredViewAsType(source, R.id.tv_male_en, "field 'tvMaleEn'", TextView.class);
    target.tvFemaleEn = Utils.findRequiredViewAsType(source, R.id.tv_female_en, "field 'tvFemaleEn'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sex_male, "method 'onClick'");
    maleView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so one tap starts
    // SetUserInfoFragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_female, "method 'onClick'");
    femaleView = view;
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
    GenderChooceFragment target = this.target;
    // Clearing target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMaleEn = null;
    target.tvFemaleEn = null;

    // Removing the listeners drops their references to the fragment held by the views.
    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
  }
}
