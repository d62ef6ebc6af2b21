/*
 * Opens the greenDAO schema and, when the stored schema version is older than the code's, migrates
 * the listed tables instead of dropping them.
 */
package com.caltenex.band.my.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltenex.band.my.db.greendao.AchievementDao;
import com.caltenex.band.my.db.greendao.AlarmDao;
import com.caltenex.band.my.db.greendao.BloodOxygenDao;
import com.caltenex.band.my.db.greendao.BloodDao;
import com.caltenex.band.my.db.greendao.DaoMaster;
import com.caltenex.band.my.db.greendao.DeviceFunctionDao;
import com.caltenex.band.my.db.greendao.DynamicRateDao;
import com.caltenex.band.my.db.greendao.HeartRateTimingMeasureDao;
import com.caltenex.band.my.db.greendao.RealRateDao;
import com.caltenex.band.my.db.greendao.RunDao;
import com.caltenex.band.my.db.greendao.ScheduleDao;
import com.caltenex.band.my.db.greendao.SleepDao;
import com.caltenex.band.my.db.greendao.SportDao;
import com.caltenex.band.my.utils.LogUtils;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

public class DbOpenHelper extends DaoMaster.DevOpenHelper {
    /**
     * Passes the name and cursor factory straight to the greenDAO development helper;
     * DatabaseManager supplies the name and a null factory.
     */
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d("oldVersion: " + oldVersion + ";newVersion: " + newVersion);
        // Replaces the parent's drop-and-recreate upgrade, since super is not called:
        // MigrationHelper rebuilds each listed table from its DAO and carries the existing rows
        // over, so a table missing from this list is not migrated here.
        MigrationHelper.migrate(db,
                AchievementDao.class,
                AlarmDao.class,
                BloodDao.class,
                DynamicRateDao.class,
                HeartRateTimingMeasureDao.class,
                RealRateDao.class,
                RunDao.class,
                ScheduleDao.class,
                SleepDao.class,
                SportDao.class,
                DeviceFunctionDao.class,
                BloodOxygenDao.class);
    }
}
