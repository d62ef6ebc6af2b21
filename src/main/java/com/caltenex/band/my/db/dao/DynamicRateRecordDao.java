package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.DynamicRateRecord;

import java.util.List;

/**
 * Dynamic heart rate samples. The implementation drops inserts that arrive less than a minute
 * after the previous stored one, so an insert can silently do nothing.
 */
public interface DynamicRateRecordDao {

    /**
     * 插入动态心率
     *
     * @param dynamicRateRecord 动态心率
     */
    void insertRateRecord(DynamicRateRecord dynamicRateRecord);

    /**
     * 查询id对应的动态心率
     *
     * @param id id
     * @return 动态心率
     */
    DynamicRateRecord queryDynamicRateOfId(long id);

    /**
     * 获取最后更新的动态心率
     *
     * @return 最后更新的动态心率
     */
    DynamicRateRecord getLastDynamicRateRecord();

    /**
     * 获取所有记录的动态心率
     *
     * @return 所有记录的动态心率
     */
    List<DynamicRateRecord> getAllDynamicRateRecord();

    /**
     * 删除所有的动态心率
     */
    void deleteAllDynamicRateRecord();
}
