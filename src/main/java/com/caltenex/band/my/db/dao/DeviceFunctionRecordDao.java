package com.caltenex.band.my.db.dao;

/**
 * 设备功能表DAO接口
 */
public interface DeviceFunctionRecordDao {

    /**
     * 保存设备功能
     *
     * @param functions 设备返回的功能表数组
     */
    void saveDeviceFunctions(String functions);

    /**
     * 获取到设备功能表
     *
     * @return 若无缓存，返回 null
     */
    String getDeviceFunction();

    /**
     * 删除缓存
     */
    void deleteAll();

}
