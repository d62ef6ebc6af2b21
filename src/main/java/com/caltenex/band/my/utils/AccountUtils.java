/*
 * Ends the local session: logout overwrites five account fields in AppSettings with empty strings
 * and, when asked, restarts the UI at the login page.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.ui.activity.LoginActivity;

/**
 * 账号：退出登录（登录失效时，服务端返回 100030）
 */
public class AccountUtils {

    private AccountUtils() {
    }

    /**
     * 清除登录信息（token、用户 id、手机号、昵称、头像）。手机号为空时启动页进入登录页。
     *
     * @param isStartLogin 是否打开登录页并关闭当前任务栈中的其它页面
     */
    public static void logout(Context context, boolean isStartLogin) {
        AppSettings.setToken("");
        AppSettings.setUserId("");
        AppSettings.setUserPhoneNumber("");
        AppSettings.setUserNickname("");
        AppSettings.setUserAvatar("");

        if (isStartLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-activity context start the page; CLEAR_TASK closes every
            // activity in that task, so Back cannot return to an earlier page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
