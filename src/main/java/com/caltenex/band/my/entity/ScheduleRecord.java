/*
 * Holds only an id and a date; nothing in this class sorts records, so any ordering by date
 * happens where records are read.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * A schedule/reminder entry, ordered by its date.
 */
public class ScheduleRecord {

    private Long id;
    private Date date;

    public ScheduleRecord() {
    }

    public ScheduleRecord(Long id, Date date) {
        this.id = id;
        this.date = date;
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
}
