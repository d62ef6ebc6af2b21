/*
 * Rebuilds 24-hour heart-rate data from a series of packets whose first byte is a part number:
 * parts 0 to 3 make up the first half and parts 4 to 7 the second. Samples collect in static lists
 * across calls, so the parts must arrive in order and be handled one at a time. After each part
 * that is not final, it asks the band for the next part. Parts 3 and 7 return the collected
 * samples with a start time from DateUtils2.getTimesmorning with offset 0 or −1.
 */
package com.caltenex.band.my.ble.heartrate;

import com.caltenex.band.my.ble.heartrate.data.HeartRate24HourData;
import com.caltenex.band.my.ble.sender.HeartRateCmd;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class HeartRate24HourParser {

    public static final byte TYPE_START_FIRST = 0;
    public static final byte TYPE_END_FIRST = 3;

    public static final byte TYPE_START_SECOND = 4;
    public static final byte TYPE_END_SECOND = 7;
    private static final int PART_TYPE_LIMIT = 5;

    /**
     * Shared by every call. Each list is replaced by a new one, not cleared, when part 0 or part 4
     * arrives, so a result returned earlier keeps its own list.
     */
    private static List<Integer> firstHalfRates = new ArrayList<>();
    private static List<Integer> secondHalfRates = new ArrayList<>();

    private HeartRate24HourParser() {
    }

    /**
     * 解析 24 小时心率数据包
     *
     * @param bytes 包数据
     * @return 心率24小时数据
     */
    public static HeartRate24HourData parse24HourHreatRateData(byte[] bytes) {
        HeartRate24HourData heartRate24HourData = null;

        // A null or empty packet returns null and requests no further part.
        if (bytes == null || bytes.length < 1) {
            return null;
        }

        // Byte is signed, so a first byte above 127 reads as negative, passes the check against 3,
        // and is added to the first half.
        byte partType = bytes[0];

        if (TYPE_START_FIRST == partType) {
            firstHalfRates = new ArrayList<>();
        } else if (TYPE_START_SECOND == partType) {
            secondHalfRates = new ArrayList<>();
        }

        List<Integer> durationRates = parseRates(bytes);

        // A part number above 7 is parsed but stored in neither list, and the next part is still
        // requested.
        if (partType <= TYPE_END_FIRST) {
            firstHalfRates.addAll(durationRates);
        } else if (partType <= TYPE_END_SECOND) {
            secondHalfRates.addAll(durationRates);
        }

        //判断包类型是否是3、7，如果是则停止查询后续包
        if (TYPE_END_FIRST == partType) {
            long startTimeMorning = DateUtils2.getTimesmorning(0).getTime();
            heartRate24HourData = new HeartRate24HourData(startTimeMorning, firstHalfRates);
        } else if (TYPE_END_SECOND == partType) {
            long startTimeMorning = DateUtils2.getTimesmorning(-1).getTime();
            heartRate24HourData = new HeartRate24HourData(startTimeMorning, secondHalfRates);
        } else {
            // For example, part 1 sends a query for part 2. The method returns null for every part
            // that is not final.
            partType++;
            queryNextPart(partType);
        }

        return heartRate24HourData;
    }

    /**
     * 解析心率数据，大于 200 的值视为 0
     *
     * @param bytes 包数据
     * @return 心率数据
     */
    private static List<Integer> parseRates(byte[] bytes) {
        List<Integer> rateList = new ArrayList<>();

        for (byte rateByte : bytes) {
            int rate = ByteUtils.byte2int(rateByte);
            // Any value above 200 becomes 0, so 0 stands both for no reading and for an
            // out-of-range reading; for example, 201 gives 0.
            if (rate > 200) {
                rate = 0;
            }
            rateList.add(rate);
        }

        // 移除第一个字节
        rateList.remove(0);
        return rateList;
    }

    /**
     * 查询下一包
     */
    private static void queryNextPart(byte partType) {
        HeartRateCmd.sendQuery24HourHreatRateCmd(partType);
    }
}
