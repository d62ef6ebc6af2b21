/*
 * Declares reads and writes on achievement records, plus one summary built from step records;
 * AchievementRecordDaoImpl implements it on the greenDAO achievement table.
 */
package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.AchievementRecord;
import com.caltenex.band.my.db.achievementinfo.AchievementInfo2;

import java.util.List;

public interface AchievementRecordDao {

    /**
     * 获得最近的type类型的成就记录
     *
     * @param type 类型
     */
    AchievementRecord getRecentAchievementRecordOfType(int type);

    /**
     * 获得最近的有数据的成就记录
     */
    AchievementRecord getRecentAchievementRecordOfDate();

    /**
     * 获得所有的成就记录
     */
    List<AchievementRecord> getAllAchievementRecord();

    /**
     * 删除所有战绩记录
     */
    void deleteAll();

    /**
     * 增加一个战绩记录
     *
     * @param achievementRecord 战绩记录
     */
    void addAchievementRecord(AchievementRecord achievementRecord);

    /**
     * Writes changes to an existing row by its key, while addAchievementRecord inserts or
     * replaces.
     */
    void updateAchievementRecord(AchievementRecord achievementRecord);

    /**
     * 根据计步记录算出 历史最多步数 总行走距离 总达标天数
     */
    AchievementInfo2 calculateAchievementInfo();

}
