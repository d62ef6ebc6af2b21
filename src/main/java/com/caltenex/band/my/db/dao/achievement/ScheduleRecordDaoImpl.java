/*
 * Stores ScheduleRecord rows through the ScheduleDao of the shared DatabaseManager session and
 * lists them, newest date first.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.ScheduleRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.ScheduleRecordDao;
import com.caltenex.band.my.db.greendao.DaoSession;
import com.caltenex.band.my.db.greendao.ScheduleDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class ScheduleRecordDaoImpl implements ScheduleRecordDao {

    private ScheduleDao scheduleDao;

    public ScheduleRecordDaoImpl() {
        DaoSession daoSession = DatabaseManager.getInstance().getSession();
        scheduleDao = daoSession.getScheduleDao();
    }

    @Override
    public List<ScheduleRecord> getAllScheduleRecord() {
        // Unlike the other record lists here, no limit is applied, so every row in the table is
        // returned.
        Query<ScheduleRecord> queryBuilder = scheduleDao.queryBuilder()
                .orderDesc(ScheduleDao.Properties.Date)
                .build();
        return queryBuilder == null ? null : queryBuilder.list();
    }

    @Override
    public void addScheduleRecord(ScheduleRecord scheduleRecord) {
        // insertOrReplace: a record whose key already exists replaces that row.
        scheduleDao.insertOrReplace(scheduleRecord);
    }

    @Override
    public void deleteScheduleRecord(ScheduleRecord scheduleRecord) {
        scheduleDao.delete(scheduleRecord);
    }

    @Override
    public void deleteAllScheduleRecord() {
        // Clears every schedule record.
        scheduleDao.deleteAll();
    }
}
