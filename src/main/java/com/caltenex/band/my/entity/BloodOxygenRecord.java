/*
 * Holds one timestamped blood oxygen reading, built either empty and filled through setters or all
 * at once through the three-argument constructor.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One blood oxygen measurement (percent saturation).
 */
public class BloodOxygenRecord {

    private Long id;
    private Date date;
    /**
     * Integer rather than int, so a missing reading stays null instead of reading as 0; callers
     * that unbox it must check for null first.
     */
    private Integer bloodOxygen;

    public BloodOxygenRecord() {
    }

    public BloodOxygenRecord(Long id, Date date, Integer bloodOxygen) {
        this.id = id;
        this.date = date;
        this.bloodOxygen = bloodOxygen;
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

    public Integer getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(Integer bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }
}
