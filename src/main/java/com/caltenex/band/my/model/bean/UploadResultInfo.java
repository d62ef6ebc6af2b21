package com.caltenex.band.my.model.bean;

/**
 * Result of the device/* data uploads; nothing of it is read.
 */
public class UploadResultInfo {
}
