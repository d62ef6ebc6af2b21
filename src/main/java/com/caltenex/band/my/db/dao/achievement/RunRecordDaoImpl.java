/*
 * Reads and writes RunRecord rows through the RunDao of the shared DatabaseManager session: it
 * lists the newest, looks one up by id, and adds or deletes one or all.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.dao.RunRecordDao;
import com.caltenex.band.my.db.greendao.DaoSession;
import com.caltenex.band.my.db.greendao.RunDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class RunRecordDaoImpl implements RunRecordDao {

    private RunDao runDao;

    public RunRecordDaoImpl() {
        DaoSession daoSession = DatabaseManager.getInstance().getSession();
        runDao = daoSession.getRunDao();
    }

    @Override
    public List<RunRecord> getAllRunRecord() {
        // Descending id with a limit of 100 returns the 100 newest records, newest first. A
        // table with fewer rows returns every row.
        Query<RunRecord> runRecordQueryBuilder = runDao.queryBuilder()
                .orderDesc(RunDao.Properties.id)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();
        return runRecordQueryBuilder == null ? null : runRecordQueryBuilder.list();
    }

    @Override
    public RunRecord getRunRecordOfId(int id) {
        RunRecord runRecord = null;
        // The int id is widened for the comparison; the first matching row is returned, or null
        // when none matches.
        Query<RunRecord> runRecordQueryBuilder = runDao.queryBuilder()
                .orderAsc(RunDao.Properties.id)
                .where(RunDao.Properties.id.eq(id))
                .build();
        if (runRecordQueryBuilder != null) {
            List<RunRecord> list = runRecordQueryBuilder.list();
            if (list != null && list.size() != 0) {
                runRecord = list.get(0);
            }
        }
        return runRecord;
    }

    @Override
    public void deleteRunRecord(RunRecord runRecord) {
        // Deletes the row whose key matches this record's key.
        runDao.delete(runRecord);
    }

    @Override
    public long addRunRecord(RunRecord runRecord) {
        // Returns the row id from insertOrReplace, so a record that shares an existing key
        // overwrites that row instead of adding one.
        return runDao.insertOrReplace(runRecord);
    }

    @Override
    public void deleteAll() {
        // Removes every run record, not only the newest ones that getAllRunRecord shows.
        runDao.deleteAll();
    }

}
