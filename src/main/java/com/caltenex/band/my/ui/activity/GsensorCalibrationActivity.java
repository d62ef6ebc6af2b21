/*
 * Runs a g-sensor calibration. The start button sends one BLE command, and the screen then waits
 * on EventBus for a TypedValueEvent, after which it shows a completion toast and closes. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.TypedValueEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 快速查看校准
 */

public class GsensorCalibrationActivity extends CrpBaseActivity {

    @BindView(R.id.gsensor_calibration_title)
    TitleBar title;
    /**
     * True while no calibration is pending; cleared when the command is sent, so repeated taps
     * send it only once.
     */
    private boolean isGsensorCalibration = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsensor_calibration);
        ButterKnife.bind(this);
        //订阅
        EventBus.getDefault().register(this);
        title.setTitleContent(getString(R.string.quick_view_calibration));
        title.setLeftAreaContext(R.drawable.btn_back_selector, "");
        title.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开始校准
     */
    @OnClick(R.id.btn_start_calibration)
    public void onClick() {
        if (isGsensorCalibration) {
            isGsensorCalibration = false;
            BleCmdPoster.postBleCmd(new CodePayloadEvent(0x52, null));
        }
    }

    /**
     * Gsensor校准结束
     *
     * @param event 校准完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceTestCompleteEvent(TypedValueEvent event) {
        // Any TypedValueEvent ends the wait, whatever it carries and whether or not a calibration
        // was started.
        isGsensorCalibration = true;
        ToastUtils.showShort(this,getString(R.string.calibration_complete));
        finish();
    }
}
