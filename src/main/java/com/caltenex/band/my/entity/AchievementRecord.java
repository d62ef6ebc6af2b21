/*
 * Holds one achievement's fields as a plain mutable object with getters and setters and no logic
 * of its own.
 */
package com.caltenex.band.my.entity;

import java.util.Date;

/**
 * One achievement from the cloud: its type (1 best steps, 2 total distance, 4 goal days),
 * grade (the server's value), present (the server's value2), texts and date.
 */
public class AchievementRecord {

    private Long id;
    private int type;
    private int grade;
    private String achievement;
    private String target;
    private Date date;
    private int present;
    /**
     * An int kept apart from the Long id; nothing in this class links the two.
     */
    private int achievementId;

    /**
     * Only the id is set; type, grade, present and achievementId start at 0, and achievement,
     * target and date start at null.
     */
    public AchievementRecord(Long id) {
        this.id = id;
    }

    /**
     * Callers must keep this parameter order, since neighbouring parameters share a type, such as
     * type and grade as ints or achievement and target as Strings, and a swap would still compile.
     */
    public AchievementRecord(Long id, int type, int grade, String achievement, String target, Date date, int present, int achievementId) {
        this.id = id;
        this.type = type;
        this.grade = grade;
        this.achievement = achievement;
        this.target = target;
        this.date = date;
        this.present = present;
        this.achievementId = achievementId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }
}
