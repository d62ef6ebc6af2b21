/*
 * Hosts the firmware update screen. It picks a fragment and a title from the Intent extras and
 * mirrors the BLE connection state in a state bar with a covering view. When FIRMWARE_INFO is
 * present, the new-firmware fragment is shown; otherwise the latest-firmware fragment. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy. For release updates
 * while the band is disconnected, a "repair" title action opens DeviceFirmwareRepairActivity and
 * closes this screen.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.DeviceLatestFirmwareFragment;
import com.caltenex.band.my.ui.fragment.DeviceNewFirmwareFragment;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFirmwareUpgradeActivity extends CrpBaseActivity {

    /**
     * Values for the UPGRADE_TYPE extra; a missing extra reads as -1 and is treated as beta in
     * initTitle.
     */
    public static final int UPGRADE_TYPE_RELEASE = 1;
    public static final int UPGRADE_TYPE_BETA = 2;
    public static final String UPGRADE_TYPE = "upgrade_type";
    /**
     * Key for an optional serializable FirmwareVersionInfo extra.
     */
    public static final String FIRMWARE_INFO = "firmware_info";

    @BindView(R.id.tb_device_firmware)
    TitleBar tbDeviceFirmware;
    @BindView(R.id.device_firmware_ble_state_bar)
    BleStateBar bleStateBar;
    /**
     * The cover is shown for every state except 1002; see setBleStateBarState.
     */
    @BindView(R.id.device_firmware_cover)
    View cover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_firmware_upgrade);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initTitle();
        chooceFrigment();
        // Seeds the state bar from the current status, because connection events only arrive on
        // changes.
        setBleStateBarState(BleStatusHelper.getBleConnectionStatus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void chooceFrigment() {
        // The upgrade type, or -1 if the extra is absent, is passed to either fragment unchanged.
        FirmwareVersionInfo firmwareVersionInfo = (FirmwareVersionInfo) getIntent().getSerializableExtra(FIRMWARE_INFO);
        int upgradeType = getIntent().getIntExtra(UPGRADE_TYPE, -1);
        if (firmwareVersionInfo == null) {
            loadRootFragment(R.id.fl_device_firmware_container, DeviceLatestFirmwareFragment.newInstance(upgradeType));
        } else {
            loadRootFragment(R.id.fl_device_firmware_container, DeviceNewFirmwareFragment.newInstance(firmwareVersionInfo, upgradeType));
        }
    }

    private void initTitle() {
        // Any value other than UPGRADE_TYPE_RELEASE, including -1, gets the beta title and no
        // repair action.
        if (getIntent().getIntExtra(UPGRADE_TYPE, -1) == UPGRADE_TYPE_RELEASE) {
            tbDeviceFirmware.setTitleContent(getString(R.string.device_firmware_update));
            setTitleRightContent(getString(R.string.repair));
        } else {
            tbDeviceFirmware.setTitleContent(getString(R.string.firmware_beta_update));
        }
        tbDeviceFirmware.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbDeviceFirmware.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent bleStateEvent) {
        // Maps event states to state-bar states: 1001 becomes 1004, 1003 stays 1003, 1008 becomes
        // 1000, and every other value falls back to 1002, which also hides the cover.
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

    private void setBleStateBarState(int state) {
        bleStateBar.setStateBarState(state, getString(R.string.device_firmware_update));
        if (state == 1002) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleRightContent(String rightText) {
        // The repair action is added only if the band is disconnected when the title is built;
        // later connection events do not add or remove it.
        if (!BleStatusHelper.isConnected()) {
            tbDeviceFirmware.setRightAreaContext(-1, rightText);
            tbDeviceFirmware.setOnRightClickListener(new TitleBar.OnRightClickListener() {
                @Override
                public void onRightClick(int viewId) {
                    startActivity(new Intent(DeviceFirmwareUpgradeActivity.this, DeviceFirmwareRepairActivity.class));
                    finish();
                }
            });
        }
    }
}
