package com.caltenex.band.my.model.bean;

/**
 * user/update/avatar result; nothing of it is read.
 */
public class UploadAvatarInfo {
}
