/*
 * Stores blood-pressure readings through the session's BloodDao, obtained with
 * getBloodPressureDao. Reads sort by the lowercase date property descending: the latest read keeps
 * only the first row and the list read keeps the newest 100, while the key lookup loads one row
 * directly.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.BloodPressureRecordDao;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.greendao.BloodDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class BloodPressureRecordDaoImpl implements BloodPressureRecordDao {
    private BloodDao bloodPressureDao;

    public BloodPressureRecordDaoImpl() {
        bloodPressureDao = DatabaseManager.getInstance().getSession().getBloodPressureDao();
    }

    @Override
    public void insertBloodRecord(BloodPressureRecord record) {
        // A reading with the same key replaces the stored one rather than adding a second row.
        bloodPressureDao.insertOrReplace(record);
    }

    @Override
    public BloodPressureRecord getLastBloodRecord() {
        BloodPressureRecord resultRecord = null;
        // limit(1) keeps the read to the newest row; resultRecord stays null when the table is
        // empty.
        Query<BloodPressureRecord> bloodPressureRecordQueryBuilder = bloodPressureDao.queryBuilder().orderDesc(BloodDao.Properties.date).limit(1).build();
        if (bloodPressureRecordQueryBuilder != null) {
            List<BloodPressureRecord> bloodPressureRecordList = bloodPressureRecordQueryBuilder.list();
            if (bloodPressureRecordList != null && bloodPressureRecordList.size() >= 1) {
                resultRecord = bloodPressureRecordList.get(0);
            }
        }
        return resultRecord;
    }

    @Override
    public List<BloodPressureRecord> getAllBloodRecord() {
        Query<BloodPressureRecord> bloodPressureRecordQueryBuilder = bloodPressureDao.queryBuilder()
                .orderDesc(BloodDao.Properties.date)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();
        return bloodPressureRecordQueryBuilder == null ? null : bloodPressureRecordQueryBuilder.list();
    }

    @Override
    public BloodPressureRecord queryBloodOfId(long id) {
        // Gives null when no row has this key.
        return bloodPressureDao.load(id);
    }

    @Override
    public void deleteAll() {
        bloodPressureDao.deleteAll();
    }
}
