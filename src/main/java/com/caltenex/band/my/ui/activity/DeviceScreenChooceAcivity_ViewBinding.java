/*
 * Connects DeviceScreenChooceAcivity to its layout: the constructor looks up each required view
 * under the source view, casts it and assigns the activity's field. It also sets debounced click
 * listeners on the three style areas, all of which call target.onClick. unbind undoes this once,
 * clearing the fields and listeners, and a second call throws.
 */
package com.caltenex.band.my.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.TitleBar;

public class DeviceScreenChooceAcivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; set to null by unbind, which marks the binding
   * as cleared.
   */
  private DeviceScreenChooceAcivity target;

  /**
   * The three area views are kept only so unbind can remove their click listeners.
   */
  private View viewModernPortraitArea;

  private View viewClassicPortraitArea;

  private View viewClassicLandscapeArea;

  @UiThread
  public DeviceScreenChooceAcivity_ViewBinding(DeviceScreenChooceAcivity target) {
    // Binds against the window's decor view, so every id is looked up in the whole window view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceScreenChooceAcivity_ViewBinding(final DeviceScreenChooceAcivity target, View source) {
    this.target = target;

    View view;
    // The modern area is both a field and a click target, so it is looked up once and used for
    // both.
    view = Utils.findRequiredView(source, R.id.modern_portrait_area, "field 'modernPortraitArea' and method 'onClick'");
    target.modernPortraitArea = Utils.castView(view, R.id.modern_portrait_area, "field 'modernPortraitArea'", FrameLayout.class);
    viewModernPortraitArea = view;
    // DebouncingOnClickListener drops clicks that follow another too closely, then forwards the
    // clicked view, so onClick can tell the areas apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Each lookup throws when the id is missing or the view has another type, with the quoted text
    // naming the field in the message.
    target.tbScreenChooceTitle = Utils.findRequiredViewAsType(source, R.id.tb_screen_chooce_title, "field 'tbScreenChooceTitle'", TitleBar.class);
    target.ivUiStyle1 = Utils.findRequiredViewAsType(source, R.id.iv_classic_portrait, "field 'ivUiStyle1'", ImageView.class);
    target.ivUiStyle2 = Utils.findRequiredViewAsType(source, R.id.iv_modern_portrait, "field 'ivUiStyle2'", ImageView.class);
    target.ivUiStyle3 = Utils.findRequiredViewAsType(source, R.id.iv_classic_landscape, "field 'ivUiStyle3'", ImageView.class);
    target.ivDeviceShow = Utils.findRequiredViewAsType(source, R.id.iv_device_show, "field 'ivDeviceShow'", ImageView.class);
    target.bleStateBar = Utils.findRequiredViewAsType(source, R.id.screen_ble_state_bar, "field 'bleStateBar'", BleStateBar.class);
    // screenCover is declared as a plain View, so no cast is needed.
    target.screenCover = Utils.findRequiredView(source, R.id.screen_cover, "field 'screenCover'");
    target.ivUiStyle1Shadow = Utils.findRequiredViewAsType(source, R.id.iv_classic_portrait_shadow, "field 'ivUiStyle1Shadow'", ImageView.class);
    target.ivUiStyle2Shadow = Utils.findRequiredViewAsType(source, R.id.iv_modern_portrait_shadow, "field 'ivUiStyle2Shadow'", ImageView.class);
    target.ivUiStyle3Shadow = Utils.findRequiredViewAsType(source, R.id.iv_classic_landscape_shadow, "field 'ivUiStyle3Shadow'", ImageView.class);
    target.tvUiStyle1 = Utils.findRequiredViewAsType(source, R.id.tv_ui_style1, "field 'tvUiStyle1'", TextView.class);
    target.tvUiStyle2 = Utils.findRequiredViewAsType(source, R.id.tv_ui_style2, "field 'tvUiStyle2'", TextView.class);
    target.tvUiStyle3 = Utils.findRequiredViewAsType(source, R.id.tv_ui_style3, "field 'tvUiStyle3'", TextView.class);
    // The other two areas are not fields of the activity; only their listeners are set.
    view = Utils.findRequiredView(source, R.id.classic_portrait_area, "method 'onClick'");
    viewClassicPortraitArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.classic_landscape_area, "method 'onClick'");
    viewClassicLandscapeArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceScreenChooceAcivity target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modernPortraitArea = null;
    target.tbScreenChooceTitle = null;
    target.ivUiStyle1 = null;
    target.ivUiStyle2 = null;
    target.ivUiStyle3 = null;
    target.ivDeviceShow = null;
    target.bleStateBar = null;
    target.screenCover = null;
    target.ivUiStyle1Shadow = null;
    target.ivUiStyle2Shadow = null;
    target.ivUiStyle3Shadow = null;
    target.tvUiStyle1 = null;
    target.tvUiStyle2 = null;
    target.tvUiStyle3 = null;

    // Removing the listeners means a click after unbind no longer reaches the activity, whose view
    // fields are now null.
    viewModernPortraitArea.setOnClickListener(null);
    viewModernPortraitArea = null;
    viewClassicPortraitArea.setOnClickListener(null);
    viewClassicPortraitArea = null;
    viewClassicLandscapeArea.setOnClickListener(null);
    viewClassicLandscapeArea = null;
  }
}
