/*
 * Reads and writes achievement rows through the shared session's AchievementDao, and derives
 * lifetime step totals by scanning every step record through its own SportRecordDaoImpl.
 * Single-row reads run a sorted query and take the first element, returning null for an empty
 * result. Adds insert or replace by key, while updates touch an existing row.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.AchievementRecord;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.achievementinfo.AchievementInfo2;
import com.caltenex.band.my.db.dao.AchievementRecordDao;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.greendao.AchievementDao;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class AchievementRecordDaoImpl implements AchievementRecordDao {

    private AchievementDao achievementDao;
    private SportRecordDao sportRecordDao;

    public AchievementRecordDaoImpl() {
        achievementDao = DatabaseManager.getInstance().getSession().getAchievementDao();
        // Its own step-record wrapper, used only by calculateAchievementInfo.
        sportRecordDao = new SportRecordDaoImpl();
    }

    @Override
    public AchievementRecord getRecentAchievementRecordOfType(int type) {
        // Sorting by date descending puts the newest record of this type first.
        Query<AchievementRecord> queryBuilder = achievementDao.queryBuilder()
                .where(AchievementDao.Properties.Type.eq(type))
                .orderDesc(AchievementDao.Properties.Date)
                .build();
        if (queryBuilder == null) return null;

        List<AchievementRecord> list = queryBuilder.list();

        if (list == null || list.size() == 0) return null;

        return list.get(0);
    }

    @Override
    public AchievementRecord getRecentAchievementRecordOfDate() {
        Query<AchievementRecord> queryBuilder = achievementDao.queryBuilder()
                .orderDesc(AchievementDao.Properties.Date)
                .where(AchievementDao.Properties.Value.notEq(0))//value不为0
                .build();
        if (queryBuilder == null) return null;
        List<AchievementRecord> list = queryBuilder.list();

        if (list == null || list.size() == 0) return null;

        return list.get(0);
    }

    @Override
    public List<AchievementRecord> getAllAchievementRecord() {
        // Sorted by row id descending, so rows with higher keys come first.
        Query<AchievementRecord> queryBuilder = achievementDao.queryBuilder().orderDesc(
                AchievementDao.Properties.Id).build();

        return queryBuilder == null ? null : queryBuilder.list();
    }

    @Override
    public void deleteAll() {
        achievementDao.deleteAll();

    }

    @Override
    public void addAchievementRecord(AchievementRecord achievementRecord) {
        achievementDao.insertOrReplace(achievementRecord);
    }

    @Override
    public void updateAchievementRecord(AchievementRecord achievementRecord) {
        achievementDao.update(achievementRecord);
    }

    @Override
    public AchievementInfo2 calculateAchievementInfo() {
        // A null list means there is nothing to build from, so null is returned; an empty list
        // instead yields an AchievementInfo2 of all zeros.
        List<SportRecord> sportRecords = sportRecordDao.getAllSpoertRecord();
        if (sportRecords == null) {
            return null;
        }

        int bestSteps = 0;
        float totalDistance = 0;
        int goalsMet = 0;

        // Example: steps 5000, 8000 and 3000 with distances 3.2, 5.1 and 2.0 and compliance true,
        // null and false give best 8000, total 10.3 and one goal met.
        for (SportRecord sportRecord : sportRecords) {
            int steps = sportRecord.getSteps();
            if (steps > bestSteps) {
                bestSteps = steps;
            }

            float distance = sportRecord.getDistance();
            totalDistance += distance;

            // Compliance is a nullable Boolean, so the null check keeps unboxing from throwing;
            // null counts as not met.
            Boolean compliance = sportRecord.getCompliance();
            if (compliance != null && compliance) {
                ++goalsMet;
            }
        }

        return new AchievementInfo2(bestSteps, totalDistance, goalsMet);
    }
}
