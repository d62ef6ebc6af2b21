/*
 * Parsed binding response holding a status code and a message, readable through getters only.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/networks/connect result.
 */
public class BindAuthAccountInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
