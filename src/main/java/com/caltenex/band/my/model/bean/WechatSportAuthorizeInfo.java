package com.caltenex.band.my.model.bean;

/**
 * iot/authorize result: the ticket the QR code is made from.
 */
public class WechatSportAuthorizeInfo {
    private int code;
    private String qrticket;

    public int getCode() {
        return code;
    }

    public String getQrticket() {
        return qrticket;
    }
}
