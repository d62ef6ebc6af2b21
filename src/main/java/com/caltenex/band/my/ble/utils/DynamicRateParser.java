/*
 * Reassembles a multi-packet dynamic heart-rate session from the band and stores it as one record.
 * saveDynamicRateData is fed each packet and reads its first byte: 0 starts a session with a
 * timestamp, 1 carries readings, and 2 ends it. Start and data packets append one reading per byte
 * and post SYNC_DYNAMIC_RATE to ask for the next packet. The end packet runs buildRecord, which
 * trims readings past the current time, computes average, min, max and zone counts, and inserts
 * the record. The buffer, start date and min/max live on the instance, so one parser must see a
 * session's packets in order.
 */
package com.caltenex.band.my.ble.utils;

import com.caltenex.band.my.db.dao.DynamicRateRecordDao;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.RateDegreeUtils;
import com.caltenex.band.my.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DynamicRateParser {

    private DynamicRateRecordDao rateRecordDao;

    /**
     * One reading per minute, accumulated across packets; cleared by a start packet and after each
     * buildRecord.
     */
    private ArrayList<Float> rateList;
    private Date startDate;
    /**
     * Filled as a side effect of averageHeartRate and reset only by clearRateData, that is, on a
     * start packet.
     */
    private int minHeartRate;
    private int maxHeartRate;

    public DynamicRateParser(DynamicRateRecordDao dynamicRateRecordDao) {
        rateRecordDao = dynamicRateRecordDao;
        rateList = new ArrayList<>();
    }

    /**
     * Returns null for every packet except an end packet that yields a stored record.
     */
    public DynamicRateRecord saveDynamicRateData(byte[] data) {
        DynamicRateRecord dynamicRate = null;
        if (data == null || data.length < 1) {
            return dynamicRate;
        }

        int currentOrdinal = ByteUtils.byte2int(data[0]);
        byte[] rateBytes = null;

        switch (currentOrdinal) {
            // 开始包：带开始时间
            case 0:
                if (data.length < 5) {
                    return dynamicRate;
                }

                clearRateData();

                byte[] dateBytes = new byte[4];
                System.arraycopy(data, 1, dateBytes, 0, 4);

                long time = ByteUtils.fourBytes2long(dateBytes);
                // The four bytes are read as seconds since the epoch and scaled to milliseconds
                // for Date.
                startDate = new Date(time * 1000);

                // A start packet of exactly five bytes carries no readings, so parseRates returns
                // null and no next packet is requested.
                rateBytes = new byte[data.length - 5];
                System.arraycopy(data, 5, rateBytes, 0, rateBytes.length);
                break;
            // 数据包
            case 1:
                rateBytes = new byte[data.length - 1];
                System.arraycopy(data, 1, rateBytes, 0, rateBytes.length);
                break;
            // 结束包
            case 2:
                return buildRecord();
            default:
                // An unknown ordinal leaves rateBytes null, so nothing is appended or requested
                // and null is returned.
                break;
        }


        // The next packet is requested only after readings were appended, so an empty or unknown
        // packet ends the request loop.
        List<Float> rateDataList = parseRates(rateBytes);
        if (rateDataList != null) {
            rateList.addAll(rateDataList);
            // 重复发送，下一包数据
            postRequestCommand();
        }

        return dynamicRate;
    }

    /**
     * 清理已缓存的心率数据及最大、最小心率
     */
    private void clearRateData() {
        rateList.clear();
        minHeartRate = 0;
        maxHeartRate = 0;
    }

    /**
     * Converts each byte to one reading via ByteUtils.byte2int; null or empty input returns null.
     */
    private List<Float> parseRates(byte[] rateBytes) {
        if (rateBytes != null && rateBytes.length >= 1) {
            List<Float> rateList = new ArrayList<>();
            for (byte currentRate : rateBytes) {
                rateList.add((float) ByteUtils.byte2int(currentRate));
            }

            return rateList;
        }

        return null;
    }

    private DynamicRateRecord buildRecord() {
        DynamicRateRecord dynamicRate = null;

        if (rateList == null || rateList.size() < 1) {
            return null;
        }

        // 按每分钟一个数据计算结束时间
        Date diffDate = DateUtils2.getDateOfOffsetMinute(startDate, rateList.size() - 1);
        Date endDate = new Date();

        // 计算的结束时间晚于当前时间时，丢弃多出的分钟数据，结束时间取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(diffDate);
        int computedEndMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(endDate);
        // Only the minute-of-hour fields are compared, with a 60-minute wrap when the computed end
        // is later. E.g. a start of 10:00 with 30 readings gives a computed end of 10:29; at 10:25
        // minuteDiff is 4, the last 4 readings are dropped and the end becomes 10:25. A computed
        // 11:02 against a current 10:58 gives 2 - 58 + 60 = 4.
        int minuteDiff = computedEndMinute - calendar.get(Calendar.MINUTE);
        long realTimeDifference = diffDate.getTime() - endDate.getTime();
        if (realTimeDifference > 0 && minuteDiff < 0) {
            minuteDiff += 60;
        }

        // 需要丢弃的数据量
        int dataDiff = 0;
        // With nothing to drop, the computed end becomes the record's end. Otherwise the end is
        // now, and the surplus readings, those after now, are removed from the end of the list.
        if (realTimeDifference > 0 && minuteDiff > 0) {
            dataDiff = minuteDiff;
        } else {
            endDate = diffDate;
        }

        for (int i = 0; i < dataDiff; i++) {
            rateList.remove(rateList.size() - 1);
        }

        // averageHeartRate must run before the min/max setters, because it is what fills
        // minHeartRate and maxHeartRate. If every reading is 0, the average is 0 and nothing is
        // stored or returned.
        int average = averageHeartRate(rateList);
        if (average != 0) {
            dynamicRate = countDegrees(rateList);
            dynamicRate.setAverage(average);
            dynamicRate.setMaxHeartRate(maxHeartRate);
            dynamicRate.setMinHeartRate(minHeartRate);
            dynamicRate.setStartDate(startDate);
            dynamicRate.setEndDate(endDate);
            dynamicRate.setData(JsonUtils.bean2Json(rateList));
            rateRecordDao.insertRateRecord(dynamicRate);
        }

        // Clearing here means a repeated end packet returns null rather than storing the session
        // twice.
        rateList.clear();

        return dynamicRate;
    }

    /**
     * 统计各心率区间的数据个数
     *
     * @return 带区间统计的动态心率记录
     */
    private DynamicRateRecord countDegrees(List<Float> rateList) {
        // Buckets each reading by RateDegreeUtils degree 0 to 4, and any other degree is not
        // counted. The returned record holds only the counts; buildRecord fills in the rest.
        int lightCount = 0;
        int wightCount = 0;
        int aerobicCount = 0;
        int anaerobicCount = 0;
        int maxCount = 0;

        for (Float rate : rateList) {
            int rateValue = rate.intValue();
            int degree = RateDegreeUtils.getRateDegree(rateValue);
            switch (degree) {
                case 0:
                    lightCount = lightCount + 1;
                    break;
                case 1:
                    wightCount = wightCount + 1;
                    break;
                case 2:
                    aerobicCount = aerobicCount + 1;
                    break;
                case 3:
                    anaerobicCount = anaerobicCount + 1;
                    break;
                case 4:
                    maxCount = maxCount + 1;
                    break;
                default:
                    break;
            }
        }

        final DynamicRateRecord dynamicRate = new DynamicRateRecord();
        dynamicRate.setLightCount(lightCount);
        dynamicRate.setWightCount(wightCount);
        dynamicRate.setAerobicCount(aerobicCount);
        dynamicRate.setAnaerobicCount(anaerobicCount);
        dynamicRate.setMaxCount(maxCount);

        return dynamicRate;
    }

    /**
     * Readings of 0 are skipped for the average, min and max. Integer division truncates, e.g. 70
     * and 71 give 141 / 2 = 70.
     */
    private int averageHeartRate(List<Float> heartRates) {
        int heartRate = 0;

        if (heartRates != null) {
            int sum = 0;
            int count = 0;

            for (Float currentRate : heartRates) {
                int currentIntRate = currentRate.intValue();

                if (currentRate > 0) {
                    sum += currentIntRate;
                    count++;

                    if (minHeartRate == 0 || minHeartRate > currentIntRate) {
                        minHeartRate = currentIntRate;
                    }

                    if (maxHeartRate < currentIntRate) {
                        maxHeartRate = currentIntRate;
                    }
                }
            }

            heartRate = count == 0 ? 0 : sum / count;
        }

        return heartRate;
    }

    private void postRequestCommand() {
        BleCmdPoster.INSTANCE.postBleCmd(new CodePayloadEvent(BleConstant.SYNC_DYNAMIC_RATE, null));
    }

}
