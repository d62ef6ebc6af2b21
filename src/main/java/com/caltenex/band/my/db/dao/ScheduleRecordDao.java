package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.ScheduleRecord;

import java.util.List;

/**
 * Schedules and reminders. deleteScheduleRecord removes one entry, and deleteAllScheduleRecord
 * empties the whole table.
 */
public interface ScheduleRecordDao {

    /**
     * 获取所有日程/提醒
     *
     * @return 所有日程/提醒
     */
    List<ScheduleRecord> getAllScheduleRecord();

    /**
     * 增加一条数据
     *
     * @param scheduleRecord 日程/提醒
     */
    void addScheduleRecord(ScheduleRecord scheduleRecord);

    /**
     * 删除指定的日程/提醒
     *
     * @param scheduleRecord 删除指定的日程/提醒
     */
    void deleteScheduleRecord(ScheduleRecord scheduleRecord);

  /**
   * 删除所有数据
   */
   void deleteAllScheduleRecord();

}
