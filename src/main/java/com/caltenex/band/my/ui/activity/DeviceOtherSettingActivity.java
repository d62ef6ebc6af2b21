/*
 * Hosts DeviceOtherSettingFragment under a title bar and a BLE state bar that mirrors connection
 * events. The title shows the current city whenever a TextToggleEvent arrives with enabled set to
 * false. It resets to the default heading once the fragment back stack drops to one entry or
 * fewer. EventBus registration is tied to onCreate and onDestroy.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.TextToggleEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.DeviceOtherSettingFragment;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceOtherSettingActivity extends CrpBaseActivity {

    @BindView(R.id.tb_device_setting_title)
    TitleBar tbDeviceSettingTitle;
    @BindView(R.id.device_setting_ble_state_bar)
    BleStateBar bleStateBar;
    @BindView(R.id.device_setting_cover)
    View cover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_other_setting);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // When the activity is recreated, the restored fragment is reused instead of a second root
        // being loaded.
        if (findFragment(DeviceOtherSettingFragment.class) == null) {
            loadRootFragment(R.id.fl_device_setting_container, DeviceOtherSettingFragment.newInstance());
        }

        initTitle();
        setBleStateBarState(BleStatusHelper.getBleConnectionStatus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitle() {
        // An empty string selects the default heading in setTitle(String) below.
        setTitle("");
        tbDeviceSettingTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbDeviceSettingTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                // The back button goes through onBackPressedSupport rather than calling finish()
                // directly.
                onBackPressedSupport();
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // At one entry or fewer, the title returns to the default heading.
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    setTitle("");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent bleStateEvent) {
        // Event state 1001 becomes 1004, 1003 stays 1003, 1008 becomes 1000, and anything else
        // becomes 1002, which hides the cover.
        int bleState = 1002;
        switch (bleStateEvent.state) {
            case 1001:
                bleState = 1004;
                break;
            case 1003:
                bleState = 1003;
                break;
            case 1008:
                bleState = 1000;
                break;
            default:
                break;
        }

        setBleStateBarState(bleState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooceCityEvent(TextToggleEvent textToggleEvent) {
        // Only events with enabled false change the title.
        if (!textToggleEvent.enabled) {
            setTitle(textToggleEvent.text);
        }
    }

    private void setBleStateBarState(int state) {
        bleStateBar.setStateBarState(state, getString(R.string.device_other_setting));
        if (state == 1002) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This String overload writes to the TitleBar widget, not the window title. An empty or null
     * city gives the default heading; otherwise the city is formatted into R.string.current_city.
     */
    private void setTitle(String city) {
        if (TextUtils.isEmpty(city)) {
            tbDeviceSettingTitle.setTitleContent(getString(R.string.device_other_setting));
        } else {
            String title = String.format(getString(R.string.current_city), city);
            tbDeviceSettingTitle.setTitleContent(title);
        }
    }

}
