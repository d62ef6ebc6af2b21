/*
 * Shows a short toast.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(Context context, String message) {
        // Toast.show must be called on a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
