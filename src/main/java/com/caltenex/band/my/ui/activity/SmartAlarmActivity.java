/*
 * Lists the band's alarms and lets the user switch them on or off or open one for editing. On a
 * connected band that is not a Yc band, the list is requested over BLE and filled from the
 * PacketEvent reply. Otherwise it is read from AlarmRecordDao, with default records when the table
 * is empty. A switch change is sent to the band and remembered in mAlterAlarm. The later
 * AlarmSwitchSendEvent saves that record, or flags a reload for onResume when another screen is in
 * front. Connection events drive the state bar and the cover over the list.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.yc.presenter.YcAlarmPresenter;
import com.caltenex.band.my.ble.yc.presenter.impl.YcAlarmPresenterImpl;
import com.caltenex.band.my.db.dao.AlarmRecordDao;
import com.caltenex.band.my.db.dao.achievement.AlarmRecordDaoImpl;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.AlarmSwitchSendEvent;
import com.caltenex.band.my.event.PacketEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ui.adapter.SmartAlarmAdapter;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.utils.ActivityUtils;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartAlarmActivity extends CrpBaseActivity {


    /**
     * Shared with the adapter by reference, so every reload clears and refills this same list
     * instead of replacing it.
     */
    private List<AlarmRecord> mAlarmList = new ArrayList<AlarmRecord>();
    private SmartAlarmAdapter mAdapter;
    private AlarmRecordDao mAlarmRecordDao;
    /**
     * The alarm whose switch change was last sent to the band; onBleDeviceDailyAlarmSendEvent
     * stores it in the database once the band answers.
     */
    private AlarmRecord mAlterAlarm = null;
    /**
     * Set when the band answers while another screen is in front; onResume then reloads the list
     * from the database and clears the flag.
     */
    private boolean isUpdateAlarm = false;
    private YcAlarmPresenter mYcAlarmPresenter;

    @BindView(R.id.lv_activity_smart_alarm)
    ListView mListView;

    @BindView(R.id.daily_alarm_ble_satte_bar)
    BleStateBar bleStateBar;

    @BindView(R.id.daily_alarm_cover)
    View cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_smart_alarm);

        ButterKnife.bind(this);
        // Registering before getBandAlarm lets the band's reply to the request sent there reach
        // the subscriber below.
        EventBus.getDefault().register(this);
        mAlarmRecordDao = new AlarmRecordDaoImpl();
        mYcAlarmPresenter = new YcAlarmPresenterImpl();

        initView();
        getBandAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUpdateAlarm) {
            setupAlarmListData();
            isUpdateAlarm = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open progress dialog so it does not outlive the activity.
        EventBus.getDefault().unregister(this);
        DialogUtils.dismissCrpDialog();
        hideProgress(false);
    }

    private void initView() {
        // The state bar starts from the current connection status; later changes arrive through
        // onBleDeviceConnectStateEvent.
        setBleStateBarState(BleStatusHelper.getBleConnectionStatus());
    }

    /**
     * 接收设备返回的日常闹钟数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDailyAlarmSyncEvent(PacketEvent packetEvent) {
        LogUtils.i("alarm: " + ByteUtils.byte2hex(packetEvent.data));
        // The band's alarm packet replaces the shown list, in place, so the adapter shows it.
        mAlarmList.clear();
        // The records come from BandUiStyleStore.saveAlarmInfo applied to the packet bytes.
        mAlarmList.addAll(BandUiStyleStore.saveAlarmInfo(packetEvent.data));
        initAlarmList();
        hideProgress(false);
    }

    /*
     * 接收设备返回的闹钟操作结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDailyAlarmSendEvent(AlarmSwitchSendEvent event) {
        // When this screen is in front, the changed alarm is saved and the progress dialog is
        // closed. Otherwise only the flag is set, and onResume reloads the list from the database.
        if (ActivityUtils.isShowActivity(getLocalClassName())) {
            mAlarmRecordDao.updateAlarmRecord(mAlterAlarm);
            hideProgress(false);
        } else {
            isUpdateAlarm = true;
        }
    }

    /**
     * 连接状态监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        // map the band's connection state to the state bar's state code
        int connectState;
        switch (event.state) {
            case 1001:
                connectState = 1004;
                break;
            case 1003:
                connectState = 1003;
                break;
            case 1008:
                connectState = 1000;
                break;
            default:
                connectState = 1002;
        }

        // Every state except 1002 reloads the list from the database and closes the progress
        // dialog. For example, a 1008 event shows state 1000, reloads the list and shows the
        // cover.
        if (connectState != 1002) {
            hideProgress(true);
        }
        setBleStateBarState(connectState);
    }

    /**
     * 设置蓝牙连接状态显示
     *
     * @param stateCode 蓝牙连接状态
     */
    private void setBleStateBarState(int stateCode) {
        // The cover is hidden only for 1002, so the list can be used in that state and is covered
        // in all others.
        bleStateBar.setStateBarState(stateCode, getString(R.string.device_daily_alarm));

        if (1002 == stateCode) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    //获取手环设置的闹钟
    private void getBandAlarm() {
        // A connected band that is not a Yc band is asked for its alarms with command 8195 and
        // payload 0x01, and the list fills when the PacketEvent reply arrives. In every other case
        // the stored alarms are shown directly.
        if (!BandTypes.isYcBand() && BleStatusHelper.isConnected()) {
            showProgress(getString(R.string.sync_daily_alarm));
            byte[] alarm = {0x01};
            BleCmdPoster.postBleCmd(new CodePayloadEvent(8195, alarm));
        } else {
            setupAlarmListData();
        }
    }

    private void setupAlarmListData() {
        getAlarmData();
        initAlarmList();
    }

    /**
     * A null or empty result from the database falls back to the records returned by
     * initAlarmRecord.
     */
    private void getAlarmData() {
        mAlarmList.clear();
        List<AlarmRecord> alarmRecord = mAlarmRecordDao.getAllAlarmRecord();
        if (alarmRecord != null && alarmRecord.size() > 0) {
            mAlarmList.addAll(alarmRecord);
        } else {
            mAlarmList.addAll(mAlarmRecordDao.initAlarmRecord());
        }
    }

    /**
     * The first call creates the adapter and its listeners. Later calls only refresh it, since the
     * adapter already holds mAlarmList.
     */
    private void initAlarmList() {
        if (mAdapter == null) {
            mAdapter = new SmartAlarmAdapter(this, mAlarmList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Editing is offered only while connected, and the alarm id goes to
                    // SmartAlarmEditActivity as the alarm_id extra.
                    if (BleStatusHelper.isConnected()) {
                        int alarmId = mAlarmList.get(position).getAlarm_id();
                        startAlarmEditActivity(alarmId);
                    }
                }
            });
            mAdapter.setOnAlarmStateChangeListener(new SmartAlarmAdapter.OnAlarmStateChangeListener() {
                @Override
                public void onStateChanged(int position, boolean isChecked) {
                    setAlarmState(isChecked, mAlarmList.get(position));
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showProgress(String msg) {
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.PROCESS_TYPE, msg);
    }

    /**
     * With isBleConnect true, the list is first reloaded from the database. Nothing happens once
     * the activity is finishing.
     */
    public void hideProgress(boolean isBleConnect) {
        if (!isFinishing()) {
            if (isBleConnect) {
                setupAlarmListData();
            }
            DialogUtils.dismissCrpDialog();
        }
    }

    @OnClick(R.id.img_left)
    public void exit() {
        finish();
    }

    //闹钟开关状态
    public void setAlarmState(boolean isChecked, AlarmRecord alarm) {
        showProgress(getString(R.string.setting_daily_alarm));
        alarm.setSwitchOn(isChecked);
        byte[] alarmdata = AlarmDataUtils.getAlarmData(alarm.getAlarm_id(),
                alarm.getRepeat(), alarm.getHour(), alarm.getMinute(),
                isChecked ? 1 : 0);
        mAlterAlarm = alarm;
        if (BandTypes.isYcBand()) {
            mYcAlarmPresenter.sendAlarm2Band(mAlterAlarm);
        } else {
            BleCmdPoster.postBleCmd(new CodePayloadEvent(8194, alarmdata));
        }

    }

    private void startAlarmEditActivity(int alarmId) {
        Intent intent = new Intent(this, SmartAlarmEditActivity.class);
        intent.putExtra("alarm_id", alarmId);
        startActivity(intent);
    }
}
