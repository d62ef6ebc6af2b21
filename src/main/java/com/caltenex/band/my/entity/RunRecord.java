package com.caltenex.band.my.entity;

/**
 * One GPS run. date is the start time in milliseconds (also the name of its path file),
 * finishTime the end time, consuming the duration in seconds, distance in metres. Calorie and step
 * stay null when the band was not connected.
 */
public class RunRecord {

    private Long id;
    private Long date;
    private Float distance;
    private Integer consuming;
    private Long finishTime;
    private Float calorie;
    private Integer step;

    public RunRecord() {
    }

    public RunRecord(Long id, Long date, Float distance, Integer consuming, Long finishTime, Float calorie, Integer step) {
        this.id = id;
        this.date = date;
        this.distance = distance;
        this.consuming = consuming;
        this.finishTime = finishTime;
        this.calorie = calorie;
        this.step = step;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Integer getConsuming() {
        return consuming;
    }

    public void setConsuming(Integer consuming) {
        this.consuming = consuming;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public Float getCalorie() {
        return calorie;
    }

    public void setCalorie(Float calorie) {
        this.calorie = calorie;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }
}
