/*
 * Stores blood-oxygen readings in the shared session's BloodOxygenDao. Reads sort by the Date
 * column descending, so the single-record read takes the newest reading and the list read takes
 * the newest 100; the lookup by key returns null when nothing matches.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.BloodOxygenRecordDao;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.greendao.BloodOxygenDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class BloodOxygenRecordDaoImpl implements BloodOxygenRecordDao {
    private BloodOxygenDao bloodOxygenDao;

    public BloodOxygenRecordDaoImpl() {
        bloodOxygenDao = DatabaseManager.getInstance().getSession().getBloodOxygenDao();
    }

    @Override
    public void insertRecord(BloodOxygenRecord record) {
        // insertOrReplace overwrites a row with the same key instead of failing on a duplicate.
        bloodOxygenDao.insertOrReplace(record);
    }

    @Override
    public BloodOxygenRecord getLastRecord() {
        BloodOxygenRecord resultRecord = null;
        // limit(1) fetches only the newest row, and resultRecord stays null on an empty table.
        Query<BloodOxygenRecord> bloodOxygenRecordQueryBuilder = bloodOxygenDao.queryBuilder().orderDesc(BloodOxygenDao.Properties.Date).limit(1).build();
        if (bloodOxygenRecordQueryBuilder != null) {
            List<BloodOxygenRecord> bloodOxygenRecordList = bloodOxygenRecordQueryBuilder.list();
            if (bloodOxygenRecordList != null && bloodOxygenRecordList.size() >= 1) {
                resultRecord = bloodOxygenRecordList.get(0);
            }
        }
        return resultRecord;
    }

    @Override
    public List<BloodOxygenRecord> getAllRecord() {
        Query<BloodOxygenRecord> bloodOxygenRecordQueryBuilder = bloodOxygenDao.queryBuilder()
                .orderDesc(BloodOxygenDao.Properties.Date)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();
        return bloodOxygenRecordQueryBuilder == null ? null : bloodOxygenRecordQueryBuilder.list();
    }

    @Override
    public void deleteAll() {
        bloodOxygenDao.deleteAll();
    }

    @Override
    public BloodOxygenRecord queryBloodOxygenOfId(long id) {
        Query<BloodOxygenRecord> query = bloodOxygenDao.queryBuilder()
                .where(BloodOxygenDao.Properties.Id.eq(id))
                .build();

        if (query != null) {
            List<BloodOxygenRecord> list = query.list();
            if (list != null && list.size() >= 1) {
                return list.get(0);
            }
        }
        return null;
    }
}
