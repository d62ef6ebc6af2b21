/*
 * Turns parsed 24-hour data into a HeartRateRecord that holds a JSON array with one value per
 * 2-hour slot, and expands such a record back into one DynamicRateRecord per slot. In each of
 * those records, the maximum, minimum and average are all the slot's single value.
 */
package com.caltenex.band.my.ble.heartrate;

import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.HeartRateRecord;
import com.caltenex.band.my.ble.heartrate.data.HeartRate24HourData;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartRateConverter {

    private HeartRateConverter() {
    }

    /**
     * 将 24 小时心率数据，按每 2 小时生成一条数据
     *
     * @param heartRate24HourData 24 小时心率数据
     * @return 心率历史数据表 HeartRateRecord
     */
    public static HeartRateRecord convert(HeartRate24HourData heartRate24HourData) {
        List<Integer> measureData = heartRate24HourData.getMeasureData();
        //获取一天内数据
        int[] rates = new int[12];
        int size = measureData.size();
        for (int i = 0; i < size; i++) {
            int rate = measureData.get(i);
            LogUtils.d("rate: " + rate);
            if (rate > 0) { //过滤下空数据
                int index = i / 24;
                // A slot keeps its first positive sample, not the largest or the average; for
                // example, samples 0, 0, 72, 80 give 72.
                if (rates[index] <= 0) {
                    LogUtils.d("index: " + index);
                    rates[index] = rate;
                }
            }
        }
        // 当天已过去的时段数
        int hourNumber = DateUtils2.getTodayHourNumber() / 2;

        List<Integer> halfDayRates = new ArrayList<>();
        // 过滤掉还没到时间的数据
        for (int i = 0; i <= hourNumber; i++) {
            int rate = rates[i];
            halfDayRates.add(rate);
        }

        HeartRateRecord heartRateRecord = new HeartRateRecord();
        // The record's date comes from the data's start time, not from the current day.
        heartRateRecord.setDate(new Date(heartRate24HourData.getStartMeasureTime()));
        heartRateRecord.setHeartRate(JsonUtils.bean2Json(halfDayRates));
        return heartRateRecord;
    }

    /**
     * 将心率历史数据转换为动态心率数据
     */
    public static List<DynamicRateRecord> convertDynamicRate(HeartRateRecord record) {
        // A null record gives null rather than an empty list.
        if (record == null) return null;
        String heartRate = record.getHeartRate();
        List<Integer> rates = JsonUtils.getListFromJSON(heartRate, Integer[].class);
        List<DynamicRateRecord> dynamicRecords = new ArrayList<>();

        DynamicRateRecord rateRecord;
        int size = rates.size();
        int rate;

        // Every slot time is counted from getTimesmorning(0) as of the call, whatever date the
        // record holds.
        Date startDate = DateUtils2.getTimesmorning(0);
        for (int i = 0; i < size; i++) {
            // A null entry in the JSON array becomes a rate of 0.
            if (rates.get(i) == null) {
                rate = 0;
            } else {
                rate = rates.get(i);
            }
            rateRecord = new DynamicRateRecord();
            rateRecord.setMaxHeartRate(rate);
            rateRecord.setMinHeartRate(rate);
            rateRecord.setAverage(rate);
            // Slot i starts i × 2 hours after the base; for example, slot 3 starts 6 hours later.
            rateRecord.setStartDate(DateUtils2.getDateOfOffsetHour(startDate, i * 2));

            dynamicRecords.add(rateRecord);
        }
        return dynamicRecords;
    }
}
