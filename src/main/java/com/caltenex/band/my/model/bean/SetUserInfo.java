package com.caltenex.band.my.model.bean;

/**
 * Profile collected by the first-run screens: birthday is the birth year, gendar as stored in
 * AppSettings, height and weight in the user's units.
 */
public class SetUserInfo {
    private int gendar;
    private int birthday;
    private int height;
    private int weight;

    public int getGendar() {
        return gendar;
    }

    public void setGendar(int gendar) {
        this.gendar = gendar;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
