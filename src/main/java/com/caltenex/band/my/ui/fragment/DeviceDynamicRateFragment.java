/*
 * Shows and drives a heart-rate measurement screen fed by band events that arrive through EventBus
 * on the main thread. Live readings switch the screen into a measuring state (isMeasure plus an
 * animation) and show the rate. A finished dynamic-rate record comes back from DynamicRateParser
 * and then fills the chart, the start and end times and the count distribution, and is uploaded
 * through DeviceDataUploadPresenter. Tapping the data area while connected toggles measuring and
 * posts a start or stop command to the band. Timing-measure records are stored in
 * TimingHeartRateRecordStore and listed in a RecyclerView when the setting is on. Views are bound
 * in onCreateView and filled from the last saved record in onLazyInitView.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.HeartRateRecord;
import com.caltenex.band.my.ble.heartrate.HeartRateConverter;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.DynamicRateParser;
import com.caltenex.band.my.db.dao.DynamicRateRecordDao;
import com.caltenex.band.my.db.dao.achievement.DynamicRateRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.TimingHeartRateRecordStore;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DynamicRateEvent;
import com.caltenex.band.my.event.EnableEvent;
import com.caltenex.band.my.event.HeartRateDataEvent;
import com.caltenex.band.my.event.HeartRateEvent;
import com.caltenex.band.my.event.RealHeartRateEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.adapter.HeartRateTimingMeasureAdapter;
import com.caltenex.band.my.ui.anim.RateMeasureAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.DynamicRateChart;
import com.caltenex.band.my.ui.widgets.DynamicRateDistributionView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 健身心率.
 */
public class DeviceDynamicRateFragment extends CrpBaseFragment {

    /**
     * Milliseconds after a manual stop during which HeartRateDataEvent readings are ignored while
     * not measuring; see onBleDeviceRateSyncEvent.
     */
    private static final int STOP_MEASURE_PERIOD = 3000;

    Unbinder unbinder;
    @BindView(R.id.iv_dynamic_rate_measure)
    ImageView ivDynamicRateMeasure;
    @BindView(R.id.tv_average)
    TextView tvAverage;
    @BindView(R.id.tv_heart_rate)
    TextView tvHeartRate;
    @BindView(R.id.tv_rate_measure)
    TextView tvRateMeasure;
    @BindView(R.id.dynamic_rate_chart)
    DynamicRateChart dynamicRateChart;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.dynamic_rate_distribution)
    DynamicRateDistributionView dynamicRateDistribution;
    @BindView(R.id.scv_dynamic_rate)
    ScrollView scvDynamicRate;
    @BindView(R.id.rcv_heart_rate_timing_measure)
    RecyclerView rcvHeartRateTimingMeasure;
    @BindView(R.id.tv_normal_heart_rate)
    TextView tvNormalHeartRate;

    private RateMeasureAnimation mRateMeasureAnimation;
    /**
     * Single measuring flag; startMeasure and stopMeasure only act when it changes, so repeated
     * readings don't restart the animation or reset the views.
     */
    private boolean isMeasure = false;

    /**
     * Chart values, replaced from a record's JSON data; when the list is empty,
     * initDynamicRateChart first reduces it to a single 0.0 entry.
     */
    private ArrayList<Float> mDynamicRateData = new ArrayList<>();

    private DynamicRateRecordDao mDynamicRateRecordDao;
    private DynamicRateParser mDynamicRateDataParser;
    /**
     * Time of the last manual stop from onClick. It starts at 0, so the quiet period never applies
     * before the first stop.
     */
    private long mStopMeasuureDate;
    private DeviceDataUploadPresenter mDataUploadPresenter;

    private HeartRateTimingMeasureAdapter heartRateTimingMeasureAdapter;
    private TimingHeartRateRecordStore heartRateTimingMeasureRecord = new TimingHeartRateRecordStore();

    public DeviceDynamicRateFragment() {
    }

    /**
     * Collaborators passed here are used as given; the no-argument constructor leaves them null,
     * and onCreateView then creates defaults.
     */
    public DeviceDynamicRateFragment(DeviceDataUploadPresenter dataUploadPresenter,
                                     DynamicRateRecordDao dynamicRateRecordDao) {
        mDataUploadPresenter = dataUploadPresenter;
        mDynamicRateRecordDao = dynamicRateRecordDao;
    }

    /**
     * @return new instance of {@link DeviceDynamicRateFragment}
     */
    public static DeviceDynamicRateFragment newInstance(DeviceDataUploadPresenter dataUploadPresenter,
                                                        DynamicRateRecordDao dynamicRateRecordDao) {
        Bundle args = new Bundle();
        DeviceDynamicRateFragment fragment = new DeviceDynamicRateFragment(
                dataUploadPresenter, dynamicRateRecordDao);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_dynamic_rate, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so the subscriber methods below,
        // which write to bound views, only run while those views exist.
        EventBus.getDefault().register(this);

        mRateMeasureAnimation = new RateMeasureAnimation(ivDynamicRateMeasure);

        // Both collaborators are created together when the DAO is missing; the presenter needs the
        // host activity to be a HomeActivity, or the cast fails.
        if (mDynamicRateRecordDao == null) {
            mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
            mDynamicRateRecordDao = new DynamicRateRecordDaoImpl();
        }
        mDynamicRateDataParser = new DynamicRateParser(mDynamicRateRecordDao);

        // Reset with each new view so the fresh views start outside the measuring state.
        isMeasure = false;

        initHeartRateTimingMeasure();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMeasure) {
            mRateMeasureAnimation.play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMeasure) {
            mRateMeasureAnimation.stop();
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
        // Order matters: the rate is cleared first, setLastDynamicRate may then fill the rate and
        // mDynamicRateData, and only then does initDynamicRateChart read that list.
        setHeartRate(-1);
        setLastDynamicRate();

        initDynamicRateChart();

        // Only a stored record dated today is shown; otherwise null reaches
        // setHeartRateTimingMeasureData and the list is hidden.
        setHeartRateTimingMeasureData(getTodayHeartRateTimingMeasure());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleTimingMeasureHeartRate(HeartRateEvent heartRateEvent) {
        // The record is shown, stored as the latest timing record, and split into dynamic-rate
        // records; only those with an average above 0 are uploaded.
        HeartRateRecord heartRateRecord = HeartRateConverter.convert(heartRateEvent.getHeartRate());
        setHeartRateTimingMeasureData(heartRateRecord);

        heartRateTimingMeasureRecord.insertTimingMeasureHeartRate(heartRateRecord);

        List<DynamicRateRecord> recordList = HeartRateConverter.convertDynamicRate(heartRateRecord);
        for (DynamicRateRecord rateRecord : recordList) {
            if (rateRecord.getAverage() > 0) {
                mDataUploadPresenter.uploadHreatRate(rateRecord);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent connectStateEvent) {
        // For states 1001, 1003 and 1008 an active measurement is ended locally and no command is
        // sent to the band. Every other state is ignored here, including the 1007 that
        // onBleDeviceDynamicRateSyncEvent posts.
        switch (connectStateEvent.state) {
            case 1001:
            case 1003:
            case 1008:
                if (isMeasure) {
                    stopMeasure();
                }
                break;
            default:

                break;
        }
    }

    /**
     * 实时心率
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceRateSyncEvent(HeartRateDataEvent heartRateDataEvent) {
        // These readings are dropped entirely when BandTypes.isBpHrBand() is true.
        if (BandTypes.isBpHrBand()) {
            return;
        }
        // A reading passes while measuring, or once STOP_MEASURE_PERIOD has passed since the last
        // manual stop. Example: after a stop at 10,000 ms, a reading at 11,500 ms gives 1,500 <
        // 3,000 and is dropped, while one at 13,000 ms gives 3,000 and passes.
        if (isMeasure || (System.currentTimeMillis() - mStopMeasuureDate) >= STOP_MEASURE_PERIOD) {
            int heartRate = heartRateDataEvent.getHeartRate();
            // A reading of 255 ends the measurement and is not shown; any other value starts
            // measuring if needed and is displayed.
            if (heartRate == 255) {
                stopMeasure();
            } else {
                startMeasure();
                setHeartRate(heartRate);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDynamicRateSyncEvent(DynamicRateEvent dynamicRateEvent) {
        // The parser may return null; stopMeasure at the end still runs, so every dynamic-rate
        // event leaves the measuring state.
        DynamicRateRecord dynamicRateRecord = mDynamicRateDataParser.saveDynamicRateData(dynamicRateEvent.data);
        if (dynamicRateRecord != null) {
            String dynamicRateData = dynamicRateRecord.getData();
            mDynamicRateData = new ArrayList<>(JsonUtils.getListFromJSON(dynamicRateData, Float[].class));

            setHeartRate(dynamicRateRecord.getAverage());
            setStartMeasureTime(dynamicRateRecord.getStartDate());
            setStopMeasureTime(dynamicRateRecord.getEndDate());
            updateDynamicRateDistribution(dynamicRateRecord);
            // Because this fragment also subscribes to BleConnectStateEvent, it receives this post
            // itself, but 1007 falls to the default branch there.
            EventBus.getDefault().post(new BleConnectStateEvent(1007));

            mDataUploadPresenter.uploadHreatRate(dynamicRateRecord);

            notifyChartChanged();
        }

        stopMeasure();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceRealHeartRateEvent(RealHeartRateEvent realHeartRateEvent) {
        int realHeartRate = realHeartRateEvent.getRealHeartRate();
        // Unlike onBleDeviceRateSyncEvent, this path has no band-type check and no quiet period,
        // and no value ends the measurement.
        startMeasure();
        setHeartRate(realHeartRate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartRateTimingMeasureChangeEvent(EnableEvent enableEvent) {
        // Only disabling acts; after enabling, the list stays hidden until the next record passes
        // through setHeartRateTimingMeasureData, which also checks AppSettings.
        if (!enableEvent.isEnable()) {
            setHeartRateTimingMeasureDataVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ll_dynamic_rate_data)
    public void onClick() {
        // Taps do nothing while disconnected. The local state changes before the command is
        // posted, so the screen follows the tap whether or not the band responds.
        if (BleStatusHelper.isConnected()) {
            if (!isMeasure) {
                startMeasure();

                //发指令，开始测试心率
                sendStarMeasureDynamicRateCmd();
            } else {
                // Recorded before stopping to open the STOP_MEASURE_PERIOD window, so readings
                // still arriving from the band don't restart measuring at once.
                mStopMeasuureDate = System.currentTimeMillis();
                stopMeasure();

                //发指令，停止测试心率
                sendStopMeasureDynamicRateCmd();
            }
        }
    }

    private void setLastDynamicRate() {
        DynamicRateRecord lastDynamicRateRecord = mDynamicRateRecordDao.getLastDynamicRateRecord();
        if (lastDynamicRateRecord != null) {
            String dynamicRate = lastDynamicRateRecord.getData();
            // With an empty data string nothing here changes: the rate stays cleared and no times
            // or distribution are shown.
            if (!TextUtils.isEmpty(dynamicRate)) {
                mDynamicRateData = new ArrayList<>(JsonUtils.getListFromJSON(dynamicRate, Float[].class));
                setHeartRate(lastDynamicRateRecord.getAverage());
                setStartMeasureTime(lastDynamicRateRecord.getStartDate());
                setStopMeasureTime(lastDynamicRateRecord.getEndDate());
                updateDynamicRateDistribution(lastDynamicRateRecord);
            }
        }
    }

    private void initDynamicRateChart() {
        // When no record supplied values, the chart gets a single 0.0 entry.
        if (mDynamicRateData == null || mDynamicRateData.size() < 1) {
            getChartDataFillter();
        }

        int barColor = getResources().getColor(R.color.red);
        dynamicRateChart.initDynamicChart();
        dynamicRateChart.setBarColor(new int[]{barColor});
        dynamicRateChart.setBarHighlightColor(barColor);
        dynamicRateChart.setData(mDynamicRateData);
        dynamicRateChart.setVisibility(View.VISIBLE);
    }

    private void notifyChartChanged() {
        // Uses an incremental update only when the chart already holds a data set; otherwise it
        // runs the full setup, which also applies the bar colours.
        if (dynamicRateChart.getData() != null
                && dynamicRateChart.getData().getDataSetCount() > 0) {
            dynamicRateChart.notifyChanged(mDynamicRateData);
        } else {
            initDynamicRateChart();
        }
    }

    private void updateDynamicRateDistribution(DynamicRateRecord dynamicRateRecord) {
        int lightCount = dynamicRateRecord.getLightCount();
        int wightCount = dynamicRateRecord.getWightCount();
        int aerobicCount = dynamicRateRecord.getAerobicCount();
        int anaerobicCount = dynamicRateRecord.getAnaerobicCount();
        int maxCount = dynamicRateRecord.getMaxCount();

        dynamicRateDistribution.setDynamicRateData(lightCount, wightCount,
                aerobicCount, anaerobicCount, maxCount);
    }

    private void startMeasure() {
        if (!isMeasure) {
            isMeasure = true;
            mRateMeasureAnimation.play();
            tvRateMeasure.setVisibility(View.GONE);
            tvAverage.setVisibility(View.GONE);
            // Replaces the last value with the filler text until the first reading of this
            // measurement arrives.
            setHeartRate(-1);
        }
    }

    private void stopMeasure() {
        if (isMeasure) {
            isMeasure = false;
            mRateMeasureAnimation.stop();
            // After the animation stops, the image is set to a fixed drawable.
            ivDynamicRateMeasure.setBackgroundResource(R.drawable.graph_heart_61);
            tvRateMeasure.setVisibility(View.VISIBLE);
            tvAverage.setVisibility(View.VISIBLE);
        }
    }

    private void setHeartRate(int heartRate) {
        // Any value of 0 or less, including the -1 that callers pass to clear, shows the
        // data_fillers string instead of a number.
        String rate = (heartRate <= 0) ? getString(R.string.data_fillers) : String.valueOf(heartRate);

        tvHeartRate.setText(rate);
    }

    private void setStartMeasureTime(Date date) {
        if (date != null) {
            String time = DateUtils2.date2String(date, getString(R.string.date_format_of_time));
            tvStartTime.setText(time);
        }
    }

    private void setStopMeasureTime(Date date) {
        if (date != null) {
            String time = DateUtils2.date2String(date, getString(R.string.date_format_of_time));
            tvEndTime.setText(time);
        }
    }

    private void sendStarMeasureDynamicRateCmd() {
        // Start and stop post the same code 104 and differ only in the one payload byte: 0x00 here
        // and 0xFF in the stop command.
        byte[] payload = new byte[]{(byte) 0x00};
        BleCmdPoster.postBleCmd(new CodePayloadEvent(104, payload));
    }

    private void sendStopMeasureDynamicRateCmd() {
        byte[] payload = new byte[]{(byte) 0xFF};
        BleCmdPoster.postBleCmd(new CodePayloadEvent(104, payload));
    }

    private void getChartDataFillter() {
        mDynamicRateData.clear();
        mDynamicRateData.add(0.0f);
    }

    private void initHeartRateTimingMeasure() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rcvHeartRateTimingMeasure.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; setHeartRateTimingMeasureData later supplies each
        // record's list through setNewData.
        heartRateTimingMeasureAdapter = new HeartRateTimingMeasureAdapter(null);
        rcvHeartRateTimingMeasure.setAdapter(heartRateTimingMeasureAdapter);
    }

    private void setHeartRateTimingMeasureData(HeartRateRecord heartRateRecord) {
        // Shown only when the setting is on and a record exists; the record's heart-rate JSON
        // becomes the adapter's list of Integer values.
        if (AppSettings.getHeartRateTimingMeasure() && heartRateRecord != null) {
            setHeartRateTimingMeasureDataVisibility(View.VISIBLE);

            List heartRatelist = JsonUtils.getListFromJSON(heartRateRecord.getHeartRate(), Integer[].class);
            heartRateTimingMeasureAdapter.setNewData(heartRatelist);
        } else {
            setHeartRateTimingMeasureDataVisibility(View.GONE);
        }
    }

    private HeartRateRecord getTodayHeartRateTimingMeasure() {
        HeartRateRecord todayHeartRateTimingMeasure = null;
        HeartRateRecord heartRateRecord = heartRateTimingMeasureRecord.getTimingMeasureHeartRate();
        if (heartRateRecord != null) {
            // DateUtils.isToday compares against the device's current day, so a record from any
            // earlier day is not returned.
            boolean today = DateUtils.isToday(heartRateRecord.getDate().getTime());
            LogUtils.d("today: " + today);
            if (today) {
                todayHeartRateTimingMeasure = heartRateRecord;
            }
        }

        return todayHeartRateTimingMeasure;
    }

    private void setHeartRateTimingMeasureDataVisibility(int visibility) {
        // The list and its label always show or hide together.
        rcvHeartRateTimingMeasure.setVisibility(visibility);
        tvNormalHeartRate.setVisibility(visibility);
    }
}
