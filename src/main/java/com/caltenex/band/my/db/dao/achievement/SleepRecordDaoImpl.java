/*
 * Stores SleepRecord rows through the SleepDao of the shared DatabaseManager session and reads
 * them back by date. Day lookups scan only the capped list from getAllSleepRecord, so a day older
 * than that window is reported as absent.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.dao.SleepRecordDao;
import com.caltenex.band.my.db.greendao.DaoSession;
import com.caltenex.band.my.db.greendao.SleepDao;
import com.caltenex.band.my.utils.DateUtils2;

import org.greenrobot.greendao.query.Query;

import java.util.Date;
import java.util.List;

public class SleepRecordDaoImpl implements SleepRecordDao {

    private SleepDao sleepDao;

    public SleepRecordDaoImpl() {
        DaoSession daoSession = DatabaseManager.getInstance().getSession();
        sleepDao = daoSession.getSleepDao();
    }

    @Override
    public void addSleepRecord(SleepRecord sleepRecord) {
        // insertOrReplace overwrites a row with the same key, so adding an existing record acts as
        // an update.
        sleepDao.insertOrReplace(sleepRecord);
    }

    @Override
    public List<SleepRecord> getAllSleepRecord() {
        // Newest date first, at most DaoCleaner.QUERY_LIMIT rows; getSleepRecordOfDate relies on
        // this order to find the newest record of a day.
        Query<SleepRecord> sleepRecordQueryBuilder = sleepDao.queryBuilder()
                .orderDesc(SleepDao.Properties.date)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();
        return sleepRecordQueryBuilder == null ? null : sleepRecordQueryBuilder.list();
    }

    @Override
    public SleepRecord getSleepRecordOfDate(Date date) {
        // Looks through the newest records (at most 100, newest date first) and returns the first
        // one of the given day, or null.
        for (SleepRecord sleepRecord : getAllSleepRecord()) {
            // The first match is the newest record of that day, because the list is sorted by date
            // descending.
            if (DateUtils2.isSameDate(sleepRecord.getDate(), date)) {
                return sleepRecord;
            }
        }
        return null;
    }

    @Override
    public SleepRecord getLatelySleepRecord() {
        SleepRecord sleepRecord = null;
        Query<SleepRecord> sleepRecordQueryBuilder = sleepDao.queryBuilder()
                .orderDesc(SleepDao.Properties.date)
                .limit(1)
                .build();
        if (sleepRecordQueryBuilder != null) {
            List<SleepRecord> list = sleepRecordQueryBuilder.list();
            // An empty table gives null.
            if (list != null && list.size() != 0) {
                sleepRecord = list.get(0);
            }
        }
        return sleepRecord;
    }

    @Override
    public void updateSleepRecord(SleepRecord sleepRecord) {
        // Makes the same call as addSleepRecord, so a record with no stored row is inserted rather
        // than failing.
        sleepDao.insertOrReplace(sleepRecord);
    }

    @Override
    public void deleteAll() {
        sleepDao.deleteAll();
    }
}
