package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.AlarmRecord;

import java.util.List;

/**
 * There are at most three alarms, in slots with alarm ids 0, 1 and 2. getNewAlarmID hands out the
 * lowest free slot.
 */
public interface AlarmRecordDao {

    /**
     * 初始化数据库的闹钟。
     *
     * @return 闹钟
     */
    List<AlarmRecord> initAlarmRecord();

    /**
     * 获取数据库所有的闹钟
     *
     * @return 闹钟
     */
    List<AlarmRecord> getAllAlarmRecord();

    /**
     * 获取id的闹钟数据
     *
     * @param id 闹钟的id
     * @return 闹钟
     */
    AlarmRecord getAlarmRecordOfId(long id);

    /**
     * 增加一条闹钟数据到数据库
     *
     * @param alarmRecord 闹钟
     */
    void addAlarmRecord(AlarmRecord alarmRecord);

    /**
     * 获取一个新的值，因为闹钟只能添加3个。。。
     * id规则为
     * 0, 1, 2
     *
     * @return 新的id
     */
    long getNewAlarmID();

    /**
     * 更新一条闹钟
     *
     * @param alarmRecord 闹钟
     */
    void updateAlarmRecord(AlarmRecord alarmRecord);

    /**
     * 删除一条闹钟
     *
     * @param alarmRecord 闹钟
     */
    void deleteAlarmRecord(AlarmRecord alarmRecord);

    /**
     * 删除所有闹钟记录
     */
    void deleteAll();

}
