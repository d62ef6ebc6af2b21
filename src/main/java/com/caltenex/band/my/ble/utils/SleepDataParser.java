/*
 * Decodes sport and sleep payloads from the band into totals and a JSON sleep-timeline string.
 * parseSleepData walks three-byte (state, hour, minute) records, where each record marks when a
 * state begins, so a state lasts until the next record's time. computeSleepTime measures each span
 * across midnight, and formatSleepTimeDistribution appends each span to a
 * SleepTimeDistributionInfo that is serialized at the end. parseTtSleepDistributionInfo builds the
 * same JSON from parallel arrays of states, durations and end minutes.
 */
package com.caltenex.band.my.ble.utils;

import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.List;

/**
 * 睡眠数据解析工具类
 */
public class SleepDataParser {

    /**
     * 运动数据解析，返回公里，步数、卡路里
     *
     * @param data        运动数据
     * @param bigEndian   是否大端模式
     */
    public static synchronized float[] parseSportData(byte[] data, boolean bigEndian) {
        // Index 0 takes the first field as a whole number, index 1 the field read as distance and
        // index 2 the field read as kcal. Big-endian input needs at least 12 bytes, read as three
        // four-byte fields; little-endian input must be exactly 9 bytes, read as three three-byte
        // fields.
        float[] sport;
        if (data == null) {
            sport = null;
        } else {
            sport = new float[3];

            if (bigEndian) {
                //大端模式解析公里，步数，卡路里
                byte[] bytes = new byte[4];
                System.arraycopy(data, 0, bytes, 0, 4);
                sport[0] = (int) ByteUtils.fourBytes2long(bytes);
                System.arraycopy(data, 4, bytes, 0, 4);
                float distance = ByteUtils.fourBytes2long(bytes);
                System.arraycopy(data, 8, bytes, 0, 4);
                float kcal = ByteUtils.fourBytes2long(bytes);

                // Both values are scaled down by 10000, so a raw 25000 becomes 2.5.
                sport[1] = distance / 10000;
                sport[2] = kcal / 10000;
            } else {
                //小端模式解析公里，步数，卡路里
                if (data.length == 9) {
                    byte[] bytes = new byte[3];
                    System.arraycopy(data, 0, bytes, 0, 3);
                    sport[0] = ByteUtils.smallBytes2Int(bytes);
                    // In little-endian order bytes 3–5 go to index 2 and bytes 6–8 go to index 1.
                    System.arraycopy(data, 3, bytes, 0, 3);
                    sport[2] = ByteUtils.smallBytes2Int(bytes);
                    System.arraycopy(data, 6, bytes, 0, 3);
                    sport[1] = ByteUtils.smallBytes2Int(bytes);
                    // If any value is zero, all three are reset: 500, 0 and 30 all become 0.
                    for (float value : sport) {
                        if (value == 0) {
                            sport[0] = 0;
                            sport[1] = 0;
                            sport[2] = 0;
                            break;
                        }
                    }
                } else {
                    // Any little-endian length other than 9 returns null.
                    sport = null;
                }
            }
        }
        return sport;
    }

    /**
     * 解析睡眠分布信息，返回Json
     *
     * @param sleepStates 睡眠类型
     * @param durations   睡眠时长（分钟）
     * @param endTimes    睡眠结束时间（分钟）
     */
    public static String parseTtSleepDistributionInfo(int[] sleepStates, int[] durations, int[] endTimes) {
        String sleepData = null;
        // Arrays of unequal length return null, and a null array throws.
        if (sleepStates.length == durations.length && durations.length == endTimes.length) {
            int timeRange;
            int sleepDistributTime;
            SleepTimeDistributionInfo sleepDistribut = new SleepTimeDistributionInfo();
            List<DeviceSleepDataInfo.DataBean.DetailBean> sleepListInfo = sleepDistribut.getDetail();

            for (int i = 0; i < sleepStates.length; i++) {
                DeviceSleepDataInfo.DataBean.DetailBean detailBean = new DeviceSleepDataInfo.DataBean.DetailBean();
                // States 0, 1 and 2 map to types 2, 1 and 0; any other state leaves the bean's
                // default type.
                switch (sleepStates[i]) {
                    case 0:
                        detailBean.setType(2);
                        break;
                    case 1:
                        detailBean.setType(1);
                        break;
                    case 2:
                        detailBean.setType(0);
                        break;
                    default:
                        break;
                }
                sleepDistributTime = endTimes[i];
                timeRange = durations[i];
                detailBean.setTotal(timeRange);
                // The start is the end minus the duration, so end 420 and duration 90 give a span
                // from minute 330 to minute 420.
                detailBean.setStart(DateUtils2.formatTimeOfMinute(sleepDistributTime - timeRange));
                detailBean.setEnd(DateUtils2.formatTimeOfMinute(sleepDistributTime));
                sleepListInfo.add(detailBean);
            }
            // Empty arrays return null rather than JSON for an empty list.
            if (sleepListInfo != null && sleepListInfo.size() > 0) {
                sleepData = JsonUtils.bean2Json(sleepDistribut);
            }
        }
        return sleepData;
    }

    /**
     * 睡眠数据解析
     */
    public static String[] parseSleepData(byte[] data, boolean thirdMode, boolean isCurrentDay) {
        String[] sleep;
        if (data == null) {
            sleep = null;
        } else {
            // sleep[0] holds deep minutes, sleep[1] shallow minutes and sleep[2] the timeline. A
            // length that does not fit the chosen mode leaves sleep[2] null and both totals at 0.
            sleep = new String[3];

            //单件睡眠分布时间数据模型
            SleepTimeDistributionInfo sleepDistribut = new SleepTimeDistributionInfo();

            //用于记录浅睡眠、深睡眠时间
            int totalDeepMinutes = 0;
            int totalShallowMinutes = 0;

            int length = data.length;

            byte lastHour = 0;
            byte lastMinute = 0;

            if (thirdMode) {
                // thirdMode expects exactly 8 bytes: two four-byte second counts, shallow then
                // deep, divided by 60 with integer division, so 5430 seconds gives 90 minutes.
                if (length == 8) {
                    byte[] minutes = new byte[4];

                    System.arraycopy(data, 0, minutes, 0, minutes.length);
                    //浅睡眠计时
                    totalShallowMinutes = (int) ByteUtils.fourBytes2long(minutes) / 60;

                    System.arraycopy(data, minutes.length, minutes, 0, minutes.length);
                    //深睡眠计时
                    totalDeepMinutes = (int) ByteUtils.fourBytes2long(minutes) / 60;

                    sleep[2] = "";
                }
            } else if (length % 3 == 0) {
                // mode and the previous time start at 0, so the span computed for the first
                // record, measured from 00:00, matches no total.
                byte mode = 0x00;
                byte[] sleepItemData = new byte[3];

                int timeRange = 0;

                byte nextHour;
                byte nextMinute;
                for (int i = 0; i < length; i += 3) {
                    System.arraycopy(data, i, sleepItemData, 0, sleepItemData.length);

                    nextHour = sleepItemData[1];
                    nextMinute = sleepItemData[2];
                    //睡眠时间
                    timeRange = computeSleepTime(lastHour, lastMinute, nextHour, nextMinute);

                    // Each record's time closes the span of the previous record's state. With
                    // records (1, 23, 10) and (2, 0, 40), the second pass adds (24 - 23) * 60 +
                    // (40 - 10) = 90 minutes to the shallow total.
                    switch (mode) {
                        case 0x01:
                            totalShallowMinutes += timeRange;
                            LogUtils.i("浅睡眠: " + totalShallowMinutes);
                            break;
                        case 0x02:
                            totalDeepMinutes += timeRange;
                            LogUtils.i("深睡眠: " + totalDeepMinutes);
                            break;
                    }

                    // The first record has nothing to close, so it adds no timeline entry; mode is
                    // switched to this record's state only after the span is booked.
                    if (i > 0) {
                        formatSleepTimeDistribution(mode, lastHour, lastMinute, sleepDistribut, nextHour, nextMinute, timeRange);
                    }
                    //按包的方式解析睡眠数据，每一个小包有三个字节  （状态，小时，分钟）

                    mode = sleepItemData[0];

                    // For a day other than today, a final record with a non-zero state is closed
                    // at the current hour and minute, so the state is counted up to now.
                    if (!isCurrentDay && i == length - 3 && mode != 0) {
                        int currentHour = Integer.valueOf(DateUtils2.getCurrentDate("HH"));
                        int currentMinute = Integer.valueOf(DateUtils2.getCurrentDate("mm"));

                        int lastSleepItemMinute = computeSleepTime(
                                sleepItemData[1], sleepItemData[2], currentHour, currentMinute);
                        switch (mode) {
                            case 0x01:
                                totalShallowMinutes += lastSleepItemMinute;
                                break;
                            case 0x02:
                                totalDeepMinutes += lastSleepItemMinute;
                                break;
                        }
                        formatSleepTimeDistribution(mode, sleepItemData[1], sleepItemData[2],
                                sleepDistribut, currentHour, currentMinute, lastSleepItemMinute);
                    }

                    // Stored after the tail check so the next record is measured from this one.
                    lastMinute = sleepItemData[2];
                    lastHour = sleepItemData[1];
                }
                sleep[2] = JsonUtils.bean2Json(sleepDistribut);
            }
            //总深睡眠、总浅睡眠
            sleep[0] = String.valueOf(totalDeepMinutes);
            sleep[1] = String.valueOf(totalShallowMinutes);
        }
        return sleep;
    }

    /**
     * 整理每一个睡眠分布时间段数据到睡眠分布数据模型
     *
     * @param mode     睡眠类型 （深睡眠、浅睡眠、清醒、中途醒来）
     * @param lastHour     睡眠开始时间（小时）
     * @param lastMinute     睡眠开始时间（分钟）
     * @param sleepDistribut 睡眠分布时间数据模型
     * @param nextHour       当前睡眠分布终点时间（小时）
     * @param nextMinute       当前睡眠分布终点时间（分钟）
     * @param timeRange      存储上件睡眠分布时间段的相差时间
     */
    public static SleepTimeDistributionInfo formatSleepTimeDistribution(int mode, int lastHour, int lastMinute,
                                                                        SleepTimeDistributionInfo sleepDistribut, int nextHour, int nextMinute, int timeRange) {
        // Appends one span to the given model's detail list and returns that same model, which is
        // changed in place.
        DeviceSleepDataInfo.DataBean.DetailBean sleepTimeDistribut = new DeviceSleepDataInfo.DataBean.DetailBean();

        sleepTimeDistribut.setTotal(timeRange);

        sleepTimeDistribut.setType(mode);
        sleepTimeDistribut.setStart(DateUtils2.formatTime(lastHour, lastMinute));
        sleepTimeDistribut.setEnd(DateUtils2.formatTime(nextHour, nextMinute));

        sleepDistribut.getDetail().add(sleepTimeDistribut);
        return sleepDistribut;
    }

    /**
     * 计算睡眠时间
     *
     * @param lastHour   循环数据中起始时间（小时）
     * @param lastMinute   循环数据中起始时间（分钟）
     * @param nextHour 循环数据中终点时间（小时）
     * @param nextMinute 循环数据中终点时间（分钟）
     * @return 时间分钟数
     */
    public static int computeSleepTime(int lastHour, int lastMinute, int nextHour, int nextMinute) {
        // A start hour later than the end hour is taken to cross midnight: 22:30 to 06:15 gives
        // (30 - 22) * 60 + (15 - 30) = 465 minutes. Equal hours are not wrapped, so only the
        // minute difference remains.
        if (lastHour > nextHour) {
            nextHour += 24;
        }
        return (nextHour - lastHour) * 60 + (nextMinute - lastMinute);
    }
}
