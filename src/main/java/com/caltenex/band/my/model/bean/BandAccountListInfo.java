/*
 * Parsed form of the account binding response: a code plus two nested objects keyed by the same
 * account kinds. The classes have getters only and no setters, so values arrive with the parsed
 * object and cannot be changed through this class.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/networks/index result: data holds 1 for each bound account kind, name the bound account's
 * name or number.
 */
public class BandAccountListInfo {
    private int code;
    private DataEntity data;
    private NameEntity name;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public NameEntity getName() {
        return name;
    }

    /**
     * Each int is a per-kind flag; a field that is never assigned stays 0.
     */
    public static class DataEntity {
        private int mobile;
        private int qq;
        private int wechat_app;
        private int weibo;
        private int wechat_mp;

        public int getMobile() {
            return mobile;
        }

        public int getQq() {
            return qq;
        }

        public int getWechat_app() {
            return wechat_app;
        }

        public int getWeibo() {
            return weibo;
        }

        public int getWechat_mp() {
            return wechat_mp;
        }
    }

    /**
     * NameEntity has no wechat_mp field, so that kind has a flag in DataEntity but no name.
     */
    public static class NameEntity {
        private String mobile;
        private String qq;
        private String wechat_app;
        private String weibo;

        public String getMobile() {
            return mobile;
        }

        public String getQq() {
            return qq;
        }

        public String getWechat_app() {
            return wechat_app;
        }

        public String getWeibo() {
            return weibo;
        }
    }
}
