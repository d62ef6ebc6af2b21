/*
 * Builds the current-time payloads sent to the band for both protocols, from the system clock and
 * the default time zone.
 */
package com.caltenex.band.my.utils;

import java.util.TimeZone;

/**
 * 同步到手环的时间数据
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 2002 协议时间（命令 49）：4 字节 UTC 秒数（高位在前），1 字节时区，单位为 15 分钟（有符号），
     * 如东八区为 32。
     */
    public static byte[] formatTimeZoneData() {
        long millis = System.currentTimeMillis();
        // getOffset with the current instant includes daylight saving time, so the offset fits the
        // current moment.
        int zoneOffset = TimeZone.getDefault().getOffset(millis);

        byte[] data = new byte[5];
        System.arraycopy(ByteUtils.long2fourBytes(millis / 1000), 0, data, 0, 4);
        // The millisecond offset is divided by 900,000 (one quarter hour): UTC+5:30 is 19,800,000
        // ms, which gives 22. Negative zones give negative values, and the byte cast keeps the
        // sign.
        data[4] = (byte) (zoneOffset / (15 * 60 * 1000));
        return data;
    }

    /**
     * 2001 协议时间（回复手环的时间请求）：4 字节秒数（高位在前）。
     *
     * @param localTime true 时为本地时间的秒数（UTC 秒数加上时区偏移），false 时为 UTC 秒数
     */
    public static byte[] getCurrentTimeData(boolean localTime) {
        long millis = System.currentTimeMillis();
        if (localTime) {
            // Adding the offset shifts the count to local wall-clock time; UTC+8 adds 28,800
            // seconds.
            millis += TimeZone.getDefault().getOffset(millis);
        }
        return ByteUtils.long2fourBytes(millis / 1000);
    }
}
