/*
 * Keeps alarms in slots numbered 0, 1 and 2 in the greenDAO alarm table. A new row takes as its
 * row key the lowest slot number not yet held by any stored alarm's alarm_id, and initAlarmRecord
 * fills all three slots with switched-off defaults at 00:00.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.AlarmRecordDao;
import com.caltenex.band.my.db.greendao.AlarmDao;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.DateUtils2;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmRecordDaoImpl implements AlarmRecordDao {

    private AlarmDao alarmDao;

    public AlarmRecordDaoImpl() {
        alarmDao = DatabaseManager.getInstance().getSession().getAlarmDao();
    }

    @Override
    public List<AlarmRecord> initAlarmRecord() {

        List<AlarmRecord> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AlarmRecord alarmZeroRecord = new AlarmRecord();
            alarmZeroRecord.setSwitchOn(false);
            alarmZeroRecord.setAlarm_id(i);
            alarmZeroRecord.setHour(0);
            alarmZeroRecord.setMinute(0);
            // The repeat mask has only the bit for today's weekday, 2^(weekday − 1); for example,
            // a weekday value of 3 gives 4, which AlarmDataUtils then converts.
            alarmZeroRecord.setRepeat(AlarmDataUtils.int2String((int) Math.pow(2, DateUtils2.getWeekDayOfDate(new Date()) - 1))); //默认当天
            // addAlarmRecord sets the row key before list.add, so when the table starts empty the
            // returned records carry keys 0, 1 and 2.
            addAlarmRecord(alarmZeroRecord);
            list.add(alarmZeroRecord);
        }

        return list;
    }

    @Override
    public List<AlarmRecord> getAllAlarmRecord() {
        Query<AlarmRecord> queryBuilder = alarmDao.queryBuilder().orderAsc(AlarmDao.Properties.Id).build();
        return queryBuilder == null ? null : queryBuilder.list();
    }

    @Override
    public AlarmRecord getAlarmRecordOfId(long id) {
        // Matches the alarm_id column, not the row key, and returns the first match or null.
        Query<AlarmRecord> queryBuilder = alarmDao.queryBuilder()
                .where(AlarmDao.Properties.Alarm_id.eq(id))
                .orderDesc(AlarmDao.Properties.Alarm_id)
                .build();

        if (queryBuilder == null) return null;
        List<AlarmRecord> list = queryBuilder.list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    @Override
    public void addAlarmRecord(AlarmRecord alarmRecord) {
        // The key comes from free alarm_id values, not from this record's own alarm_id; once slots
        // 0 to 2 are all taken it is 0, so insertOrReplace overwrites the row with key 0.
        alarmRecord.setId(getNewAlarmID());
        alarmDao.insertOrReplace(alarmRecord);
    }

    @Override
    public long getNewAlarmID() {
        List<Integer> ids = new ArrayList<>();

        List<AlarmRecord> list = getAllAlarmRecord();
        if (list == null || list.size() == 0) {
            return 0;
        }

        for (AlarmRecord alarmRecord : list) {
            ids.add(alarmRecord.getAlarm_id());  //已经保存的闹钟的ID
        }
        //设定ID为0,1,2
        if (!ids.contains(0)) {
            return 0;
        } else if (!ids.contains(1)) {
            return 1;
        } else if (!ids.contains(2)) {
            return 2;
        }
        return 0;
    }

    @Override
    public void updateAlarmRecord(AlarmRecord alarmRecord) {
        alarmDao.update(alarmRecord);
    }

    @Override
    public void deleteAlarmRecord(AlarmRecord alarmRecord) {
        alarmDao.delete(alarmRecord);
    }

    @Override
    public void deleteAll() {
        alarmDao.deleteAll();
    }
}
