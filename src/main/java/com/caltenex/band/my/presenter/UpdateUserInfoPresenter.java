/*
 * Sends a map of user-info fields to update; onDestroy releases resources.
 */
package com.caltenex.band.my.presenter;

import java.util.Map;

public interface UpdateUserInfoPresenter {
    void updateUserInfo(Map<String, String> updataUserInfo);

    void onDestroy();
}
