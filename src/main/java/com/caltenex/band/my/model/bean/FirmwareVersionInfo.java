package com.caltenex.band.my.model.bean;

import java.io.Serializable;

/**
 * iot/upgrade result: code 0 carries a newer firmware, 300012 means the band is up to date.
 * Travels to the firmware screens as an intent extra, so it is Serializable.
 */
public class FirmwareVersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String version;
    private String url;
    private String md5;
    private String log;
    /**
     * 2 forces the update.
     */
    private int type;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getLog() {
        return log;
    }

    public int getType() {
        return type;
    }
}
