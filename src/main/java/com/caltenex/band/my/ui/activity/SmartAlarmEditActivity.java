/*
 * Edits one band alarm, chosen by the alarm_id extra, with hour and minute wheels and seven day
 * toggles. Saving reads the wheels and sends the alarm, through the YC presenter or as a coded
 * command event, then shows a progress dialog. The record is added or updated in the database, and
 * the screen closed, only when a DailyAlarmSendEvent comes back over EventBus. Connection events
 * drive the state bar and the cover over the form, and save and day taps do nothing while
 * disconnected. repeatMode is the state shared by the toggles, the loaded record and what is sent
 * and stored.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.yc.presenter.impl.YcAlarmPresenterImpl;
import com.caltenex.band.my.db.dao.AlarmRecordDao;
import com.caltenex.band.my.db.dao.achievement.AlarmRecordDaoImpl;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DailyAlarmSendEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.wheel.WheelView;
import com.caltenex.band.my.ui.widgets.wheel.adapter.ArrayWheelAdapter;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartAlarmEditActivity extends CrpBaseActivity {

    /**
     * Indexes into repeatMode, Monday at 0 through Sunday at 6; setAlarmRepeat and onClick both
     * rely on this same mapping to pick the day view.
     */
    private static final int MONDAY = 0;
    private static final int TUESDAY = 1;
    private static final int WEDNESDAY = 2;
    private static final int THURSDAY = 3;
    private static final int FRIDAY = 4;
    private static final int SATURDAY = 5;
    private static final int SUNDAY = 6;

    @BindView(R.id.iv_alarm_sunday)
    ImageView ivAlarmSunday;
    @BindView(R.id.iv_alarm_monday)
    ImageView ivAlarmMonday;
    @BindView(R.id.iv_alarm_tuesday)
    ImageView ivAlarmTuesday;
    @BindView(R.id.iv_alarm_wednesday)
    ImageView ivAlarmWednesday;
    @BindView(R.id.iv_alarm_thursday)
    ImageView ivAlarmThursday;
    @BindView(R.id.iv_alarm_friday)
    ImageView ivAlarmFriday;
    @BindView(R.id.iv_alarm_saturday)
    ImageView ivAlarmSaturday;
    @BindView(R.id.wv_hour_temp)
    WheelView wvHourTemp;
    @BindView(R.id.wv_hour)
    WheelView wvHour;
    @BindView(R.id.wv_minute_temp)
    WheelView wvMinuteTemp;
    @BindView(R.id.wv_minute)
    WheelView wvMinute;
    @BindView(R.id.alarm_edit_cover)
    View cover;

    @BindView(R.id.alarm_edit_ble_state_bar)
    BleStateBar bleStateBar;

    /**
     * Seven repeat flags indexed by the day constants; replaced wholesale by the stored string
     * when a record loads, and toggled in place by taps.
     */
    private boolean[] repeatMode = {false, false, false, false, false, false, false};
    private AlarmRecordDao alarmRecordDao;
    /**
     * Stays null when no stored record has alarmId, which later makes saveAlarmInfo create and add
     * a record rather than update one.
     */
    private AlarmRecord alarm;
    /**
     * -1 when the intent carries no alarm_id extra.
     */
    private int alarmId;
    /**
     * Copied from the wheels in save and read later by saveAlarmInfo, so the stored time is the
     * one that was sent even if the wheels move while waiting for the reply.
     */
    private int mHourOfDay;
    private int mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_alarm_edit);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; both subscriber methods below depend on
        // it.
        EventBus.getDefault().register(this);

        alarmRecordDao = new AlarmRecordDaoImpl();
        alarmId = getIntent().getIntExtra("alarm_id", -1);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideProgress();
    }

    /**
     * Arrives after save has sent the alarm; only now is the record written and the screen closed,
     * so a send that never reports back leaves the progress dialog up and nothing stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDailyAlarmSendEvent(DailyAlarmSendEvent event) {
        LogUtils.i("设置闹钟成功");
        setAlarmSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        LogUtils.e("onBleDeviceConnectStateEvent : " + event.state);
        // 1002 is the fallback for every state not listed below, and it is the one value that
        // hides the cover.
        int state = 1002;

        // Map the connection state of the event to the state bar's state
        switch (event.state) {
            case 1001:
                state = 1004;
                break;

            case 1003:
                state = 1003;
                break;

            case 1008:
                state = 1000;
                break;

            default:
                break;
        }
        setBleStateBarState(state);
    }

    private void setBleStateBarState(int state) {
        bleStateBar.setStateBarState(state, getString(R.string.set_alarm));
        // Only 1002 hides the cover; every other state shows it over the form.
        if (state == 1002) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Both wheels are filled starting at 0 and begin at item 0, so an item index equals the
        // hour or minute it shows; setCurrentItem(hour) below relies on that.
        updateHour();
        updateMinute();

        alarm = alarmRecordDao.getAlarmRecordOfId(alarmId);
        // With no stored record the wheels stay at 0:00, no day is selected, and the state bar is
        // not set here but only when a connection event arrives.
        if (alarm != null) {
            int hour = alarm.getHour();
            int minute = alarm.getMinute();
            wvHour.setCurrentItem(hour);
            wvMinute.setCurrentItem(minute);
            repeatMode = AlarmDataUtils.String2Array(alarm.getRepeat());
            setAlarmRepeat(repeatMode);
            setBleStateBarState(BleStatusHelper.getBleConnectionStatus());
        }

    }

    private void setAlarmSuccess() {
        saveAlarmInfo();
        hideProgress();
        finish();
    }

    private void saveAlarmInfo() {
        // An alarm id with no stored record gets a new record, added instead of updated.
        boolean isNewRecord = alarm == null;
        if (isNewRecord) {
            alarm = new AlarmRecord();
            alarm.setAlarm_id(alarmId);
        }
        alarm.setRepeat(AlarmDataUtils.array2String(repeatMode));
        // mHourOfDay and mMinute come from the last save call, so this must run after save, which
        // the DailyAlarmSendEvent order ensures.
        alarm.setHour(mHourOfDay);
        alarm.setMinute(mMinute);
        // The stored alarm is always switched on, whatever its earlier state.
        alarm.setSwitchOn(true);
        if (isNewRecord) {
            alarmRecordDao.addAlarmRecord(alarm);
        } else {
            alarmRecordDao.updateAlarmRecord(alarm);
        }
    }

    public void showProgress(String message) {
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.PROCESS_TYPE, message);
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread, as from
     * setAlarmSuccess, and posts it otherwise; the dialog is left alone once the activity is
     * finishing.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    DialogUtils.dismissCrpDialog();
                }
            }
        });
    }

    @OnClick({R.id.tv_alarm_edit_back, R.id.tv_smart_alarm_edit_save, R.id.alarm_sunday, R.id.alarm_tuesday, R.id.alarm_wednesday
            , R.id.alarm_thursday, R.id.alarm_friday, R.id.alarm_saturday, R.id.alarm_monday})
    public void onClick(View view) {
        int viewId = view.getId();
        // Back finishes without returning; the switch below has no case for its id, so nothing
        // further happens.
        if (viewId == R.id.tv_alarm_edit_back) {
            finish();
        }
        // While disconnected, save and day taps are ignored entirely.
        if (BleStatusHelper.isConnected()) {
            switch (viewId) {
                case R.id.tv_smart_alarm_edit_save:
                    save();
                    break;
                case R.id.alarm_monday:
                    setAlarmRepeatForTouch(ivAlarmMonday, MONDAY);
                    break;
                case R.id.alarm_tuesday:
                    setAlarmRepeatForTouch(ivAlarmTuesday, TUESDAY);
                    break;
                case R.id.alarm_wednesday:
                    setAlarmRepeatForTouch(ivAlarmWednesday, WEDNESDAY);
                    break;
                case R.id.alarm_thursday:
                    setAlarmRepeatForTouch(ivAlarmThursday, THURSDAY);
                    break;
                case R.id.alarm_friday:
                    setAlarmRepeatForTouch(ivAlarmFriday, FRIDAY);
                    break;
                case R.id.alarm_saturday:
                    setAlarmRepeatForTouch(ivAlarmSaturday, SATURDAY);
                    break;
                case R.id.alarm_sunday:
                    setAlarmRepeatForTouch(ivAlarmSunday, SUNDAY);
                    break;
            }
        }
    }

    public void save() {
        // Wheel items start at 0, so item 9 and item 30 give 09:30.
        int hourOfDay = wvHour.getCurrentItem();
        int minute = wvMinute.getCurrentItem();
        this.mHourOfDay = hourOfDay;
        this.mMinute = minute;
        LogUtils.e("闹钟id---" + alarmId);
        String repeat = AlarmDataUtils.array2String(repeatMode);
        // Built for every band but sent only on the non-YC path.
        byte[] alarmData = AlarmDataUtils.getAlarmData(alarmId, repeat, this.mHourOfDay, this.mMinute, 1);

        if (BandTypes.isYcBand()) {

            // YC bands get a fresh AlarmRecord with the same values, switched on, handed to the
            // presenter instead of the byte payload.
            YcAlarmPresenterImpl ycAlarmPresenter = new YcAlarmPresenterImpl();

            AlarmRecord alarmRecord = new AlarmRecord();
            alarmRecord.setMinute(minute);
            alarmRecord.setHour(hourOfDay);
            alarmRecord.setAlarm_id(alarmId);
            alarmRecord.setRepeat(repeat);
            alarmRecord.setSwitchOn(true);
            ycAlarmPresenter.sendAlarm2Band(alarmRecord);

        } else {
            // Other bands get the payload posted as a CodePayloadEvent under code 8194.
            BleCmdPoster.postBleCmd(new CodePayloadEvent(8194, alarmData));
        }
        // Shown after sending; setAlarmSuccess hides it when the DailyAlarmSendEvent arrives.
        showProgress(getString(R.string.setting_daily_alarm));
    }

    private void setAlarmRepeat(boolean[] repeatMode) {
        // Any index past SUNDAY gets no view, and setAlarmChooce ignores null, so a longer array
        // changes repeatMode but not the screen.
        for (int i = 0; i < repeatMode.length; i++) {
            boolean isRepeat = repeatMode[i];

            ImageView ivAlarm = null;
            switch (i) {

                case MONDAY:
                    ivAlarm = ivAlarmMonday;
                    break;
                case TUESDAY:
                    ivAlarm = ivAlarmTuesday;
                    break;
                case WEDNESDAY:
                    ivAlarm = ivAlarmWednesday;
                    break;
                case THURSDAY:
                    ivAlarm = ivAlarmThursday;
                    break;
                case FRIDAY:
                    ivAlarm = ivAlarmFriday;
                    break;
                case SATURDAY:
                    ivAlarm = ivAlarmSaturday;
                    break;
                case SUNDAY:
                    ivAlarm = ivAlarmSunday;
                    break;
            }
            setAlarmChooce(ivAlarm, isRepeat);
        }
    }

    private void setAlarmRepeatForTouch(ImageView ivAlarm, int index) {
        // The check image's visibility is the selected state, kept in step with repeatMode on
        // every tap.
        int visibility = ivAlarm.getVisibility();
        if (visibility == View.VISIBLE) {
            // A YC band keeps at least one repeat day selected
            if (BandTypes.isYcBand() && !isRepeatDay()) {
                // Example: with Monday and Friday selected, tapping Monday counts 2, so it clears;
                // tapping Friday then counts 1 and returns here, leaving Friday selected.
                return;
            } else {
                setAlarmChooce(ivAlarm, false);
                repeatMode[index] = false;
            }
        } else {
            setAlarmChooce(ivAlarm, true);
            repeatMode[index] = true;
        }
    }

    private void setAlarmChooce(ImageView ivAlarm, boolean isChosen) {
        if (ivAlarm != null) {
            if (isChosen) {
                ivAlarm.setVisibility(View.VISIBLE);
            } else {
                ivAlarm.setVisibility(View.GONE);
            }
        }
    }

    private ArrayList<String> getTimeList(int startTime, int endTime) {
        ArrayList<String> timeList = null;
        // Returns null when start is not below end; (0, 59) gives the 60 strings "0" to "59".
        if (startTime != endTime && startTime <= endTime) {
            timeList = new ArrayList<>();
            for (int i = startTime; i <= endTime; i++) {
                timeList.add(String.valueOf(i));
            }
        }
        return timeList;
    }

    private void updateMinute() {
        ArrayList<String> mMinutelist = getTimeList(0, 59);
        wvMinute.setAdapter(new ArrayWheelAdapter<>(mMinutelist));
        wvMinute.setCurrentItem(0);
    }

    private void updateHour() {
        ArrayList<String> mHourlist = getTimeList(0, 23);
        wvHour.setAdapter(new ArrayWheelAdapter<>(mHourlist));
        wvHour.setCurrentItem(0);
    }

    /**
     * True only when two or more days are selected, that is, when one can still be cleared.
     */
    private boolean isRepeatDay() {
        int count = 0;
        for (boolean repeat : repeatMode) {
            if (repeat) {
                count++;
            }
        }
        return count > 1;
    }


}
