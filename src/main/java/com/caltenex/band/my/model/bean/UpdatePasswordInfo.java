/*
 * Holds the password-change reply: a code and an errors object with one message per field. A field
 * of ErrorsEntity is null when the reply carries no message for it, so each is checked before it
 * is shown.
 */
package com.caltenex.band.my.model.bean;

/**
 * user/update/password result; on failure errors holds one message per rejected field.
 */
public class UpdatePasswordInfo {
    private int code;
    private ErrorsEntity errors;

    public int getCode() {
        return code;
    }

    public ErrorsEntity getErrors() {
        return errors;
    }

    public static class ErrorsEntity {
        private String current_password;
        private String new_password;

        public String getCurrent_password() {
            return current_password;
        }

        public String getNew_password() {
            return new_password;
        }
    }
}
