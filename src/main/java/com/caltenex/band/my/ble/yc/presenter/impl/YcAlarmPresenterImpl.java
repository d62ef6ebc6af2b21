/*
 * Sends alarm settings to a band through the shared YcCommandQueue singleton. sendAllAlarm2Band
 * reads every stored AlarmRecord from the DAO, or uses what initAlarmRecord returns when none are
 * stored, and passes each record to sendAlarm2Band. sendAlarm2Band packs one five-byte payload per
 * alarm into a command with code 4 and queues it. The bulk send runs only while the AppSettings
 * flag is false, and it sets the flag before reading any records, so later calls do nothing until
 * that flag is cleared elsewhere.
 */
package com.caltenex.band.my.ble.yc.presenter.impl;

import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.yc.presenter.YcAlarmPresenter;
import com.caltenex.band.my.db.dao.AlarmRecordDao;
import com.caltenex.band.my.db.dao.achievement.AlarmRecordDaoImpl;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.AppSettings;

import java.util.List;

public class YcAlarmPresenterImpl implements YcAlarmPresenter {
    private AlarmRecordDao alarmRecordDao = new AlarmRecordDaoImpl();
    private YcCommandQueue commandQueue = YcCommandQueue.getInstance();

    @Override
    public void sendAllAlarm2Band() {
        if (!AppSettings.isSendAllAlarmOfTT()) {
            AppSettings.setSendAllAlarmOfTTStatus(true);
            List<AlarmRecord> alarmRecords = alarmRecordDao.getAllAlarmRecord();
            if (alarmRecords == null || alarmRecords.size() <= 0) {
                alarmRecords = alarmRecordDao.initAlarmRecord();
            }

            for (AlarmRecord alarm : alarmRecords) {
                sendAlarm2Band(alarm);
            }
        }
    }

    @Override
    public void sendAlarm2Band(AlarmRecord alarm) {
        BleCommand command = new BleCommand();
        command.setCmd(4);

        int alarmId = alarm.getAlarm_id();
        String repeat = alarm.getRepeat();
        int hour = alarm.getHour();
        int minute = alarm.getMinute();
        boolean switchOn = alarm.getSwitchOn();

        // The band id comes from getTTAlarmId, the repeat string is turned into an int by
        // AlarmDataUtils, and the switch becomes 1 or 0.
        command.setData(buildAlarmData(getTTAlarmId(alarmId),
                AlarmDataUtils.formatAlarmRepeatMode(repeat),
                hour, minute, (switchOn ? 1 : 0)));
        insertCmd(command);
    }

    /**
     * Payload order is id, repeat, hour, minute, on/off; each int is cut to its low 8 bits, so a
     * value of 300 would be sent as 44.
     */
    private byte[] buildAlarmData(int alarmId, int repeat, int hour, int minute, int onOff) {
        return new byte[]{
                (byte) alarmId,
                (byte) repeat,
                (byte) hour,
                (byte) minute,
                (byte) onOff};
    }

    /**
     * 将本地闹钟编号转换为手环闹钟编号
     */
    public int getTTAlarmId(int alarm_id) {
        // Local id 1 maps to 2 and 2 maps to 3; any other id, including 0 or 3, falls to the
        // default 1.
        int clockId = 1;

        switch (alarm_id) {
            case 1:
                clockId = 2;
                break;

            case 2:
                clockId = 3;
                break;
        }

        return clockId;
    }

    private void insertCmd(BleCommand command) {
        commandQueue.insertCmdQueue(command);
    }

}
