package com.caltenex.band.my.model.bean;

/**
 * iot/report/connected result; upgrade 1 means newer firmware exists.
 */
public class BleConnectLogInfo {
    private int code;
    private int upgrade;

    public int getCode() {
        return code;
    }

    public int getUpgrade() {
        return upgrade;
    }
}
