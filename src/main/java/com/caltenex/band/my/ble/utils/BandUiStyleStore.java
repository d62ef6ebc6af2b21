/*
 * Turns what the band reports into stored state. One-byte settings go to AppSettings, and alarms,
 * daily sport and daily sleep go through their DAOs as a lookup followed by an add or an update,
 * so each key keeps one record. findPhone vibrates and rings. The only state held is the last
 * ringtone started, so a repeated find request can stop the earlier ring first. The setting savers
 * ignore null or empty payloads.
 */
package com.caltenex.band.my.ble.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.caltenex.band.my.db.dao.AlarmRecordDao;
import com.caltenex.band.my.db.dao.SleepRecordDao;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.dao.achievement.AlarmRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.entity.AlarmRecord;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.utils.AlarmDataUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.Date;
import java.util.List;

/**
 * 保存手环上报的设置与数据
 * <p>
 * Stores what the band reports: settings go to AppSettings, sport, sleep and alarms to the
 * database. Also rings the phone when the band asks for it.
 */
public class BandUiStyleStore {

    /**
     * 闹钟数据长度：闹钟编号、重复（按位）、时、分、开关
     */
    private static final int ALARM_INFO_LENGTH = 5;

    /**
     * 查找手机振动：等待、振动、间隔……
     */
    private static final long[] FIND_PHONE_VIBRATE_PATTERN = {0, 1000, 500, 1000, 500, 1000};

    /**
     * Kept across calls so the next findPhone can stop a ringtone that is still playing instead of
     * starting a second one over it.
     */
    private static Ringtone findPhoneRingtone;

    private BandUiStyleStore() {
    }

    /**
     * 保存手表版本号（设备信息服务的软件版本字符串）
     */
    public static void saveDeviceFirmwareVersion(byte[] data) {
        if (data == null) {
            return;
        }
        // new String uses the platform default charset; trim drops surrounding whitespace and
        // control bytes such as trailing zero padding.
        String version = new String(data).trim();
        LogUtils.d("firmware version: " + version);
        AppSettings.setDeviceFirmwareVersion(version);
    }

    /**
     * 2001 手环上报的设备信息：电量（1 字节），其后为固件版本字符串
     */
    public static void saveDeviceInfo(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        // Example: the payload {85, 'V', '1'} stores battery 85 and firmware version "V1".
        saveDeviceBattery(data[0]);
        if (data.length > 1) {
            // Bytes 1 onward are copied out so that saveDeviceFirmwareVersion sees the version
            // string alone; a one-byte payload saves only the battery.
            byte[] version = new byte[data.length - 1];
            System.arraycopy(data, 1, version, 0, version.length);
            saveDeviceFirmwareVersion(version);
        }
    }

    public static void saveDeviceBattery(int battery) {
        AppSettings.setDeviceBattery(battery);
    }

    /**
     * 保存手环时间制式：0 十二小时制，1 二十四小时制
     */
    public static void saveDeviceTimeSystem(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        AppSettings.setTimeSystem(data[0]);
    }

    /**
     * 保存手环快看（转腕亮屏）开关：1 打开
     */
    public static void saveDeviceQuiclView(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        // Any value other than 1, including 0, stores quick view as off.
        AppSettings.setDeviceQuickView(data[0] == 1);
    }

    /**
     * 保存手环界面风格（首字节）
     */
    public static void saveBandUiStyle(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        AppSettings.setBandUiStyle(data[0]);
    }

    /**
     * 保存手环上的闹钟，每个闹钟 5 字节：编号（0-2）、重复（按位，第 n 位为星期 n+1）、时、分、开关（1 开）。
     *
     * @return 数据库中的全部闹钟
     */
    public static List<AlarmRecord> saveAlarmInfo(byte[] data) {
        AlarmRecordDao alarmRecordDao = new AlarmRecordDaoImpl();
        if (data != null) {
            // The bound keeps a whole 5-byte block in range and ignores trailing bytes short of a
            // block; 12 bytes give two alarms and skip the last 2.
            for (int i = 0; i + ALARM_INFO_LENGTH <= data.length; i += ALARM_INFO_LENGTH) {
                int alarmId = data[i];
                // The band's alarm number is the lookup key, so a number seen again updates the
                // stored alarm instead of adding a second one.
                AlarmRecord alarmRecord = alarmRecordDao.getAlarmRecordOfId(alarmId);
                boolean isNewRecord = alarmRecord == null;
                if (isNewRecord) {
                    alarmRecord = new AlarmRecord();
                    alarmRecord.setAlarm_id(alarmId);
                }
                alarmRecord.setRepeat(AlarmDataUtils.int2String(ByteUtils.byte2int(data[i + 1])));
                alarmRecord.setHour(data[i + 2]);
                alarmRecord.setMinute(data[i + 3]);
                alarmRecord.setSwitchOn(data[i + 4] == 1);
                if (isNewRecord) {
                    alarmRecordDao.addAlarmRecord(alarmRecord);
                } else {
                    alarmRecordDao.updateAlarmRecord(alarmRecord);
                }
            }
        }
        // Returns every stored alarm, including those the payload did not mention, and still runs
        // when data is null.
        return alarmRecordDao.getAllAlarmRecord();
    }

    /**
     * 保存某天的运动数据，同一天只保留一条记录
     *
     * @param calories 卡路里
     * @param distance 距离
     */
    public static SportRecord saveSportData(Date date, int steps, float calories, float distance) {
        SportRecordDao sportRecordDao = new SportRecordDaoImpl();
        // Looking up by date first lets a later sync of the same day overwrite that day's record.
        SportRecord sportRecord = sportRecordDao.getSportRecordOfDate(date);
        boolean isNewRecord = sportRecord == null;
        if (isNewRecord) {
            sportRecord = new SportRecord();
        }
        sportRecord.setDate(date);
        sportRecord.setSteps(steps);
        // Calories and distance are truncated toward zero, e.g. 12.9 becomes 12.
        sportRecord.setCalory((int) calories);
        sportRecord.setDistance((int) distance);
        // Judged against the goal at save time: 8000 steps with a goal of 8000 counts as met.
        sportRecord.setCompliance(steps >= AppSettings.getUserGoalSteps());
        if (isNewRecord) {
            sportRecordDao.addSportRecord(sportRecord);
        } else {
            sportRecordDao.upddateSportRecord(sportRecord);
        }
        return sportRecord;
    }

    /**
     * 保存某天的睡眠数据，同一天只保留一条记录
     *
     * @param deep    深睡眠（分钟）
     * @param shallow 浅睡眠（分钟）
     * @param detail  睡眠分布 Json
     */
    public static SleepRecord saveSleepData(Date date, int deep, int shallow, String detail) {
        SleepRecordDao sleepRecordDao = new SleepRecordDaoImpl();
        // Same date lookup as in saveSportData: one sleep record per day, whose fields are all
        // replaced by the newest values.
        SleepRecord sleepRecord = sleepRecordDao.getSleepRecordOfDate(date);
        boolean isNewRecord = sleepRecord == null;
        if (isNewRecord) {
            sleepRecord = new SleepRecord();
        }
        sleepRecord.setDate(date);
        sleepRecord.setDeep(deep);
        sleepRecord.setShallow(shallow);
        sleepRecord.setDetail(detail);
        if (isNewRecord) {
            sleepRecordDao.addSleepRecord(sleepRecord);
        } else {
            sleepRecordDao.updateSleepRecord(sleepRecord);
        }
        return sleepRecord;
    }

    /**
     * 查找手机：振动并播放来电铃声
     */
    public static void findPhone(Context context) {
        LogUtils.i("find phone");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Repeat index -1 plays the pattern once: no wait, then 1 s of vibration and a 0.5 s
            // pause, three buzzes in all.
            vibrator.vibrate(FIND_PHONE_VIBRATE_PATTERN, -1);
        }

        try {
            if (findPhoneRingtone != null && findPhoneRingtone.isPlaying()) {
                findPhoneRingtone.stop();
            }
            // The system default ringtone is looked up again on every call.
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            findPhoneRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), ringtoneUri);
            if (findPhoneRingtone != null) {
                findPhoneRingtone.play();
            }
        } catch (Exception e) {
            // A failure to stop or play the ringtone is only logged; the vibration has already
            // started by then.
            LogUtils.e("find phone ringtone: " + e.toString());
        }
    }
}
