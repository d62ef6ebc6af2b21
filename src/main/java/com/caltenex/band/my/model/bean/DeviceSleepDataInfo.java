package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * health/sync/last-month?type=2 result: one entry per night.
 */
public class DeviceSleepDataInfo {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * date is yyyy-MM-dd and updated_at HH:mm; deep and shallow are minutes.
     */
    public static class DataBean {
        private String date;
        private String updated_at;
        private double deep;
        private double shallow;
        private List<DetailBean> detail;

        public String getDate() {
            return date;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public double getDeep() {
            return deep;
        }

        public double getShallow() {
            return shallow;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /**
         * One stretch of the night: type 0 awake, 1 light, 2 deep; start and end as times of day,
         * total in minutes. Also the element of the detail JSON kept in SleepRecord.
         */
        public static class DetailBean {
            private int type;
            private String start;
            private String end;
            private int total;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getStart() {
                return start;
            }

            public void setStart(String start) {
                this.start = start;
            }

            public String getEnd() {
                return end;
            }

            public void setEnd(String end) {
                this.end = end;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }
}
