package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.SportRecord;

import java.util.Date;
import java.util.List;

/**
 * 计步数据接口
 */
public interface SportRecordDao {

    /**
     * 根据时间来获取计步数据
     *
     * @param date 时间
     * @return 计步数据
     */
    SportRecord getSportRecordOfDate(Date date);

    /**
     * 获取所有的计步数据
     *
     * @return 所有的计步数据列表
     */
    List<SportRecord> getAllSpoertRecord();

    /**
     * 获取最近更新的计步数据
     *
     * @return 最近更新的计步数据
     */
    SportRecord getLatelySportRecord();

    /**
     * 增加一条数据
     *
     * @param sports sports
     */
    void addSportRecord(SportRecord sports);

    /**
     * Clears all step data, which also resets the achievement summary to zeros because that
     * summary is computed from these records.
     */
    void deleteAll();

    /**
     * Writes changes back to a step record that is already stored.
     */
    void upddateSportRecord(SportRecord sports);
}
