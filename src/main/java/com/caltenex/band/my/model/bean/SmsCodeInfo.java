package com.caltenex.band.my.model.bean;

import com.caltenex.band.my.model.bean.life.LifeResponseInfo;

/**
 * SMS code request result. sms/sendcode answers in the data.status style; the get-sms/* endpoints
 * also carry a top-level code and put their text in data.msg.
 */
public class SmsCodeInfo extends LifeResponseInfo {
    private int code;

    public int getCode() {
        return code;
    }
}
