/*
 * Declares storage of blood-oxygen readings, implemented over greenDAO by BloodOxygenRecordDaoImpl
 * with newest-first reads.
 */
package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.BloodOxygenRecord;

import java.util.List;

public interface BloodOxygenRecordDao {
    void insertRecord(BloodOxygenRecord record);

    BloodOxygenRecord getLastRecord();

    List<BloodOxygenRecord> getAllRecord();

    void deleteAll();

    BloodOxygenRecord queryBloodOxygenOfId(long id);
}
