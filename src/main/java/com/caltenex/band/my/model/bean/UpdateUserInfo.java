/*
 * Response bean for a user-info update, with every field inherited from LifeResponseInfo.
 */
package com.caltenex.band.my.model.bean;

import com.caltenex.band.my.model.bean.life.LifeResponseInfo;

public class UpdateUserInfo extends LifeResponseInfo {
}
