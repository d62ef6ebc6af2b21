/*
 * Holds the register reply: a result code and message, plus a token string and a userId string.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/register/index result.
 */
public class RegisterInfo {
    private int code;
    private String message;
    private String token;
    private String userId;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
