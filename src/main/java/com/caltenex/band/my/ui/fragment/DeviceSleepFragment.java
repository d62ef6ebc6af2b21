/*
 * Shows today's sleep for the connected band: total, deep and light hours and minutes, progress
 * toward an age-based goal and, on tap, a time-distribution chart read from the stored record.
 * Values arrive two ways: for YC bands the SDK change callback fills the deep, light and
 * distribution fields through querySleepData, while other bands send a raw payload to
 * onDeviceSleepDataSyncEvent, which parses it into the same fields. Either way that event handler
 * then calls updateSleepTime, which saves, displays and uploads the totals. The DAO serves the
 * stored record for the first display and for the chart, and EventBus registration spans
 * onCreateView to onDestroyView.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.device2.SportSleepSyncManager;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.SleepDataParser;
import com.caltenex.band.my.db.dao.SleepRecordDao;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.TypedPayloadEvent;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.anim.ProgressAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.sleepview.SleepTimeDistributionView;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.SleepTimeUtils;
import com.yc.pedometer.model.SleepTimeInfo;
import com.yc.pedometer.sdk.PedometerSleepManager;
import com.yc.pedometer.sdk.SleepChangeListener;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSleepFragment extends CrpBaseFragment {
    @BindView(R.id.device_sleep_progress)
    ImageView deviceSleepProgress;
    @BindView(R.id.tv_sleep_daily_time_hour)
    TextView tvSleepDailyTimeHour;
    @BindView(R.id.tv_sleep_daily_time_minute)
    TextView tvSleepDailyTimeMinute;
    @BindView(R.id.tv_goal_sleep)
    TextView tvGoalSleep;
    @BindView(R.id.device_sleep_progress_area)
    RelativeLayout deviceSleepProgressArea;

    @BindView(R.id.sleep_time_distribution)
    SleepTimeDistributionView sleepTimeDistribution;
    @BindView(R.id.tv_sleep_start_time)
    TextView tvSleepStartTime;
    @BindView(R.id.tv_sleep_end_timme)
    TextView tvSleepEndTimme;
    @BindView(R.id.device_sleeep_detail_area)
    LinearLayout deviceSleeepDetailArea;

    @BindView(R.id.tv_device_sleep_deep_hour)
    TextView tvDeviceSleepDeepHour;
    @BindView(R.id.tv_device_sleep_deep_minte)
    TextView tvDeviceSleepDeepMinte;
    @BindView(R.id.tv_device_sleep_light_hour)
    TextView tvDeviceSleepLightHour;
    @BindView(R.id.tv_device_sleep_light_minte)
    TextView tvDeviceSleepLightMinte;

    private DeviceDataUploadPresenter mDataUploadPresenter;
    private ProgressAnimation dataPregressAnimation;
    /**
     * Deep and light sleep in minutes, shared by querySleepData, the sync event handler and
     * updateSleepTime; they keep their last values until one of the first two overwrites them.
     */
    private int mDeepSleepTime = 0;
    private int mLightSleepTime = 0;
    private SleepRecordDao mSleepRecordDao;
    /**
     * Distribution text built by SleepDataParser and saved with the record; it is empty when the
     * YC SDK reports no sleep for today.
     */
    private String mSleepDistribution;

    Unbinder unbinder;

    public DeviceSleepFragment() {
    }

    /**
     * An instance the system rebuilds through the no-argument constructor makes its own
     * presenter and DAO in onCreateView.
     */
    public DeviceSleepFragment(DeviceDataUploadPresenter dataUploadPresenter, SleepRecordDao sleepRecordDao) {
        mDataUploadPresenter = dataUploadPresenter;
        mSleepRecordDao = sleepRecordDao;
    }

    public static DeviceSleepFragment newInstance(DeviceDataUploadPresenter presenter, SleepRecordDao sleepRecordDao) {
        // The arguments Bundle stays empty; the presenter and DAO travel only through the
        // constructor fields.
        Bundle args = new Bundle();

        DeviceSleepFragment fragment = new DeviceSleepFragment(presenter, sleepRecordDao);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_sleep, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Only the DAO is tested, but both dependencies are replaced together. The host activity
        // must be a HomeActivity here or the cast throws.
        if (mSleepRecordDao == null) {
            mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
            mSleepRecordDao = new SleepRecordDaoImpl();
        }
        // Paired with unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice, so a view re-created without the matching destroy would fail here.
        EventBus.getDefault().register(this);

        // The animation drives the progress image that was just bound, so it must be built after
        // ButterKnife.bind.
        dataPregressAnimation = new ProgressAnimation(deviceSleepProgress, 2);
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
        // Fills the goal label and the stored values from the DAO without waiting for a band sync.
        super.onLazyInitView(savedInstanceState);
        setGoalSleep(getGoalSleepTime());
        setTodaySleepData();
    }

    @OnClick({R.id.device_sleep_progress_area, R.id.device_sleeep_detail_area})
    public void onClick(View view) {
        // The two areas replace each other: tapping the progress area loads the chart and hides
        // itself, and tapping the detail area brings the progress area back.
        switch (view.getId()) {
            case R.id.device_sleep_progress_area:
                setSleepTimeDistribution();
                break;
            case R.id.device_sleeep_detail_area:
                deviceSleepProgressArea.setVisibility(View.VISIBLE);
                deviceSleeepDetailArea.setVisibility(View.GONE);
                break;
        }
    }

    public SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {
        // This only refreshes the fields; the screen changes when the next TypedPayloadEvent
        // reaches onDeviceSleepDataSyncEvent, which for YC bands uses these fields.
        @Override
        public void onSleepChange() {
            querySleepData();
        }
    };

    public void setYcSleepChangeListener() {
        // Does nothing for other bands. For YC bands it asks the sync manager to refresh sleep
        // data, then hooks the SDK callback so later changes refill the fields.
        if (BandTypes.isYcBand()) {
            SportSleepSyncManager.getInstance().updateSleepData();
            PedometerSleepManager.getInstance(CrpApplication.getContext()).setOnSleepChangeListener(mOnSleepChangeListener);
        }
    }

    private void querySleepData() {
        SleepTimeInfo timeInfo = SportSleepSyncManager.getInstance().getTodaySleepTimeInfo();
        // A null info means no sleep for today, and the else branch zeroes the fields so an older
        // night's values are not saved again.
        if (timeInfo != null) {
            mDeepSleepTime = timeInfo.getDeepTime();
            mLightSleepTime = timeInfo.getLightTime();
            LogUtils.d("total sleep time: " + timeInfo.getSleepTotalTime());

            // The SDK's state, duration and time-point arrays are combined into one distribution
            // string.
            mSleepDistribution = SleepDataParser.parseTtSleepDistributionInfo(timeInfo.getSleepStatueArray(), timeInfo.getDurationTimeArray(), timeInfo.getTimePointArray());
            LogUtils.d(mSleepDistribution);
        } else {
            mDeepSleepTime = 0;
            mLightSleepTime = 0;
            mSleepDistribution = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSleepDataSyncEvent(TypedPayloadEvent event) {
        // YC bands deliver their values through querySleepData instead of the event payload
        if (!BandTypes.isYcBand()) {
            byte[] data = event.data;
            if (data == null) {
                LogUtils.e("no sleep data");
                return;
            }
            LogUtils.d("sleep data: " + ByteUtils.byte2hex(data));

            String[] sleepInfoArray = null;
            // Types 1 and 2 differ only in the first flag passed to the parser. Any other type
            // leaves the array null, so the method returns without touching the fields, calling
            // updateSleepTime or posting its event.
            switch (event.type) {
                case 1:
                    sleepInfoArray = SleepDataParser.parseSleepData(data, true, false);
                    break;
                case 2:
                    sleepInfoArray = SleepDataParser.parseSleepData(data, false, false);
                    break;
            }

            if (sleepInfoArray == null) {
                return;
            }

            // Element 0 holds deep minutes and element 1 light minutes, both as decimal strings;
            // element 2 holds the distribution.
            mDeepSleepTime = Integer.parseInt(sleepInfoArray[0]);
            mLightSleepTime = Integer.parseInt(sleepInfoArray[1]);
            mSleepDistribution = sleepInfoArray[2];
        }

        updateSleepTime();
    }

    private void updateSleepTime() {
        // A total of a full day (1440 minutes) or more is neither saved, shown nor uploaded; for
        // example deep 90 plus light 300 gives 390 and passes. The 1006 event below is posted
        // either way.
        if (mDeepSleepTime + mLightSleepTime < 24 * 60) {
            // The record returned by the save is the one uploaded, so saving must come first.
            SleepRecord sleepRecord = BandUiStyleStore.saveSleepData(DateUtils2.getSleepDate(),
                    mDeepSleepTime, mLightSleepTime, mSleepDistribution);
            setSleepData(mDeepSleepTime, mLightSleepTime);
            setTargetCompletionDegree(mDeepSleepTime + mLightSleepTime);
            mDataUploadPresenter.uploadSleep(sleepRecord);
        }

        EventBus.getDefault().post(new BleConnectStateEvent(1006));
    }

    private void setTodaySleepData() {
        SleepRecord sleepRecord = mSleepRecordDao.getSleepRecordOfDate(DateUtils2.getCurrentSleepDate());
        // The record must exist and be the one for today; otherwise every number shows -.- and the
        // progress animation is left as it was.
        if (sleepRecord == null || !DateUtils2.isTodayOfLastRecord(sleepRecord.getDate())) {
            tvDeviceSleepDeepHour.setText("-.-");
            tvDeviceSleepDeepMinte.setText("-.-");
            tvDeviceSleepLightHour.setText("-.-");
            tvDeviceSleepLightMinte.setText("-.-");

            tvSleepDailyTimeHour.setText("-.-");
            tvSleepDailyTimeMinute.setText("-.-");
            return;
        }

        int deep = sleepRecord.getDeep();
        int shallow = sleepRecord.getShallow();
        setSleepData(deep, shallow);
        setTargetCompletionDegree(deep + shallow);
    }

    private void setSleepTimeDistribution() {
        deviceSleepProgressArea.setVisibility(View.GONE);
        deviceSleeepDetailArea.setVisibility(View.VISIBLE);

        Date date;
        // The chart asks for tomorrow's record when DateUtils2 reports the sleep data as reset,
        // and for now otherwise, unlike setTodaySleepData, which uses getCurrentSleepDate.
        if (DateUtils2.isSleepDataReset()) {
            date = DateUtils2.getTomorrowDate();
        } else {
            date = new Date();
        }
        SleepRecord sleepRecord = mSleepRecordDao.getSleepRecordOfDate(date);

        // Each failed step (no record, empty detail, unparsable JSON, empty detail list) falls
        // back to the default start text, now as the end and an empty chart.
        if (sleepRecord == null) {
            setNullSleepData();
            return;
        }

        String detail = sleepRecord.getDetail();
        if (TextUtils.isEmpty(detail)) {
            setNullSleepData();
            return;
        }
        SleepTimeDistributionInfo sleepTimeDistributionInfo = JsonUtils.json2Bean(detail, SleepTimeDistributionInfo.class);
        if (sleepTimeDistributionInfo == null) {
            setNullSleepData();
            return;
        }

        List<DeviceSleepDataInfo.DataBean.DetailBean> sleepDetails = sleepTimeDistributionInfo.getDetail();
        if (sleepDetails == null || sleepDetails.size() <= 0) {
            setNullSleepData();
            return;
        }

        sleepTimeDistribution.setSleepTimeDistribution(sleepTimeDistributionInfo);
        // The start comes from the first segment; SleepTimeUtils works out the end over the whole
        // list.
        String sleepStartTime = sleepDetails.get(0).getStart();
        tvSleepStartTime.setText(sleepStartTime);
        tvSleepEndTimme.setText(SleepTimeUtils.getSleepEndTime(sleepDetails));
    }

    private void setNullSleepData() {
        tvSleepStartTime.setText(getString(R.string.default_sleep_start_time));
        tvSleepEndTimme.setText(getString(R.string.now));
        sleepTimeDistribution.setSleepTimeDistribution(null);
    }

    private void setSleepData(int deep, int shallow) {
        // Minutes are split by 60; for example deep 135 and light 200 show 2 h 15 and 3 h 20, and
        // the total of 335 shows 5 h 35.
        int deepHour = deep / 60;
        int deepMinute = deep % 60;

        int shallowHour = shallow / 60;
        int shallowMinute = shallow % 60;

        int dailyTime = deep + shallow;

        int dailyTimeHour = dailyTime / 60;
        int dailyTimeMinute = dailyTime % 60;

        tvDeviceSleepDeepHour.setText(String.valueOf(deepHour));
        tvDeviceSleepDeepMinte.setText(String.valueOf(deepMinute));
        tvDeviceSleepLightHour.setText(String.valueOf(shallowHour));
        tvDeviceSleepLightMinte.setText(String.valueOf(shallowMinute));
        tvSleepDailyTimeHour.setText(String.valueOf(dailyTimeHour));
        tvSleepDailyTimeMinute.setText(String.valueOf(dailyTimeMinute));
    }

    private void setTargetCompletionDegree(int sleepMinute) {
        // A negative total hides the progress image and skips the animation.
        if (sleepMinute < 0) {
            deviceSleepProgress.setVisibility(View.INVISIBLE);
            return;
        }

        int goal = getGoalSleepTime();
        // The goal label is refreshed on each call because the goal follows the user's age, which
        // changes with the current year.
        setGoalSleep(goal);

        // Float division gives hours over goal hours as a percent, divided by 1.64 and truncated:
        // 480 minutes against an 8 hour goal gives 8 / 8 * 100 = 100, then 60.97, so 60.
        int progress = (int) (sleepMinute / (float) 60 / goal * 100 / 1.64f);
        dataPregressAnimation.replay(0, progress);
    }

    private void setGoalSleep(int goalSleep) {
        // goal_sleep is a format string that takes the goal hours as its single argument.
        String goalHour = getString(R.string.goal_sleep);
        tvGoalSleep.setText(String.format(goalHour, goalSleep));
    }

    private int getGoalSleepTime() {
        // The age is the current year minus the stored birth year; FitnessUtils maps that age to
        // the goal, which setTargetCompletionDegree treats as hours.
        int birthYear = AppSettings.getUserBirthYear();
        return FitnessUtils.getGoalSleepTimeOfAge(Integer.valueOf(DateUtils2.getCurrentDate("yyyy")) - birthYear);
    }
}
