/*
 * Holds one timestamped blood pressure reading with three boxed values, filled through setters or
 * through the five-argument constructor in id, date, hr, sbp, dbp order.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One blood pressure measurement: heart rate, systolic (sbp) and diastolic (dbp) pressure.
 * Stored in table BLOOD by BloodDao.
 */
public class BloodPressureRecord {

    private Long id;
    private Date date;
    /**
     * All three readings are Integer, so each can be null on its own; unboxing a null one throws
     * NullPointerException.
     */
    private Integer hr;
    private Integer sbp;
    private Integer dbp;

    public BloodPressureRecord() {
    }

    /**
     * Argument order matters: sbp comes before dbp, and swapping them still compiles because both
     * are Integer.
     */
    public BloodPressureRecord(Long id, Date date, Integer hr, Integer sbp, Integer dbp) {
        this.id = id;
        this.date = date;
        this.hr = hr;
        this.sbp = sbp;
        this.dbp = dbp;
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

    public Integer getHr() {
        return hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }

    public Integer getSbp() {
        return sbp;
    }

    public void setSbp(Integer sbp) {
        this.sbp = sbp;
    }

    public Integer getDbp() {
        return dbp;
    }

    public void setDbp(Integer dbp) {
        this.dbp = dbp;
    }
}
