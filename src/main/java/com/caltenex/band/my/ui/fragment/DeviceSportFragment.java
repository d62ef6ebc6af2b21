/*
 * Shows today's step count, distance, calories and active time from the band, with a goal line and
 * an animated progress image. Values arrive in one of two ways: as raw bytes in a
 * TypedPayloadNotifyEvent, which are parsed here, or, on yc bands, through mOnStepChangeListener,
 * which only stores them until the next sync event triggers a redraw. Both paths write the shared
 * mSteps, mDistance and mCalories fields. updateSportData then displays those fields, saves them
 * through BandUiStyleStore, uploads them and pushes the step count to the connection service. On
 * lazy init the screen is first filled from today's stored SportRecord, and EventBus delivery is
 * limited to the span from onCreateView to onDestroyView.
 */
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
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.SleepDataParser;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.event.TypedPayloadNotifyEvent;
import com.caltenex.band.my.event.NameEvent;
import com.caltenex.band.my.event.UnitSwitchEvent;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.anim.ProgressAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DistanceUtils;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.ByteUtils;
import com.yc.pedometer.sdk.StepChangeListener;

import java.text.DecimalFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运动
 */
public class DeviceSportFragment extends CrpBaseFragment {

    @BindView(R.id.tv_sport_actual)
    TextView tvSportActual;
    @BindView(R.id.tv_sport_goal)
    TextView tvSportGoal;
    @BindView(R.id.tv_blood_assessment)
    TextView tvDeviceSportDistance;
    @BindView(R.id.tv_resting)
    TextView tvDeviceSportCalorie;
    @BindView(R.id.tv_active)
    TextView tvDeviceSportTime;
    @BindView(R.id.device_sport_progress)
    ImageView deviceSportProgress;

    @BindView(R.id.tv_device_sport_distance_unit)
    TextView tvDeviceSportDistanceUnit;

    private ProgressAnimation mDataPregressAnimation;

    Unbinder unbinder;

    private DeviceDataUploadPresenter mDataUploadPresenter;
    private SportRecordDao mSportRecordDao;

    /**
     * Latest values shared by the sync handler, the yc listener and the goal handler; they stay 0
     * until the first sync, so a goal change before then redraws zeros.
     */
    private int mSteps = 0;
    private float mDistance = 0f;
    private int mCalories = 0;

    public DeviceSportFragment() {
    }

    /**
     * newInstance passes both dependencies here, not through the arguments bundle. An instance
     * the system rebuilds through the no-arg constructor makes its own in onCreateView.
     */
    public DeviceSportFragment(DeviceDataUploadPresenter dataUploadPresenter, SportRecordDao sportRecordDao) {
        this.mDataUploadPresenter = dataUploadPresenter;
        this.mSportRecordDao = sportRecordDao;

    }

    public static DeviceSportFragment newInstance(DeviceDataUploadPresenter dataUploadPresenter, SportRecordDao sportRecordDao) {
        DeviceSportFragment fragment = new DeviceSportFragment(dataUploadPresenter, sportRecordDao);
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_sport, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A null DAO marks an instance built by the no-arg constructor, so both dependencies are
        // created together here. The cast requires the host activity to be a HomeActivity,
        // otherwise it throws ClassCastException.
        if (mSportRecordDao == null) {
            mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
            mSportRecordDao = new SportRecordDaoImpl();
        }
        // Paired with the unregister in onDestroyView, which keeps event delivery inside the
        // lifetime of the bound views.
        EventBus.getDefault().register(this);

        mDataPregressAnimation = new ProgressAnimation(deviceSportProgress, 1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Needs the views and the DAO prepared in onCreateView; shows the stored goal and today's
        // saved record before any band data arrives.
        setGoalStep(AppSettings.getUserGoalSteps());
        setTodaySportData();
    }

    public void setYcStepChangeListener() {
        // Only yc bands register here; other bands fill the step fields from the byte payload of
        // sync events instead.
        if (BandTypes.isYcBand()) {
            com.yc.pedometer.sdk.b.getInstance(CrpApplication.getContext())
                    .setOnStepChangeListener(mOnStepChangeListener);
        }
    }


    //英制单位切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchImperialUnitEvent(UnitSwitchEvent event) {
        setTodaySportData();
    }

    //目标步数设置成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGoalStepEvent(NameEvent event) {
        // Integer.valueOf throws NumberFormatException if the event name is not a plain integer.
        // The redraw reuses the last synced values, so the progress reflects the new goal at once.
        setGoalStep(Integer.valueOf(event.name));
        setSportData(mSteps, mCalories, mDistance);
        setTargetCompletionDegree(mSteps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSportDataSyncEvent(TypedPayloadNotifyEvent event) {
        // On yc bands the payload is ignored and the values last stored by mOnStepChangeListener
        // are shown.
        if (BandTypes.isYcBand()) { // yc 手环运动数据直接显示
            updateSportData();
        } else {
            byte[] recordData = event.data;
            if (recordData == null) {
                LogUtils.e("运动数据为空");
                return;
            }

            LogUtils.i("运动数据: " + ByteUtils.byte2hex(recordData));
            float[] sportData = null;
            // Types 1 and 2 differ only in the flag passed to the parser; any other type leaves
            // sportData null, and the event is dropped without touching the fields.
            switch (event.type) {
                case 1:
                    sportData = SleepDataParser.parseSportData(recordData, true);
                    break;

                case 2:
                    sportData = SleepDataParser.parseSportData(recordData, false);
                    break;

                default:
                    sportData = null;
                    break;
            }
            if (sportData == null) {
                return;
            }
            // Parsed order is steps, distance, calories. The casts truncate fractions.
            mSteps = (int) sportData[0];
            // Example: a parsed result of {5234.0, 3870.5, 181.9} gives 5234 steps, 181 calories
            // and a distance of 3870.5.
            mCalories = (int) sportData[2];
            mDistance = sportData[1];

            updateSportData();
        }

    }

    private void updateSportData() {
        // Readings of 100000 steps or more skip display, saving, the notify step and upload, but
        // the 1005 state event below is still posted. For example, mSteps of 120000 only posts the
        // event.
        if (mSteps < 100000) {
            setSportData(mSteps, mCalories, mDistance);
            setTargetCompletionDegree(mSteps);

            BluetoothConnectService bluetoothConnectService = BluetoothConnectService.getInstance();
            if (bluetoothConnectService != null) {
                bluetoothConnectService.updataNotifyStep(mSteps);
            }

            // The record returned for the current date is the one the presenter uploads.
            SportRecord sportRecord = BandUiStyleStore.saveSportData(new Date(), mSteps, mCalories, mDistance);
            mDataUploadPresenter.uploadStep(sportRecord);
        }

        EventBus.getDefault().post(new BleConnectStateEvent(1005));
    }

    private void setTodaySportData() {
        SportRecord sportRecord = mSportRecordDao.getSportRecordOfDate(new Date());
        // With no record, or a record not dated today, the four value texts show -.- while the
        // goal text, distance unit and progress image keep whatever they held.
        if (sportRecord == null || !DateUtils2.isTodayOfLastRecord(sportRecord.getDate())) {
            tvSportActual.setText("-.-");
            tvDeviceSportTime.setText("-.-");
            tvDeviceSportCalorie.setText("-.-");
            tvDeviceSportDistance.setText("-.-");
            return;
        }
        int steps = sportRecord.getSteps();
        setSportData(steps, sportRecord.getCalory(), sportRecord.getDistance());
        setTargetCompletionDegree(steps);
    }

    private void setSportData(int steps, float calory, float distance) {
        // The 0.0 pattern gives one decimal place: 181 calories prints 181.0, and a duration of
        // 52.36 prints 52.4.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        float sportDuration = FitnessUtils.getTimeOfStep(steps);

        tvDeviceSportDistanceUnit.setText((DistanceUtils.getSportDistanceUnit(distance)));
        tvSportActual.setText(String.valueOf(steps));
        tvDeviceSportDistance.setText(DistanceUtils.formatSportDistance(distance));
        tvDeviceSportCalorie.setText(decimalFormat.format(calory));
        tvDeviceSportTime.setText(decimalFormat.format(sportDuration));

        // On yc bands every redraw also refreshes the step notification, and tapping that
        // notification opens HomeActivity.
        if (BandTypes.isYcBand()) {
            NotificationHelper.getInstance()
                    .setContentIntent(new Intent(getContext(), HomeActivity.class))
                    .setContentText(steps, true)
                    .show();
        }
    }

    private void setTargetCompletionDegree(int steps) {
        if (steps >= 0) {
            // Progress is the goal percentage divided by 1.64, then truncated. For example, 5000
            // of 10000 steps gives 50 / 1.64 = 30.49, so the animation runs from 0 to 30.
            float targetCompletionDegree = steps / (float) (AppSettings.getUserGoalSteps()) * 100f / 1.64f;
            mDataPregressAnimation.replay(0, (int) targetCompletionDegree);
        }

    }

    private void setGoalStep(int goalStep) {
        String step = getString(R.string.goal_step);
        tvSportGoal.setText(String.format(step, goalStep));
    }

    /**
     * yc Sdk 步数变换回调
     */
    public StepChangeListener mOnStepChangeListener = new StepChangeListener() {

        @Override
        public void onStepChange(int steps, float distance, int calories) {
            LogUtils.d(steps + "--" + distance + "--" + calories);
            // Only stores the values; nothing is redrawn until the next sync event reaches
            // onDeviceSportDataSyncEvent. For example, a distance of 1.25 from the SDK is stored
            // as 1250.
            mSteps = steps;
            mDistance = distance * 1000; // yc 距离单位 km
            mCalories = calories;

        }
    };
}
