/*
 * Builds a single text line from a notification's extras, for forwarding the notification's title
 * and message together.
 */
package com.caltenex.band.my.utils;

import android.app.Notification;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 通知内容
 */
public class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * 通知的标题与正文（长文本优先），以 ":" 连接，如 "Anna:See you"；都没有时为 null
     */
    public static String getNotificationMessageContent(Notification notification) {
        Bundle extras = notification.extras;
        if (extras == null) {
            return null;
        }
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        // The expanded big text is preferred because the normal text line may be shortened.
        CharSequence text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        // Each empty field is dropped on its own: with only a title the title is returned, with
        // only text the text is returned, and with neither the result is null.
        if (TextUtils.isEmpty(text)) {
            return TextUtils.isEmpty(title) ? null : title.toString();
        }
        if (TextUtils.isEmpty(title)) {
            return text.toString();
        }
        return title + ":" + text;
    }
}
