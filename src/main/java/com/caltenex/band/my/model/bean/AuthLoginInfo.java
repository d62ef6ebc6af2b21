package com.caltenex.band.my.model.bean;

/**
 * user/login/auth result; the endpoint is not called.
 */
public class AuthLoginInfo {
}
