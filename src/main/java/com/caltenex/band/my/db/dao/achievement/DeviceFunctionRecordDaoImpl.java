/*
 * Caches the device's function table as one string in a single row under a fixed key.
 */
package com.caltenex.band.my.db.dao.achievement;

import com.caltenex.band.my.entity.DeviceFunction;
import com.caltenex.band.my.db.DatabaseManager;
import com.caltenex.band.my.db.dao.DeviceFunctionRecordDao;
import com.caltenex.band.my.db.greendao.DeviceFunctionDao;

public class DeviceFunctionRecordDaoImpl implements DeviceFunctionRecordDao {
    /**
     * Every save and load here uses this key, so this class writes at most this one row.
     */
    private static final long DEVICE_FUNCTION_ID = 1;

    private DeviceFunctionDao dao;

    public DeviceFunctionRecordDaoImpl() {
        dao = DatabaseManager.getInstance().getSession().getDeviceFunctionDao();
    }

    @Override
    public void saveDeviceFunctions(String functions) {
        DeviceFunction deviceFunction = new DeviceFunction(DEVICE_FUNCTION_ID, functions);
        dao.insertOrReplace(deviceFunction);
    }

    @Override
    public String getDeviceFunction() {
        DeviceFunction deviceFunction = dao.load(DEVICE_FUNCTION_ID);
        // Null means nothing has been saved yet or deleteAll has cleared the cache.
        return deviceFunction == null ? null : deviceFunction.getFunctions();
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }
}
