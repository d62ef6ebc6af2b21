package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for Umeng share's UMAuthListener (com.umeng.socialize, not served here): hears a
 * platform sign-in (action {@link UMShareAPI#ACTION_AUTHORIZE}) or profile request (action
 * {@link UMShareAPI#ACTION_GET_PROFILE}) start and end.
 */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA share_media);

    void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data);

    void onError(SHARE_MEDIA share_media, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA share_media, int action);
}
