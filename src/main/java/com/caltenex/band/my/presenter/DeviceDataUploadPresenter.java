package com.caltenex.band.my.presenter;

import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;

/**
 * Each upload takes one record object, except blood oxygen, which is a bare int value.
 */
public interface DeviceDataUploadPresenter {

    /**
     * 上传血氧值
     * @param bloodOxygen 血氧值
     */
    void uploadBloodOxygen(int bloodOxygen);

    /**
     * 上传活动记录
     * @param step 活动记录
     */
    void uploadStep(SportRecord step);

    /**
     * 上传血压记录
     * @param bpRecord 血压记录
     */
    void uploadBloodPressure(BloodPressureRecord bpRecord);

    /**
     * 上传睡眠活动记录
     * @param sleepRecord 睡眠活动记录
     */
    void uploadSleep(SleepRecord sleepRecord);

    /**
     * 上传心率
     * @param heartRateRecord 心率值
     */
    void uploadHreatRate(DynamicRateRecord heartRateRecord);

}
