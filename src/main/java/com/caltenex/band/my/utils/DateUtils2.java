package com.caltenex.band.my.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 * <p>
 * Sleep day rule: the band starts a new night's sleep record at {@link #SLEEP_RESET_HOUR}. From
 * then until midnight its sleep data is "reset" (isSleepDataReset), and sleep reported now belongs
 * to tomorrow's date (getSleepDate / getCurrentSleepDate); before that hour it belongs to today.
 */
public class DateUtils2 {

    /**
     * 手环睡眠数据清零的时刻（时）
     */
    public static final int SLEEP_RESET_HOUR = 20;

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private DateUtils2() {
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @return 解析出的日期，格式不符时为 null
     */
    public static Date string2Date(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前时间按 pattern 格式化，如 "yyyy" 为当年
     */
    public static String getCurrentDate(String pattern) {
        return date2String(new Date(), pattern);
    }

    /**
     * 两个日期相差的天数（只比较日期），date 在 currentDate 之前为正数
     *
     * @param date yyyy-MM-dd
     */
    public static int daysBetween(String date, Date currentDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault());
        return daysBetween(format.parse(date), currentDate);
    }

    /**
     * 两个日期相差的天数（只比较日期），date 在 currentDate 之前为正数
     */
    public static int daysBetween(Date date, Date currentDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault());
        long start = format.parse(format.format(date)).getTime();
        long end = format.parse(format.format(currentDate)).getTime();
        // Rounded, so a day of 23 or 25 hours at a daylight saving change still counts as one.
        return Math.round((end - start) / (float) DAY_MILLIS);
    }

    /**
     * date 偏移 day 天后的日期标签（MM/dd），如 -1 为前一天
     */
    public static String formatDateOfOffsetDay(Date date, int day) {
        return date2String(getDateOfOffsetDay(date, day), "MM/dd");
    }

    /**
     * 时、分格式化为 HH:mm
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * 一天中的分钟数格式化为 HH:mm，如 390 为 06:30；跨天的值按 24 小时取余，如 -30 为 23:30
     */
    public static String formatTimeOfMinute(int minuteOfDay) {
        int minute = ((minuteOfDay % (24 * 60)) + 24 * 60) % (24 * 60);
        return formatTime(minute / 60, minute % 60);
    }

    /**
     * 数据同步时间：记录在当天（睡眠为当前睡眠日）时为 HH:mm，否则为 MM/dd HH:mm
     *
     * @param isSleep 是否睡眠记录（其日期为睡眠日，见 getSleepDate）
     */
    public static String getBetweenTime(Date date, boolean isSleep) {
        Date today = isSleep ? getCurrentSleepDate() : new Date();
        if (isSameDate(date, today)) {
            return date2String(date, "HH:mm");
        }
        return date2String(date, "MM/dd HH:mm");
    }

    /**
     * 当前显示的睡眠日：睡眠数据已清零时为明天，否则为今天
     */
    public static Date getCurrentSleepDate() {
        return isSleepDataReset() ? getTomorrowDate() : new Date();
    }

    /**
     * 现在收到的睡眠数据所属日期：睡眠数据已清零时为明天，否则为今天
     */
    public static Date getSleepDate() {
        return isSleepDataReset() ? getTomorrowDate() : new Date();
    }

    /**
     * 手环睡眠数据是否已清零（当前时刻不早于 SLEEP_RESET_HOUR 点）
     */
    public static boolean isSleepDataReset() {
        return getTodayHourNumber() >= SLEEP_RESET_HOUR;
    }

    public static Date getTomorrowDate() {
        return getDateOfOffsetDay(1);
    }

    /**
     * 当前时刻偏移 day 天
     */
    public static Date getDateOfOffsetDay(int day) {
        return getDateOfOffsetDay(new Date(), day);
    }

    public static Date getDateOfOffsetDay(Date date, int day) {
        return offset(date, Calendar.DAY_OF_MONTH, day);
    }

    public static Date getDateOfOffsetHour(Date date, int hour) {
        return offset(date, Calendar.HOUR_OF_DAY, hour);
    }

    public static Date getDateOfOffsetMinute(Date date, int minute) {
        return offset(date, Calendar.MINUTE, minute);
    }

    private static Date offset(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * 偏移 day 天那一天的零点，0 为今天零点，-1 为昨天零点
     */
    public static Date getTimesmorning(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * 当前是几点（0-23），即今天已过去的整小时数
     */
    public static int getTodayHourNumber() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 星期几：1 星期一 …… 7 星期日
     */
    public static int getWeekDayOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDate(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 最近一条记录是否属于当天：今天，或睡眠数据已清零后的明天（睡眠日）
     */
    public static boolean isTodayOfLastRecord(Date date) {
        return isSameDate(date, new Date())
                || (isSleepDataReset() && isSameDate(date, getTomorrowDate()));
    }

    /**
     * 分钟转小时，保留一位小数，如 90 为 1.5
     */
    public static float minute2Hour(int minute) {
        return new BigDecimal(minute / 60f).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
