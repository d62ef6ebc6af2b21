/*
 * Connects DiscoverFragment to its layout: the constructor looks up five views by id into the
 * fragment's fields and wires a click on discover_recomment_area to onEventClick, and unbind
 * reverses both. A lookup throws if an id is missing or the view has a different type. The clicked
 * view is kept in recommentAreaView, so unbind can still remove its listener after the fragment
 * fields are cleared.
 */
package com.caltenex.band.my.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.CrpGridView;
import com.caltenex.band.my.ui.widgets.CrpScrollView;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  private View recommentAreaView;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    View view;
    target.discoverBanner = Utils.findRequiredViewAsType(source, R.id.discover_banner, "field 'discoverBanner'", ConvenientBanner.class);
    target.discoverItemList = Utils.findRequiredViewAsType(source, R.id.discover_item_list, "field 'discoverItemList'", CrpGridView.class);
    view = Utils.findRequiredView(source, R.id.discover_recomment_area, "field 'discoverRecommentArea' and method 'onEventClick'");
    target.discoverRecommentArea = Utils.castView(view, R.id.discover_recomment_area, "field 'discoverRecommentArea'", RelativeLayout.class);
    recommentAreaView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the main thread
    // re-enables clicks, so a quick double tap calls onEventClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEventClick();
      }
    });
    target.discoverRecommentList = Utils.findRequiredViewAsType(source, R.id.discover_recomment_list, "field 'discoverRecommentList'", RecyclerView.class);
    target.csvConnent = Utils.findRequiredViewAsType(source, R.id.csv_connent, "field 'csvConnent'", CrpScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // Calling unbind twice throws; DiscoverFragment calls it once, from onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discoverBanner = null;
    target.discoverItemList = null;
    target.discoverRecommentArea = null;
    target.discoverRecommentList = null;
    target.csvConnent = null;

    recommentAreaView.setOnClickListener(null);
    recommentAreaView = null;
  }
}
