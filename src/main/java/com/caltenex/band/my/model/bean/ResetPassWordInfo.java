/*
 * Holds the password-reset reply as a result code and the server's message text.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/forgot/password result.
 */
public class ResetPassWordInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
