package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.RateRecord;

import java.util.List;

/**
 * Real-time heart rate records, found by row id, by recency, or as the full list.
 */
public interface RealRateRecordDao {
    /**
     * 增加一条心率记录
     *
     * @param record 心率
     */
    void insertRateRecord(RateRecord record);

    /**
     * 查询指定ID的心率数据
     *
     * @param id 记录ID
     * @return 单条记录
     */
    RateRecord queryRateOfId(long id);

    /**
     * 获取最后一条心率记录
     *
     * @return 最后一条心率记录
     */
    RateRecord getLastRateRecord();

    /**
     * 获取所有的实时心率记录
     *
     * @return 所有的实时心率记录
     */
    List<RateRecord> getAllRateRecord();
    /**
     * 删除所有心率记录
     */
    void deleteAll();
}
