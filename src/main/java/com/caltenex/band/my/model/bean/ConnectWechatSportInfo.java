/*
 * Parsed connect response holding a status code and a qrticket string, readable through getters
 * only.
 */
package com.caltenex.band.my.model.bean;

/**
 * iot/wechat-connect result.
 */
public class ConnectWechatSportInfo {
    private int code;
    private String qrticket;

    public int getCode() {
        return code;
    }

    public String getQrticket() {
        return qrticket;
    }
}
