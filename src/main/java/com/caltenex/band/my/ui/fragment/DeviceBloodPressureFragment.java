package com.caltenex.band.my.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.MeasureStateChecker;
import com.caltenex.band.my.db.dao.BloodPressureRecordDao;
import com.caltenex.band.my.db.dao.achievement.BloodPressureRecordDaoImpl;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BloodMeasureEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DataEvent;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.SetBloodCalibrationDataActivity;
import com.caltenex.band.my.ui.anim.MeasureAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手环血压界面: the last reading, a measurement started here or on the band, and the way to
 * calibration.
 * <p>
 * Command 105 carries three bytes, heart rate, systolic and diastolic pressure: the app sends
 * zeros to start and 0xFF to stop; the band answers zeros when it starts, the reading when done
 * and 0xFF when it stopped without one.
 */
public class DeviceBloodPressureFragment extends CrpBaseFragment {

    /**
     * True while this page waits for a reading. The service reads it: while true, a 105 from the
     * band reaches this page as DataEvent; otherwise it is a measurement the band started
     * (HomeActivity, then BloodMeasureEvent) or the answer to a calibration.
     */
    public static boolean isMeasureBlood = false;

    private static final int START_BLOOD_MEASURE = 0x00;
    private static final int STOP_BLOOD_MEASURE = 0xFF;

    @BindView(R.id.iv_blood_measure)
    ImageView ivBloodMeasure;
    @BindView(R.id.tv_systolic_blood)
    TextView tvSystolicBlood;
    @BindView(R.id.tv_diastolic_blood)
    TextView tvDiastolicBlood;
    @BindView(R.id.tv_measure_hr)
    TextView tvMeasureHr;
    @BindView(R.id.tv_measure)
    TextView tvMeasure;
    Unbinder unbinder;

    private MeasureAnimation mMeasureAnimation;

    private DeviceDataUploadPresenter mDataUploadPresenter;
    private BloodPressureRecordDao mBloodPressureRecordDao;

    public DeviceBloodPressureFragment() {
    }

    /**
     * Dependencies arrive through this constructor, so the arguments bundle stays empty. An
     * instance the system rebuilds through the empty one makes its own in onCreateView.
     */
    public DeviceBloodPressureFragment(DeviceDataUploadPresenter deviceDataUploadPresenter
            , BloodPressureRecordDao bloodPressureRecordDao) {
        mDataUploadPresenter = deviceDataUploadPresenter;
        mBloodPressureRecordDao = bloodPressureRecordDao;
    }

    public static DeviceBloodPressureFragment newInstance(DeviceDataUploadPresenter deviceDataUploadPresenter
            , BloodPressureRecordDao bloodPressureRecordDao) {
        Bundle args = new Bundle();

        DeviceBloodPressureFragment fragment = new DeviceBloodPressureFragment
                (deviceDataUploadPresenter, bloodPressureRecordDao);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_blood_pressure, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Made with the view, not at lazy init: a measurement the band starts may arrive while
        // this page is still off screen.
        mMeasureAnimation = new MeasureAnimation(ivBloodMeasure);
        if (mBloodPressureRecordDao == null) {
            mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
            mBloodPressureRecordDao = new BloodPressureRecordDaoImpl();
        }
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMeasureBlood) {
            mMeasureAnimation.play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMeasureBlood) {
            mMeasureAnimation.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is static: a page without a view can show no reading, so the band's answers go
        // the other way again.
        isMeasureBlood = false;
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setLastBloodPressure();
    }

    /**
     * 本页发起的测量的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleBloodPressureEvent(DataEvent dataEvent) {
        setMeasureData(dataEvent.data);
    }

    /**
     * 手环发起的血压测量: it is shown as running here; its data may already be the reading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceBloodMeasureEvent(BloodMeasureEvent bloodMeasureEvent) {
        startMeasure();
        setMeasureData(bloodMeasureEvent.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        switch (event.state) {
            // Connecting again, disconnected, Bluetooth off: no reading can come any more.
            case 1001:
            case 1003:
            case 1008:
                stopMeasure();
                break;
            default:
                break;
        }
    }

    private void setMeasureData(byte[] data) {
        if (MeasureStateChecker.isStopMeasure(data)) {
            stopMeasure();
            return;
        }
        if (data == null || data.length < 3) {
            return;
        }
        int hr = data[0] & 0xFF;
        int sbp = data[1] & 0xFF;
        int dbp = data[2] & 0xFF;
        // Zeros only say the measurement has started; the reading follows.
        if (sbp <= 0 || dbp <= 0) {
            return;
        }

        stopMeasure();
        setBloodPressure(sbp, dbp, hr);
        BloodPressureRecord bloodPressureRecord = insertBloodPressure(hr, sbp, dbp);
        mDataUploadPresenter.uploadBloodPressure(bloodPressureRecord);
    }

    private void setLastBloodPressure() {
        BloodPressureRecord bloodPressureRecord = mBloodPressureRecordDao.getLastBloodRecord();
        if (bloodPressureRecord == null) {
            return;
        }

        setBloodPressure(bloodPressureRecord.getSbp(), bloodPressureRecord.getDbp(),
                bloodPressureRecord.getHr());
    }

    /**
     * Zero or negative values show the placeholder; startMeasure passes -1 to blank the old
     * reading.
     */
    private void setBloodPressure(int sbp, int dbp, int hr) {
        tvSystolicBlood.setText(getValueText(sbp));
        tvDiastolicBlood.setText(getValueText(dbp));
        tvMeasureHr.setText(getValueText(hr));
    }

    private String getValueText(int value) {
        if (value <= 0) {
            return getString(R.string.data_fillers);
        }
        return String.valueOf(value);
    }

    @OnClick(R.id.iv_blood_measure)
    public void measureOptionClick() {
        // Toggles the measurement: local UI state changes first, then the matching command goes to
        // the band. Without a connection no answer could come, so nothing starts.
        if (isMeasureBlood) {
            stopMeasure();
            sendBloodMeasureCmd(STOP_BLOOD_MEASURE);
        } else if (BleStatusHelper.isConnected()) {
            startMeasure();
            sendBloodMeasureCmd(START_BLOOD_MEASURE);
        }
    }

    @OnClick(R.id.tv_blood_calibration)
    public void startBloodCalibration() {
        startActivity(new Intent(getContext(), SetBloodCalibrationDataActivity.class));
    }

    private void startMeasure() {
        if (!isMeasureBlood) {
            mMeasureAnimation.play();

            tvMeasure.setText(getString(R.string.bp_measuring));
            setBloodPressure(-1, -1, -1);

            isMeasureBlood = true;
        }
    }

    private void stopMeasure() {
        if (isMeasureBlood) {
            mMeasureAnimation.stop();

            tvMeasure.setText(getString(R.string.tap_to_measure));

            isMeasureBlood = false;
        }
    }

    private void sendBloodMeasureCmd(int operateCode) {
        byte[] data = new byte[3];
        data[0] = (byte) operateCode;
        data[1] = (byte) operateCode;
        data[2] = (byte) operateCode;
        BleCmdPoster.postBleCmd(new CodePayloadEvent(105, data));
    }

    private BloodPressureRecord insertBloodPressure(int hr, int sbp, int dbp) {
        BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
        bloodPressureRecord.setDate(new Date());
        bloodPressureRecord.setHr(hr);
        bloodPressureRecord.setSbp(sbp);
        bloodPressureRecord.setDbp(dbp);
        mBloodPressureRecordDao.insertBloodRecord(bloodPressureRecord);
        return bloodPressureRecord;
    }
}
