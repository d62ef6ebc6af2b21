/*
 * Value object for one heart-rate reading, sortable so that lists come out newest first.
 */
package com.caltenex.band.my.ui.adapter.model;

import java.util.Date;

/**
 * 一条心率记录：心率值与测量时间。单次测量只有开始时间；一段测量还有结束时间，心率为平均值。
 * <p>
 * Natural order is newest first, by start date.
 */
public class HeartRateData implements Comparable<HeartRateData> {

    private int rate;
    private Date startDate;
    private Date endDate;

    public HeartRateData(int rate, Date startDate, Date endDate) {
        this.rate = rate;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public int getRate() {
        return rate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Null for a single measurement.
     */
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public int compareTo(HeartRateData another) {
        // Compares the other's start date against this one, which reverses Date's order: this at
        // 10:00 and another at 11:00 gives a positive result, so the 11:00 reading sorts first;
        // both start dates must be non-null.
        return another.startDate.compareTo(startDate);
    }
}
