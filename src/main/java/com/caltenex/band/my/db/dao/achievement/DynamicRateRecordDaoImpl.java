/*
 * Stores dynamic heart-rate readings in the session's DynamicRateDao and throttles writes to one
 * per minute for each wrapper instance. Reads sort by date to get the newest reading or the newest
 * 100, or filter by key to get a single one.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DaoCleaner;
import com.caltenex.band.my.db.dao.DynamicRateRecordDao;
import com.caltenex.band.my.db.greendao.DynamicRateDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class DynamicRateRecordDaoImpl implements DynamicRateRecordDao {

    /**
     * 防止插入动态心率频率过高。
     */
    public static final int ONE_SECOND_MILLIS = 1000;
    /**
     * 60,000 ms, the shortest allowed gap between two stored readings.
     */
    private static final long ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;

    private DynamicRateDao dao;
    /**
     * Kept per instance and starting at 0, so a new wrapper stores its first reading at once and
     * separate instances do not throttle each other.
     */
    private long lastInsertTime = 0L;

    public DynamicRateRecordDaoImpl() {
        dao = DatabaseManager.getInstance().getSession().getDynamicRateDao();
    }

    /**
     * 避免插入动态心率数据频率过高，每分钟最多插入一条。
     *
     * @param dynamicRateRecord 动态心率
     */
    @Override
    public void insertRateRecord(DynamicRateRecord dynamicRateRecord) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: after a store at 100000 ms, a call at 130000 gives 130000 − 100000 − 60000 =
        // −30000 and is dropped, while a call at 160000 gives 0 and is stored. If the clock is set
        // back, calls are dropped until it is again a minute past the last store.
        if (currentTimeMillis - lastInsertTime - ONE_MINUTE_MILLIS >= 0) {
            dao.insertOrReplace(dynamicRateRecord);
            lastInsertTime = currentTimeMillis;
        }
    }

    @Override
    public DynamicRateRecord queryDynamicRateOfId(long id) {
        Query<DynamicRateRecord> query = dao.queryBuilder()
                .where(DynamicRateDao.Properties.Id.eq(id))
                .orderAsc(DynamicRateDao.Properties.Id)
                .build();
        if (query != null) {
            List<DynamicRateRecord> list = query.list();
            if (list == null || list.size() == 0) return null;
            return list.get(0);
        }
        return null;
    }

    @Override
    public DynamicRateRecord getLastDynamicRateRecord() {
        Query<DynamicRateRecord> query = dao.queryBuilder()
                .orderDesc(DynamicRateDao.Properties.Date)
                .limit(1).build();
        if (query != null) {
            List<DynamicRateRecord> list = query.list();
            if (list == null || list.size() == 0) return null;
            return list.get(0);
        }
        return null;
    }

    @Override
    public List<DynamicRateRecord> getAllDynamicRateRecord() {
        Query<DynamicRateRecord> query = dao.queryBuilder()
                .orderDesc(DynamicRateDao.Properties.Date)
                .limit(DaoCleaner.QUERY_LIMIT).build();
        return query == null ? null : query.list();
    }

    @Override
    public void deleteAllDynamicRateRecord() {
        dao.deleteAll();
    }
}
