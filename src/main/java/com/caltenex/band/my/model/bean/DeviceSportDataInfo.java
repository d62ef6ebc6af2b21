/*
 * Holds the parsed last-month sport reply as a result code and a list of daily entries, each
 * giving steps, calories and distance with the time the day was last updated. Only getters are
 * declared, so the fields are set by whatever deserializes the reply.
 */
package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * health/sync/last-month?type=1 result: one entry per day.
 */
public class DeviceSportDataInfo {
    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * date is yyyy-MM-dd and updated_at HH:mm.
     */
    public static class DataEntity {
        private String date;
        private String updated_at;
        private int step;
        private int calorie;
        /**
         * A double, unlike the int step and calorie counts, so the distance can keep fractions of
         * a metre.
         */
        private double metre;

        public String getDate() {
            return date;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public int getStep() {
            return step;
        }

        public int getCalorie() {
            return calorie;
        }

        public double getMetre() {
            return metre;
        }
    }
}
