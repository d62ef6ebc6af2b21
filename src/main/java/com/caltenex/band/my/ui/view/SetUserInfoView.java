/*
 * Callback contract for editing the user profile, with sex codes and weight, height and year type
 * codes.
 */
package com.caltenex.band.my.ui.view;

public interface SetUserInfoView {
    int SEX_MALE = 1;
    int SEX_FEMALE = 2;

    int WEIGHT_TYPE = 111;
    int HEIGHT_TYPE = 112;
    int YEAR_TYPE = 113;

    void updateUserInfoSuccess();

    void showErrorDiglog(String message);
}
