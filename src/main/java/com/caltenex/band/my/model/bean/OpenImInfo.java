package com.caltenex.band.my.model.bean;

/**
 * user/im/register result; the endpoint is not called.
 */
public class OpenImInfo {
}
