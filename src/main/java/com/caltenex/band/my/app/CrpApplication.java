package com.caltenex.band.my.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.caltenex.band.my.utils.ActivityUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application (manifest .app.CrpApplication). Holds the process-wide context and the list of
 * activities that add themselves (HomeActivity), so ScanBandActivity can tell whether home is
 * already open and LocalerRecevice can close them all before the process is killed.
 */
public class CrpApplication extends Application {

    private static CrpApplication instance;

    private final List<Activity> activityList = new LinkedList<>();

    public static CrpApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Firmware, avatar and app downloads go through FileDownloader, which needs the context
        // before its first getImpl().
        FileDownloader.setup(this);
        // Keeps the shown activity for ActivityUtils.isShowActivity.
        registerActivityLifecycleCallbacks(ActivityUtils.SHOWN_ACTIVITY_TRACKER);
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * @return true while an added activity (home) has not yet been removed
     */
    public boolean hasActivity() {
        return !activityList.isEmpty();
    }

    /**
     * Finishes every added activity and empties the list.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
