/*
 * Keeps one timed heart-rate measurement row: an insert reuses the key of whatever row is stored,
 * so the write replaces that row instead of adding another.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.HeartRateRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.greendao.HeartRateTimingMeasureDao;

import java.util.List;

public class TimingHeartRateRecordStore {
    private HeartRateTimingMeasureDao heartRateTimingMeasureDao;

    public TimingHeartRateRecordStore() {
        heartRateTimingMeasureDao = DatabaseManager.getInstance().getSession().getHeartRateTimingMeasureDao();
    }

    public HeartRateRecord getTimingMeasureHeartRate() {
        // Unordered query, so this is the first row the database returns, or null on an empty
        // table.
        List<HeartRateRecord> heartRateRecords = heartRateTimingMeasureDao.queryBuilder().build().list();
        return heartRateRecords != null && !heartRateRecords.isEmpty() ? heartRateRecords.get(0) : null;
    }

    public void insertTimingMeasureHeartRate(HeartRateRecord heartRateRecord) {
        HeartRateRecord recordInDataBase = getTimingMeasureHeartRate();
        if (recordInDataBase != null) {
            // Copying the stored key makes insertOrReplace overwrite that row; when no row is
            // stored, the record keeps its own key.
            heartRateRecord.setId(recordInDataBase.getId());
        }
        heartRateTimingMeasureDao.insertOrReplace(heartRateRecord);
    }
}
