/*
 * Checks one phone number for harassment, with onDestroy for cleanup.
 */
package com.caltenex.band.my.presenter;

public interface HarassPhonePresenter {

    void checkHarassPhone(String harassPhoneNum);

    void onDestroy();
}
