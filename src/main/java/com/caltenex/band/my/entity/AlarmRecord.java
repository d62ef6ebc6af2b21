/*
 * Holds one alarm slot as a plain data object. It is built either empty and filled through
 * setters, or all at once through the six-argument constructor, whose parameters follow the field
 * order.
 */
package com.caltenex.band.my.entity;

/**
 * One of the band's three alarms. alarm_id is its slot (0, 1 or 2); repeat holds the weekday
 * bits as a string (AlarmDataUtils).
 */
public class AlarmRecord {

    /**
     * id is a boxed Long, so it can be null, unlike the int fields, which default to 0.
     */
    private Long id;
    private int alarm_id;
    /**
     * hour and minute are stored as given with no range check, so values outside 0–23 and 0–59
     * pass through unchanged.
     */
    private int hour;
    private int minute;
    /**
     * repeat gets no default here and stays null until set.
     */
    private String repeat;
    private boolean switchOn;

    public AlarmRecord() {
    }

    public AlarmRecord(Long id, int alarm_id, int hour, int minute, String repeat, boolean switchOn) {
        this.id = id;
        this.alarm_id = alarm_id;
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.switchOn = switchOn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(int alarm_id) {
        this.alarm_id = alarm_id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public boolean getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
