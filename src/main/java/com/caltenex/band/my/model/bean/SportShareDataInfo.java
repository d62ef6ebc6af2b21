package com.caltenex.band.my.model.bean;

import com.caltenex.band.my.entity.SportRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * The day's sport values handed to ShareActivity as an intent extra, so it is Serializable.
 * Distance is in metres.
 */
public class SportShareDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date date;
    private int steps;
    private float calory;
    private float distance;

    public SportShareDataInfo(SportRecord sportRecord) {
        if (sportRecord == null) { // a day without a record: no steps, dated today
            this.date = new Date();
            return;
        }
        this.date = sportRecord.getDate();
        this.steps = sportRecord.getSteps();
        this.calory = sportRecord.getCalory();
        this.distance = sportRecord.getDistance();
    }

    public Date getDate() {
        return date;
    }

    public int getSteps() {
        return steps;
    }

    public float getCalory() {
        return calory;
    }

    public float getDistance() {
        return distance;
    }
}
