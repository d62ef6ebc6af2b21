/*
 * Holds one night's sleep totals next to the raw segment list as a JSON string, filled through
 * setters or through the five-argument constructor.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One night's sleep: deep and shallow (light) minutes and the segment list as JSON
 * (SleepTimeDistributionInfo).
 */
public class SleepRecord {

    private Long id;
    private Date date;
    /**
     * deep and shallow are ints, so an empty record reads 0 minutes; they are stored apart from
     * detail and are not derived from it here.
     */
    private int deep;
    private int shallow;
    /**
     * detail stays null when the record is built with the empty constructor and never set.
     */
    private String detail;

    public SleepRecord() {
    }

    public SleepRecord(Long id, Date date, int deep, int shallow, String detail) {
        this.id = id;
        this.date = date;
        this.deep = deep;
        this.shallow = shallow;
        this.detail = detail;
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

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getShallow() {
        return shallow;
    }

    public void setShallow(int shallow) {
        this.shallow = shallow;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
