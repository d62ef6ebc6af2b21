package com.caltenex.band.my.model.bean;

import java.io.Serializable;

/**
 * app/upgrade result. Travels to UpgradeChooceActivity as an intent extra, so it is Serializable.
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    /**
     * The newest version code, as text.
     */
    private String version;
    private String url;
    private String md5;
    private String log;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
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
}
