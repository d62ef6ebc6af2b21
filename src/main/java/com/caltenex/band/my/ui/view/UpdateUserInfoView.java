/*
 * String keys for user-info update fields; some differ from their constant names, for example
 * HEIGHT is tall.
 */
package com.caltenex.band.my.ui.view;

public interface UpdateUserInfoView {
    String POSTKEY = "lf_postkey";
    String MOBILE = "mobphone";
    String NAME = "truename";
    String GENDER = "gender";
    String BIRTHYEAR = "age";
    String HEIGHT = "tall";
    String WEIGHT = "weight";
}
