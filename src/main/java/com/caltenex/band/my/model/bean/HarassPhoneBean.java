package com.caltenex.band.my.model.bean;

/**
 * Number lookup answer (the JSON inside the JSONP reply). errorCode 0 is success; numInfo is
 * separated by full-width colons.
 */
public class HarassPhoneBean {
    private int errorCode;
    private String numInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getNumInfo() {
        return numInfo;
    }
}
