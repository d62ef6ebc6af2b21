/*
 * Shows a looping calibration animation and then waits for one of two EventBus events. A
 * BloodCalibrationEvent completes the animation, shows a toast and closes the screen. A
 * connection-state event with one of the three listed states completes the animation and shows a
 * failure message instead, leaving the screen open until the title bar's back button is tapped.
 * The subscription lasts from onCreate to onDestroy, both handlers share the one animation object,
 * and the failure handler's isComplete check keeps it from acting twice.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BloodCalibrationEvent;
import com.caltenex.band.my.ui.anim.CalibrationAnimation;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Blood-pressure calibration in progress. SetBloodCalibrationDataActivity has already sent the
 * reference reading (command 105); this screen waits for the band's answer, which the service
 * posts as BloodCalibrationEvent, and closes with a toast. Losing the band stops the wait.
 */
public class BpCalibrationActivity extends CrpBaseActivity {

    @BindView(R.id.tb_bp_calibration_title)
    TitleBar tbBpCalibrationTitle;
    @BindView(R.id.iv_bp_calibration)
    ImageView ivBpCalibration;
    @BindView(R.id.tv_bp_calibration_state)
    TextView tvBpCalibrationState;

    private CalibrationAnimation mCalibrationAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_calibration);
        ButterKnife.bind(this);
        // Unregistering happens only in onDestroy, so results still arrive while the screen is
        // paused or stopped.
        EventBus.getDefault().register(this);

        tbBpCalibrationTitle.setTitleContent(getString(R.string.blood_calibration_title));
        tbBpCalibrationTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbBpCalibrationTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });

        mCalibrationAnimation = new CalibrationAnimation(ivBpCalibration);
        mCalibrationAnimation.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode runs the handler on the UI thread whatever thread posted the event, so it may
     * change views and finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBloodCalibrationEvent(BloodCalibrationEvent event) {
        mCalibrationAnimation.complete();
        ToastUtils.showShort(this, getString(R.string.calibration_complete));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        switch (event.state) {
            // Connecting again, disconnected, Bluetooth off: the answer cannot come any more.
            case 1001:
            case 1003:
            case 1008:
                // Guards against a second lost-connection event, or one arriving after the result,
                // running complete again and overwriting the state text.
                if (!mCalibrationAnimation.isComplete()) {
                    mCalibrationAnimation.complete();
                    tvBpCalibrationState.setText(getString(R.string.bp_calibration_fail));
                }
                break;
            default:
                break;
        }
    }
}
