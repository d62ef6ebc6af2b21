/*
 * Holds one timestamped real-time heart rate value, filled through setters or through the
 * three-argument constructor.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One finished real-time heart rate measurement, stored by RealRateDao.
 */
public class RateRecord {

    private Long id;
    private Date date;
    /**
     * realRate is a primitive int, so a record built with the empty constructor reads 0 until
     * setRealRate is called.
     */
    private int realRate;

    public RateRecord() {
    }

    public RateRecord(Long id, Date date, int realRate) {
        this.id = id;
        this.date = date;
        this.realRate = realRate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getRealRate() {
        return realRate;
    }

    public void setRealRate(int realRate) {
        this.realRate = realRate;
    }
}
