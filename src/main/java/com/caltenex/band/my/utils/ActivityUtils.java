/*
 * Tracks the activity currently in the foreground in a static field that lifecycle callbacks set
 * and clear, and answers whether a given page is that activity by comparing local class names.
 */
package com.caltenex.band.my.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 当前显示的页面
 * <p>
 * CrpApplication registers SHOWN_ACTIVITY_TRACKER, which keeps the activity between onResume and
 * onPause.
 */
public class ActivityUtils {

    /**
     * Holds a strong reference only while the activity is resumed; the pause and destroy callbacks
     * clear it.
     */
    private static Activity shownActivity;

    public static final Application.ActivityLifecycleCallbacks SHOWN_ACTIVITY_TRACKER =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    shownActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Cleared only if the field still points at this activity, so a late pause
                    // cannot wipe out another activity that has already resumed.
                    if (shownActivity == activity) {
                        shownActivity = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Also cleared on destroy, so a destroyed activity is not left in the field.
                    if (shownActivity == activity) {
                        shownActivity = null;
                    }
                }
            };

    private ActivityUtils() {
    }

    /**
     * @param localClassName Activity.getLocalClassName() of the page, e.g.
     *                       "ui.activity.SmartAlarmActivity"
     * @return 该页面是否正在前台显示
     */
    public static boolean isShowActivity(String localClassName) {
        // Returns false during the gap between one page's pause and the next page's resume.
        return shownActivity != null
                && TextUtils.equals(shownActivity.getLocalClassName(), localClassName);
    }
}
