/*
 * Checks whether the app behind a share platform is installed and shows a short toast naming the
 * missing app.
 */
package com.caltenex.band.my.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享
 */
public class ShareUtils {

    private ShareUtils() {
    }

    /**
     * 分享平台的应用是否未安装（QQ 空间看 QQ，朋友圈看微信）；未安装时提示
     */
    public static boolean isUnInstall(Activity activity, UMShareAPI shareAPI, SHARE_MEDIA platform) {
        // QQ Zone is shared through the QQ app and WeChat Moments through the WeChat app, so the
        // installed check looks at those apps.
        if (platform == SHARE_MEDIA.QZONE) {
            platform = SHARE_MEDIA.QQ;
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platform = SHARE_MEDIA.WEIXIN;
        }

        // Only this local copy of the platform is changed; the caller's value is unaffected.
        if (!shareAPI.isInstall(activity, platform)) {
            String unInstallReminder = null;
            switch (platform) {
                case WEIXIN:
                    unInstallReminder = activity.getString(R.string.uninstall_weixin);
                    break;
                case QQ:
                    unInstallReminder = activity.getString(R.string.uninstall_qq);
                    break;
                case SINA:
                    unInstallReminder = activity.getString(R.string.uninstall_weibo);
                    break;
                default:
                    break;
            }
            // Platforms other than WeChat, QQ and Sina have no reminder text, so they get no
            // toast.
            if (!TextUtils.isEmpty(unInstallReminder)) {
                ToastUtils.showShort(activity, unInstallReminder);
            }
            // The result is true even when no toast was shown.
            return true;
        }
        return false;
    }
}
