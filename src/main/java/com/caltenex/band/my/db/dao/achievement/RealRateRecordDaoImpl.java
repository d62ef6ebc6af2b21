/*
 * Saves RateRecord rows through the RealRateDao of the shared DatabaseManager session and reads
 * them back, newest date first. Inserts are throttled per instance: a call within a minute of the
 * last stored one is dropped, and lastInsertTime is the state that enforces this.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.dao.RealRateRecordDao;
import com.caltenex.band.my.db.greendao.DaoSession;
import com.caltenex.band.my.db.greendao.RealRateDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class RealRateRecordDaoImpl implements RealRateRecordDao {

    /**
     * One minute, the shortest gap allowed between two stored inserts.
     */
    private static final long MIN_INSERT_INTERVAL_MILLIS = 60 * 1000;

    /**
     * Starts at 0, so the first insert on an instance always passes; each instance keeps its own
     * value.
     */
    private long lastInsertTime = 0;
    private RealRateDao realRateDao;

    public RealRateRecordDaoImpl() {
        DaoSession session = DatabaseManager.getInstance().getSession();
        realRateDao = session.getRealRateDao();
    }

    @Override
    public void insertRateRecord(RateRecord rateRecord) {
        long time = System.currentTimeMillis();
        long resultTime = time - lastInsertTime;
        // Example: last store at 1,000,000 ms and a call at 1,059,999 give 59,999 minus 60,000 =
        // -1, so the record is dropped without error; at 1,060,000 the result is 0 and it is
        // stored.
        if (resultTime - MIN_INSERT_INTERVAL_MILLIS >= 0) {
            realRateDao.insertOrReplace(rateRecord);
            // Updated only after a store, so dropped calls do not push the window forward.
            lastInsertTime = time;
        }
    }

    /**
     * 获取最新一条数据
     */
    @Override
    public RateRecord getLastRateRecord() {
        RateRecord rateRecord = null;
        Query<RateRecord> rateRecordQueryBuilder = realRateDao.queryBuilder()
                .orderDesc(RealRateDao.Properties.date)
                .limit(1)
                .build();
        if (rateRecordQueryBuilder != null) {
            List<RateRecord> list = rateRecordQueryBuilder.list();
            // An empty table gives null.
            if (list != null && list.size() != 0) {
                rateRecord = list.get(0);
            }
        }
        return rateRecord;
    }

    @Override
    public void deleteAll() {
        realRateDao.deleteAll();
    }

    /**
     * 返回最近的100条数据
     */
    @Override
    public List<RateRecord> getAllRateRecord() {
        Query<RateRecord> rateRecordQueryBuilder = realRateDao.queryBuilder()
                .orderDesc(RealRateDao.Properties.date)
                .limit(DaoCleaner.QUERY_LIMIT)
                .build();

        // Sorted newest date first and capped at DaoCleaner.QUERY_LIMIT rows.
        return rateRecordQueryBuilder == null ? null : rateRecordQueryBuilder.list();
    }

    @Override
    public RateRecord queryRateOfId(long id) {
        RateRecord rateRecord = null;

        // Filters on id equal to the argument; the first match is returned, or null when there is
        // none.
        Query<RateRecord> rateRecordQueryBuilder = realRateDao.queryBuilder()
                .orderAsc(RealRateDao.Properties.id)
                .where(RealRateDao.Properties.id.eq(id))
                .build();
        if (rateRecordQueryBuilder != null) {
            List<RateRecord> list = rateRecordQueryBuilder.list();
            if (list != null  && list.size() > 0) {
                rateRecord = list.get(0);
            }
        }
        return rateRecord;
    }
}
