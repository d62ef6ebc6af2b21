/*
 * Keeps one pending platform and listener, so a new share or sign-in replaces whichever is still
 * waiting; a completed sign-in's extras are stored per platform for later profile requests.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize, not served here). One instance per
 * app. A platform counts as installed when its app's package is. Shares (see ShareAction) and
 * sign-ins are handed to the platform's app with startActivityForResult; the activity passes the
 * result on to {@link #onActivityResult}, which tells the waiting listener what happened. A
 * sign-in's data are the string extras of the result; the profile request hands back that data.
 */
public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    static final int REQUEST_SHARE = 0x5ea1;
    static final int REQUEST_AUTH = 0x5ea2;

    private static UMShareAPI instance;

    private SHARE_MEDIA pendingMedia;
    private UMShareListener pendingShareListener;
    private UMAuthListener pendingAuthListener;
    private final Map<SHARE_MEDIA, Map<String, String>> authData = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    static String packageOf(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            default:
                return "com.sina.weibo";
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(packageOf(media), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void awaitShare(SHARE_MEDIA media, UMShareListener listener) {
        pendingMedia = media;
        pendingShareListener = listener;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        pendingMedia = media;
        pendingAuthListener = listener;
        listener.onStart(media);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageOf(media));
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }

    /**
     * This stub only replays data kept from an earlier sign-in in this process and reports an
     * error otherwise, whereas the Umeng SDK requests the profile from the platform itself.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        Map<String, String> data = authData.get(media);
        if (data == null) {
            listener.onError(media, ACTION_GET_PROFILE, new IllegalStateException(media + " is not signed in"));
        } else {
            listener.onComplete(media, ACTION_GET_PROFILE, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && pendingShareListener != null) {
            UMShareListener listener = pendingShareListener;
            pendingShareListener = null;
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(pendingMedia);
            } else {
                listener.onCancel(pendingMedia);
            }
        } else if (requestCode == REQUEST_AUTH && pendingAuthListener != null) {
            UMAuthListener listener = pendingAuthListener;
            pendingAuthListener = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Map<String, String> map = new HashMap<>();
                Bundle extras = data.getExtras();
                for (String key : extras.keySet()) {
                    map.put(key, String.valueOf(extras.get(key)));
                }
                authData.put(pendingMedia, map);
                listener.onComplete(pendingMedia, ACTION_AUTHORIZE, map);
            } else {
                listener.onCancel(pendingMedia, ACTION_AUTHORIZE);
            }
        }
    }
}
