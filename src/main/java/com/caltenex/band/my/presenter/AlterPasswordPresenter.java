/*
 * Contract for changing a password with the token and current password, plus activity cleanup in
 * onDestroy.
 */
package com.caltenex.band.my.presenter;

public interface AlterPasswordPresenter {
    /**
     * 修改密码
     */
    void alterPassword(String token, String currentPassword, String newPassword);

    void onDestroy();
}
