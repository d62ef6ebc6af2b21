/*
 * Ties the twelve DAO classes of this package into one greenDAO schema at version 2. The static
 * createAllTables and dropAllTables run each DAO's table statement. The constructor registers
 * every DAO class so the base class builds a DaoConfig for each, and newSession hands those
 * configs to a DaoSession. OpenHelper and DevOpenHelper hook table creation and upgrade into
 * Android's database open path using the same version number.
 */
package com.caltenex.band.my.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs. The blood pressure table is kept by BloodDao.
 * An installed database of a lower version is upgraded by DbOpenHelper.onUpgrade.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file by the open helper and compared on each open.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The same twelve DAOs appear in createAllTables, dropAllTables and the constructor; a new
        // table must be added to all three.
        BloodDao.createTable(db, ifNotExists);
        RunDao.createTable(db, ifNotExists);
        RealRateDao.createTable(db, ifNotExists);
        HeartRateTimingMeasureDao.createTable(db, ifNotExists);
        DynamicRateDao.createTable(db, ifNotExists);
        ScheduleDao.createTable(db, ifNotExists);
        BloodOxygenDao.createTable(db, ifNotExists);
        SportDao.createTable(db, ifNotExists);
        DeviceFunctionDao.createTable(db, ifNotExists);
        SleepDao.createTable(db, ifNotExists);
        AlarmDao.createTable(db, ifNotExists);
        AchievementDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BloodDao.dropTable(db, ifExists);
        RunDao.dropTable(db, ifExists);
        RealRateDao.dropTable(db, ifExists);
        HeartRateTimingMeasureDao.dropTable(db, ifExists);
        DynamicRateDao.dropTable(db, ifExists);
        ScheduleDao.dropTable(db, ifExists);
        BloodOxygenDao.dropTable(db, ifExists);
        SportDao.dropTable(db, ifExists);
        DeviceFunctionDao.dropTable(db, ifExists);
        SleepDao.dropTable(db, ifExists);
        AlarmDao.dropTable(db, ifExists);
        AchievementDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BloodDao.class);
        registerDaoClass(RunDao.class);
        registerDaoClass(RealRateDao.class);
        registerDaoClass(HeartRateTimingMeasureDao.class);
        registerDaoClass(DynamicRateDao.class);
        registerDaoClass(ScheduleDao.class);
        registerDaoClass(BloodOxygenDao.class);
        registerDaoClass(SportDao.class);
        registerDaoClass(DeviceFunctionDao.class);
        registerDaoClass(SleepDao.class);
        registerDaoClass(AlarmDao.class);
        registerDaoClass(AchievementDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches loaded entities per session, so loading the same key
        // twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None to skip
        // that per-session cache.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passing SCHEMA_VERSION makes the helper call onCreate for a new file and onUpgrade
            // when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a new database file, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on upgrade, losing their rows; DbOpenHelper overrides this. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even if some table was never created. Every row
            // is lost before onCreate rebuilds the tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
