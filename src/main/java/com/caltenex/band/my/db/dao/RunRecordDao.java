package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.entity.RunRecord;

import java.util.List;

/**
 * 跑步记录相关操作接口
 */
public interface RunRecordDao {

    /**
     * 获取所有跑步记录
     *
     * @return 所有跑步记录 list
     */
    List<RunRecord> getAllRunRecord();

    /**
     * Looks up one run record by its id.
     */
    RunRecord getRunRecordOfId(int id);

    /**
     * 增加一条跑步（骑行）记录
     *
     * @param runRecord 记录
     */
    long addRunRecord(RunRecord runRecord);

    /**
     * 清空数据
     */
    void deleteAll();

    /**
     * Removes only the given record; deleteAll empties the table.
     */
    void deleteRunRecord(RunRecord runRecord);

}
