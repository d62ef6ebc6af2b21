/*
 * Declares storage of blood-pressure readings; BloodPressureRecordDaoImpl keeps them in the
 * BloodDao table and lists them newest first.
 */
package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.BloodPressureRecord;

import java.util.List;

public interface BloodPressureRecordDao {
    void insertBloodRecord(BloodPressureRecord record);

    BloodPressureRecord getLastBloodRecord();

    List<BloodPressureRecord> getAllBloodRecord();

    BloodPressureRecord queryBloodOfId(long id);

    void deleteAll();
}
