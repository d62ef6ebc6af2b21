package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.SleepRecord;

import java.util.Date;
import java.util.List;

/**
 * 睡眠数据接口
 */
public interface SleepRecordDao {

    /**
     * 根据时间来获取睡眠数据
     *
     * @param date 时间
     * @return 睡眠数据
     */
    SleepRecord getSleepRecordOfDate(Date date);

    /**
     * 获取所有的睡眠数据
     *
     * @return 所有的睡眠数据列表
     */
    List<SleepRecord> getAllSleepRecord();

    /**
     * 获取最近更新的睡眠数据
     *
     * @return 最近更新的睡眠数据
     */
    SleepRecord getLatelySleepRecord();

    /**
     * Adds one day's sleep data as a new record.
     */
    void addSleepRecord(SleepRecord sleepRecord);

    void deleteAll();

    /**
     * Writes changes back to a sleep record that is already stored.
     */
    void updateSleepRecord(SleepRecord sleepRecord);
}
