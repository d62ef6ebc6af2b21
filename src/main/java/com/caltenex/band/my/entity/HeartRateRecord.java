package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * The band's 24-hour timed heart rate measurement: its start date and the readings as a JSON
 * list, stored by HeartRateTimingMeasureDao.
 */
public class HeartRateRecord {

    private Long id;
    private Date date;
    private String heartRate;

    public HeartRateRecord() {
    }

    public HeartRateRecord(Long id, Date date, String heartRate) {
        this.id = id;
        this.date = date;
        this.heartRate = heartRate;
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

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }
}
