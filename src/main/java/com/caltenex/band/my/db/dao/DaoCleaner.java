/*
 * Clears stored user data in one call and holds the row caps that the list queries of several
 * record wrappers share.
 */
package com.caltenex.band.my.db.dao;

import com.caltenex.band.my.db.dao.achievement.AchievementRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.AlarmRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.BloodPressureRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.DeviceFunctionRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.RealRateRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.RunRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;

public class DaoCleaner {

    /**
     * Cap on rows returned by the blood-oxygen, blood-pressure and dynamic-rate list reads, which
     * take the newest by date.
     */
    public static final int QUERY_LIMIT = 100;
    public static final int SHORT_QUERY_LIMIT = 30;

    public static void clearDatabase() {
        // Runs without an enclosing transaction, so if one call throws, the tables cleared before
        // it stay empty.
        new SportRecordDaoImpl().deleteAll();
        new SleepRecordDaoImpl().deleteAll();
        new AlarmRecordDaoImpl().deleteAll();
        new AchievementRecordDaoImpl().deleteAll();
        new RunRecordDaoImpl().deleteAll();
        new RealRateRecordDaoImpl().deleteAll();
        new BloodPressureRecordDaoImpl().deleteAll();
        new DeviceFunctionRecordDaoImpl().deleteAll();
    }

}
