package com.caltenex.band.my.utils;

/**
 * 闹钟数据
 * <p>
 * The repeat days are stored as a string of seven '0'/'1' characters, Monday first: "1000001"
 * repeats on Monday and Sunday. As a bit mask, bit 0 is Monday and bit 6 is Sunday, so the same
 * example is 0x41. The band receives the mask.
 */
public class AlarmDataUtils {

    private static final int WEEK_DAYS = 7;

    private AlarmDataUtils() {
    }

    /**
     * 重复字符串转数组，下标 0 为星期一
     */
    public static boolean[] String2Array(String repeat) {
        boolean[] repeatDays = new boolean[WEEK_DAYS];
        if (repeat != null) {
            for (int i = 0; i < WEEK_DAYS && i < repeat.length(); i++) {
                repeatDays[i] = repeat.charAt(i) == '1';
            }
        }
        return repeatDays;
    }

    /**
     * 数组转重复字符串，下标 0 为星期一
     */
    public static String array2String(boolean[] repeatDays) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < WEEK_DAYS; i++) {
            builder.append(i < repeatDays.length && repeatDays[i] ? '1' : '0');
        }
        return builder.toString();
    }

    /**
     * 位掩码转重复字符串，第 0 位为星期一
     */
    public static String int2String(int repeatMode) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < WEEK_DAYS; i++) {
            builder.append((repeatMode >> i & 1) == 1 ? '1' : '0');
        }
        return builder.toString();
    }

    /**
     * 重复字符串转位掩码，第 0 位为星期一
     */
    public static int formatAlarmRepeatMode(String repeat) {
        boolean[] repeatDays = String2Array(repeat);
        int repeatMode = 0;
        for (int i = 0; i < WEEK_DAYS; i++) {
            if (repeatDays[i]) {
                repeatMode |= 1 << i;
            }
        }
        return repeatMode;
    }

    /**
     * 设置闹钟的数据（命令 8194，类型 1）：类型、闹钟编号、重复位掩码、时、分、开关
     *
     * @param onOff 1 打开，0 关闭
     */
    public static byte[] getAlarmData(int alarmId, String repeat, int hour, int minute, int onOff) {
        return new byte[]{
                1,
                (byte) alarmId,
                (byte) formatAlarmRepeatMode(repeat),
                (byte) hour,
                (byte) minute,
                (byte) onOff};
    }
}
