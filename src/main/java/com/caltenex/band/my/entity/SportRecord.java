/*
 * Holds one day's activity totals, filled through setters or through the six-argument constructor
 * in field order.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One day's step total as stored by the band sync and the cloud download. Distance is in
 * metres; compliance is null when the goal state is unknown.
 */
public class SportRecord {

    private Long id;
    private Date date;
    /**
     * steps, distance and calory are primitive ints, so a record built empty reads 0 for each
     * until it is set.
     */
    private int steps;
    private int distance;
    private int calory;
    /**
     * Boolean rather than boolean gives three states: true, false and null. getCompliance returns
     * the boxed value, so a caller that uses it as a plain boolean throws NullPointerException
     * when it is null.
     */
    private Boolean compliance;

    public SportRecord() {
    }

    public SportRecord(Long id, Date date, int steps, int distance, int calory, Boolean compliance) {
        this.id = id;
        this.date = date;
        this.steps = steps;
        this.distance = distance;
        this.calory = calory;
        this.compliance = compliance;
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

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public Boolean getCompliance() {
        return compliance;
    }

    public void setCompliance(Boolean compliance) {
        this.compliance = compliance;
    }
}
