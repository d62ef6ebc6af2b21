/*
 * Stores SportRecord rows through the SportDao of the shared DatabaseManager session and reads
 * them back by date, newest first. Day lookups scan only the capped list from getAllSpoertRecord,
 * so older days are reported as absent.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.greendao.DaoSession;
import com.caltenex.band.my.db.greendao.SportDao;
import com.caltenex.band.my.utils.DateUtils2;

import org.greenrobot.greendao.query.Query;

import java.util.Date;
import java.util.List;

public class SportRecordDaoImpl implements SportRecordDao {

    private SportDao sportDao;

    public SportRecordDaoImpl() {
        DaoSession daoSession = DatabaseManager.getInstance().getSession();
        sportDao = daoSession.getSportDao();
    }

    @Override
    public void addSportRecord(SportRecord sportRecord) {
        // insertOrReplace overwrites a row with the same key.
        sportDao.insertOrReplace(sportRecord);
    }

    @Override
    public List<SportRecord> getAllSpoertRecord() {
        // Newest date first, at most DaoCleaner.QUERY_LIMIT rows; getSportRecordOfDate depends on
        // this order.
        Query<SportRecord> stepRecordQueryBuilder = sportDao.queryBuilder()
                .orderDesc(SportDao.Properties.Date)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();
        return stepRecordQueryBuilder == null ? null : stepRecordQueryBuilder.list();
    }

    @Override
    public SportRecord getSportRecordOfDate(Date date) {
        // Looks through the newest records (at most 100, newest date first) and returns the first
        // one of the given day, or null.
        for (SportRecord sportRecord : getAllSpoertRecord()) {
            // The first match is the newest record of that day, since the list is sorted by date
            // descending.
            if (DateUtils2.isSameDate(sportRecord.getDate(), date)) {
                return sportRecord;
            }
        }
        return null;
    }

    @Override
    public SportRecord getLatelySportRecord() {
        SportRecord sportRecord = null;
        Query<SportRecord> stepRecordQueryBuilder = sportDao.queryBuilder()
                .orderDesc(SportDao.Properties.Date)
                .limit(1)
                .build();
        if (stepRecordQueryBuilder != null) {
            List<SportRecord> list = stepRecordQueryBuilder.list();
            if (list != null && list.size() != 0) {
                // An empty table gives null.
                sportRecord = list.get(0);
            }
        }
        return sportRecord;
    }

    @Override
    public void deleteAll() {
        // Clears every sport record, including those outside the capped list.
        sportDao.deleteAll();
    }

    @Override
    public void upddateSportRecord(SportRecord sportRecord) {
        // Unlike addSportRecord, this uses update, which writes over the row with this record's
        // key and adds no row.
        sportDao.update(sportRecord);
    }
}
