/*
 * Holds the profile reply: a code and a data object with the user's name, an avatar string and
 * body values. Unlike LoginInfo's profile, which sends these values as strings, sex, height,
 * weight and birthyear arrive here as ints, so they can be stored without parsing.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/get/profile result.
 */
public class UserInfo {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * sex, height, weight and birthyear use the same units and codes as AppSettings.
     */
    public static class DataEntity {
        private String name;
        private int sex;
        private int height;
        private int weight;
        private int birthyear;
        private String avatar;

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public int getBirthyear() {
            return birthyear;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
