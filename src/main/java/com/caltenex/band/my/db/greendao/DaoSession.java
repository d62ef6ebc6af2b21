/*
 * Builds and holds one greenDAO DAO per entity over a single database: the constructor copies each
 * DAO's config from the supplied map, gives the copy an identity scope of the requested type,
 * creates the DAO on that config and registers it under its entity class. The getters hand out
 * those fixed instances, and clear() empties the twelve identity scopes so cached entities are
 * dropped. Each DAO shares its identity scope with its config, so clearing through the config
 * changes what that DAO returns afterwards.
 */
package com.caltenex.band.my.db.greendao;

import com.caltenex.band.my.entity.AchievementRecord;
import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.entity.DeviceFunction;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.HeartRateRecord;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.entity.ScheduleRecord;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private copy holding this session's identity scope; clear() works
     * through these configs rather than through the DAOs.
     */
    private final DaoConfig bloodPressureDaoConfig;
    private final DaoConfig runDaoConfig;
    private final DaoConfig realRateDaoConfig;
    private final DaoConfig heartRateTimingMeasureDaoConfig;
    private final DaoConfig dynamicRateDaoConfig;
    private final DaoConfig scheduleDaoConfig;
    private final DaoConfig bloodOxygenDaoConfig;
    private final DaoConfig sportDaoConfig;
    private final DaoConfig deviceFunctionDaoConfig;
    private final DaoConfig sleepDaoConfig;
    private final DaoConfig alarmDaoConfig;
    private final DaoConfig achievementDaoConfig;

    /**
     * Created once in the constructor; field names don't always match the registered entity class,
     * e.g. bloodPressureDao is a BloodDao registered for BloodPressureRecord.
     */
    private final BloodDao bloodPressureDao;
    private final RunDao runDao;
    private final RealRateDao realRateDao;
    private final HeartRateTimingMeasureDao heartRateTimingMeasureDao;
    private final DynamicRateDao dynamicRateDao;
    private final ScheduleDao scheduleDao;
    private final BloodOxygenDao bloodOxygenDao;
    private final SportDao sportDao;
    private final DeviceFunctionDao deviceFunctionDao;
    private final SleepDao sleepDao;
    private final AlarmDao alarmDao;
    private final AchievementDao achievementDao;

    /**
     * daoConfigMap needs an entry for each of the twelve DAO classes, because a missing key
     * returns null and the clone call then throws NullPointerException. The type argument sets
     * caching for every DAO alike, e.g. IdentityScopeType.Session keeps one object per key while
     * None turns caching off.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the map's shared config unchanged, so several sessions built from one map
        // each get their own identity scope.
        bloodPressureDaoConfig = daoConfigMap.get(BloodDao.class).clone();
        bloodPressureDaoConfig.initIdentityScope(type);

        runDaoConfig = daoConfigMap.get(RunDao.class).clone();
        runDaoConfig.initIdentityScope(type);

        realRateDaoConfig = daoConfigMap.get(RealRateDao.class).clone();
        realRateDaoConfig.initIdentityScope(type);

        heartRateTimingMeasureDaoConfig = daoConfigMap.get(HeartRateTimingMeasureDao.class).clone();
        heartRateTimingMeasureDaoConfig.initIdentityScope(type);

        dynamicRateDaoConfig = daoConfigMap.get(DynamicRateDao.class).clone();
        dynamicRateDaoConfig.initIdentityScope(type);

        scheduleDaoConfig = daoConfigMap.get(ScheduleDao.class).clone();
        scheduleDaoConfig.initIdentityScope(type);

        bloodOxygenDaoConfig = daoConfigMap.get(BloodOxygenDao.class).clone();
        bloodOxygenDaoConfig.initIdentityScope(type);

        sportDaoConfig = daoConfigMap.get(SportDao.class).clone();
        sportDaoConfig.initIdentityScope(type);

        deviceFunctionDaoConfig = daoConfigMap.get(DeviceFunctionDao.class).clone();
        deviceFunctionDaoConfig.initIdentityScope(type);

        sleepDaoConfig = daoConfigMap.get(SleepDao.class).clone();
        sleepDaoConfig.initIdentityScope(type);

        alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        alarmDaoConfig.initIdentityScope(type);

        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        achievementDaoConfig.initIdentityScope(type);

        // DAOs are built only after every identity scope is set, because a DAO takes the scope
        // from its config when it is constructed.
        bloodPressureDao = new BloodDao(bloodPressureDaoConfig, this);
        runDao = new RunDao(runDaoConfig, this);
        realRateDao = new RealRateDao(realRateDaoConfig, this);
        heartRateTimingMeasureDao = new HeartRateTimingMeasureDao(heartRateTimingMeasureDaoConfig, this);
        dynamicRateDao = new DynamicRateDao(dynamicRateDaoConfig, this);
        scheduleDao = new ScheduleDao(scheduleDaoConfig, this);
        bloodOxygenDao = new BloodOxygenDao(bloodOxygenDaoConfig, this);
        sportDao = new SportDao(sportDaoConfig, this);
        deviceFunctionDao = new DeviceFunctionDao(deviceFunctionDaoConfig, this);
        sleepDao = new SleepDao(sleepDaoConfig, this);
        alarmDao = new AlarmDao(alarmDaoConfig, this);
        achievementDao = new AchievementDao(achievementDaoConfig, this);

        // Maps each entity class to its DAO, letting session-level calls such as insert(entity)
        // pick the DAO from the object's class.
        registerDao(BloodPressureRecord.class, bloodPressureDao);
        registerDao(RunRecord.class, runDao);
        registerDao(RateRecord.class, realRateDao);
        registerDao(HeartRateRecord.class, heartRateTimingMeasureDao);
        registerDao(DynamicRateRecord.class, dynamicRateDao);
        registerDao(ScheduleRecord.class, scheduleDao);
        registerDao(BloodOxygenRecord.class, bloodOxygenDao);
        registerDao(SportRecord.class, sportDao);
        registerDao(DeviceFunction.class, deviceFunctionDao);
        registerDao(SleepRecord.class, sleepDao);
        registerDao(AlarmRecord.class, alarmDao);
        registerDao(AchievementRecord.class, achievementDao);
    }

    /**
     * Empties every identity scope without touching the database, so later loads rebuild entities
     * from stored rows; objects already handed out keep their current state.
     */
    public void clear() {
        bloodPressureDaoConfig.clearIdentityScope();
        runDaoConfig.clearIdentityScope();
        realRateDaoConfig.clearIdentityScope();
        heartRateTimingMeasureDaoConfig.clearIdentityScope();
        dynamicRateDaoConfig.clearIdentityScope();
        scheduleDaoConfig.clearIdentityScope();
        bloodOxygenDaoConfig.clearIdentityScope();
        sportDaoConfig.clearIdentityScope();
        deviceFunctionDaoConfig.clearIdentityScope();
        sleepDaoConfig.clearIdentityScope();
        alarmDaoConfig.clearIdentityScope();
        achievementDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance built in the constructor, so all callers of one session
     * share its DAOs and identity scopes.
     */
    public BloodDao getBloodPressureDao() {
        return bloodPressureDao;
    }

    public RunDao getRunDao() {
        return runDao;
    }

    public RealRateDao getRealRateDao() {
        return realRateDao;
    }

    public HeartRateTimingMeasureDao getHeartRateTimingMeasureDao() {
        return heartRateTimingMeasureDao;
    }

    public DynamicRateDao getDynamicRateDao() {
        return dynamicRateDao;
    }


    public ScheduleDao getScheduleDao() {
        return scheduleDao;
    }


    public BloodOxygenDao getBloodOxygenDao() {
        return bloodOxygenDao;
    }

    public SportDao getSportDao() {
        return sportDao;
    }

    public DeviceFunctionDao getDeviceFunctionDao() {
        return deviceFunctionDao;
    }

    public SleepDao getSleepDao() {
        return sleepDao;
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }
}
