/*
 * Holds one dynamic heart rate period: its summary values, the raw readings as a JSON string and
 * five zone counters. Fields are filled either through setters or through the twelve-argument
 * constructor, whose parameter order matches the field order. Nothing here recomputes the summary
 * or the zone counts from data, so whoever writes a record must keep them consistent with the
 * readings.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One dynamic heart rate period: average, highest and lowest rate, the readings as JSON and
 * how many readings fell in each of the five zones (light, weight-loss, aerobic, anaerobic, max).
 */
public class DynamicRateRecord {

    private Long id;
    /**
     * startDate and endDate bound the period; the class does not check that startDate comes before
     * endDate.
     */
    private Date startDate;
    private Date endDate;
    /**
     * average, maxHeartRate and minHeartRate are ints, so an unset record reads 0 rather than
     * null.
     */
    private int average;
    private int maxHeartRate;
    private int minHeartRate;
    /**
     * data is kept as plain text, stored as given and never parsed by this class.
     */
    private String data;
    private int lightCount;
    private int wightCount;
    private int aerobicCount;
    private int anaerobicCount;
    private int maxCount;

    public DynamicRateRecord() {
    }

    /**
     * The five counters are the last five arguments, in the same order as the fields; swapping two
     * of them still compiles because all are int.
     */
    public DynamicRateRecord(Long id, Date startDate, Date endDate, int average, int maxHeartRate, int minHeartRate, String data, int lightCount, int wightCount, int aerobicCount, int anaerobicCount, int maxCount) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.average = average;
        this.maxHeartRate = maxHeartRate;
        this.minHeartRate = minHeartRate;
        this.data = data;
        this.lightCount = lightCount;
        this.wightCount = wightCount;
        this.aerobicCount = aerobicCount;
        this.anaerobicCount = anaerobicCount;
        this.maxCount = maxCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getLightCount() {
        return lightCount;
    }

    public void setLightCount(int lightCount) {
        this.lightCount = lightCount;
    }

    public int getWightCount() {
        return wightCount;
    }

    public void setWightCount(int wightCount) {
        this.wightCount = wightCount;
    }

    public int getAerobicCount() {
        return aerobicCount;
    }

    public void setAerobicCount(int aerobicCount) {
        this.aerobicCount = aerobicCount;
    }

    public int getAnaerobicCount() {
        return anaerobicCount;
    }

    public void setAnaerobicCount(int anaerobicCount) {
        this.anaerobicCount = anaerobicCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
