/*
 * Shows the band's blood-oxygen reading, starts and stops a measurement on the band, and stores
 * and uploads each result. A tap on the measure image sends a one-byte start or stop command
 * through BleCmdPoster and toggles mBloodOxygenMeasure, which drives the animation and the
 * placeholder text. Results arrive on the main thread as BloodOxygenEvent through EventBus. Each
 * result ends the measurement, updates the screen, is inserted as a BloodOxygenRecord through the
 * DAO and is passed to the upload presenter. On first display the last stored record is shown.
 */
package com.caltenex.band.my.ui.fragment;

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
import com.caltenex.band.my.db.dao.BloodOxygenRecordDao;
import com.caltenex.band.my.db.dao.achievement.BloodOxygenRecordDaoImpl;
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.event.BloodOxygenEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.anim.MeasureAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手环血氧界面。
 */
public class DeviceBloodOxygenFragment extends CrpBaseFragment {

    /**
     * Single-byte operation codes for the measure command; 0xFF becomes the byte -1 when cast.
     */
    private static final int START_BLOOD_OXYGEN_MEASURE = 0x00;
    private static final int STOP_BLOOD_OXYGEN_MEASURE = 0xFF;
    @BindView(R.id.tv_blood_oxygen)
    TextView tvBloodOxygen;
    @BindView(R.id.tv_measure)
    TextView tvMeasure;
    @BindView(R.id.iv_blood_oxygen_measure)
    ImageView ivBloodOxygenMeasure;
    Unbinder unbinder;

    private MeasureAnimation mMeasureAnimation;

    /**
     * True between startMeasure and stopMeasure; the lifecycle callbacks and the click handler all
     * branch on it.
     */
    private boolean mBloodOxygenMeasure = false;

    private DeviceDataUploadPresenter mDataUploadPresenter;
    private BloodOxygenRecordDao mBloodOxygenRecordDao;

    public DeviceBloodOxygenFragment() {
    }

    /**
     * Dependencies arrive through this constructor, so the arguments bundle stays empty. An
     * instance the system rebuilds through the empty one makes its own in onCreateView.
     */
    public DeviceBloodOxygenFragment(DeviceDataUploadPresenter deviceDataUploadPresenter
            , BloodOxygenRecordDao bloodOxygenRecordDao) {
        mDataUploadPresenter = deviceDataUploadPresenter;
        mBloodOxygenRecordDao = bloodOxygenRecordDao;
    }

    public static DeviceBloodOxygenFragment newInstance(DeviceDataUploadPresenter deviceDataUploadPresenter
            , BloodOxygenRecordDao bloodOxygenRecordDao) {
        Bundle args = new Bundle();

        DeviceBloodOxygenFragment fragment = new DeviceBloodOxygenFragment
                (deviceDataUploadPresenter, bloodOxygenRecordDao);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_oxygen, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Only the DAO is checked, so both collaborators are rebuilt together; the presenter needs
        // the host to be a HomeActivity.
        if (mBloodOxygenRecordDao == null) {
            mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
            mBloodOxygenRecordDao = new BloodOxygenRecordDaoImpl();
        }
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation when the fragment returns while a measurement is still running.
        if (mBloodOxygenMeasure) {
            mMeasureAnimation.play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBloodOxygenMeasure) {
            mMeasureAnimation.stop();
        }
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
        // The animation is created here on first display; onResume and the measure handlers use it
        // only while measuring, which can start only after this point.
        mMeasureAnimation = new MeasureAnimation(ivBloodOxygenMeasure);
        setLastBloodOxygen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleBloodOxygenSyncEvent(BloodOxygenEvent bloodOxygenEvent) {
        int bloodOxygen = bloodOxygenEvent.getBloodOxygen();
        // Negative readings are dropped and the measurement keeps running; zero passes this check
        // and is stored and uploaded, though setBloodOxygen shows it as the placeholder.
        if (bloodOxygen < 0) {
            return;
        }

        // The measuring state ends first, and the value then replaces the placeholder that
        // startMeasure set; for example, 97 is shown as "97".
        stopMeasure();
        setBloodOxygen(bloodOxygen);
        insertBloodOxygen(bloodOxygen);
        mDataUploadPresenter.uploadBloodOxygen(bloodOxygen);
    }

    private void setLastBloodOxygen() {
        BloodOxygenRecord bloodOxygenRecord = mBloodOxygenRecordDao.getLastRecord();
        if (bloodOxygenRecord == null) {
            return;
        }

        int bloodOxygen = bloodOxygenRecord.getBloodOxygen();
        setBloodOxygen(bloodOxygen);
    }

    private void setBloodOxygen(int bloodOxygen) {
        String bloodOxygenText;
        // Any value of zero or below shows the data_fillers string; startMeasure passes -1 to
        // clear the old reading.
        if (bloodOxygen <= 0) {
            bloodOxygenText = getString(R.string.data_fillers);
        } else {
            bloodOxygenText = String.valueOf(bloodOxygen);
        }
        tvBloodOxygen.setText(bloodOxygenText);
    }

    @OnClick(R.id.iv_blood_oxygen_measure)
    public void measureOptionClick() {
        // Local state flips before the command goes out, without waiting for any reply from the
        // band.
        if (mBloodOxygenMeasure) {
            stopMeasure();
            sendBloodOxygenMeasureCmd(STOP_BLOOD_OXYGEN_MEASURE);
        } else {
            startMeasure();
            sendBloodOxygenMeasureCmd(START_BLOOD_OXYGEN_MEASURE);
        }
    }

    private void startMeasure() {
        // Guarded so that repeated calls do not restart the animation or hide the label again.
        if (!mBloodOxygenMeasure) {
            mMeasureAnimation.play();

            tvMeasure.setVisibility(View.GONE);
            setBloodOxygen(-1);

            mBloodOxygenMeasure = true;
        }
    }

    private void stopMeasure() {
        if (mBloodOxygenMeasure) {
            mMeasureAnimation.stop();

            tvMeasure.setVisibility(View.VISIBLE);
            // Resets the measure image to a fixed drawable after the animation stops.
            ivBloodOxygenMeasure.setBackgroundResource(R.drawable.graph_o2_61);

            mBloodOxygenMeasure = false;
        }
    }

    private void sendBloodOxygenMeasureCmd(int operateCode) {
        byte[] data = new byte[1];
        data[0] = (byte) operateCode;
        // The command code and the one-byte payload are posted for the BLE layer through
        // BleCmdPoster.
        CodePayloadEvent bleCmd = new CodePayloadEvent(107
                , data);
        BleCmdPoster.postBleCmd(bleCmd);
    }

    private void insertBloodOxygen(int bloodOxygen) {
        BloodOxygenRecord bloodOxygenRecord = new BloodOxygenRecord();
        // Each record is stamped with the time the result arrived, not the time measuring began.
        bloodOxygenRecord.setDate(new Date());
        bloodOxygenRecord.setBloodOxygen(bloodOxygen);
        mBloodOxygenRecordDao.insertRecord(bloodOxygenRecord);
    }
}
