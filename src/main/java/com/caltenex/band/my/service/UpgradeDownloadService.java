/*
 * Downloads an app upgrade package with FileDownloader, shows its progress in an ongoing
 * notification, and installs the file once its MD5 matches the checksum passed in the start
 * intent. onStartCommand reads the URL and checksum, derives the target path from the URL's last
 * path segment, empties the upgrade directory and starts the task. The task id is kept so that
 * onDestroy and the connectivity receiver can pause it. The receiver is registered in onCreate and
 * unregistered in onDestroy. It restarts the download when any network reports connected and
 * pauses it otherwise. A verified install stops the service.
 */
package com.caltenex.band.my.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.utils.FileHashUtils;
import com.caltenex.band.my.utils.FileUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.IOException;

public class UpgradeDownloadService extends Service {
    /**
     * Intent extra keys; callers must supply both, since the URL is parsed and the checksum
     * compared without null checks.
     */
    public static final String APK_DOWNLOAD_URL = "apk_download_url";
    public static final String APK_FILE_MD5 = "apk_file_md5";
    private int mDownloadId;
    private String mdownloadUrl;
    private String mApkFilePath;
    private String mApkFilemd5;

    @Override
    public void onCreate() {
        super.onCreate();
        registerNetStateBroadcast();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getDownloadFileInfo(intent);
        downloadApk();
        // If the process is killed, the system restarts the service with the same intent, so the
        // URL and checksum are read again and the download restarts.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netStateReceiver);
        // Pauses the last started task; the download is not resumed by this service after it is
        // destroyed.
        FileDownloader.getImpl().pause(mDownloadId);
    }

    private void getDownloadFileInfo(Intent intent) {
        mdownloadUrl = intent.getStringExtra(APK_DOWNLOAD_URL);
        mApkFilemd5 = intent.getStringExtra(APK_FILE_MD5);
        // The file name is everything after the last slash, e.g. a URL ending in "/files/app.apk"
        // gives "app.apk"; a URL with no slash gives the whole string.
        String downladFileName = mdownloadUrl.substring(mdownloadUrl.lastIndexOf("/") + 1, mdownloadUrl.length());
        mApkFilePath = GlobalVariable.APK_UPGRADE_PATH + File.separator + downladFileName;
    }

    private void downloadApk() {
        File dir = new File(GlobalVariable.APK_UPGRADE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every file in the upgrade directory is deleted before each start, so old packages do not
        // pile up, and a redelivered intent restarts from an empty directory.
        FileUtils.deleteAllFiles(dir);
        startDownloadFile();
    }

    private void startDownloadFile() {
        // Progress is reported at most 300 times per download and speed is recomputed no more
        // often than every 400 ms; each call overwrites mDownloadId with the new task's id.
        mDownloadId = FileDownloader.getImpl().create(mdownloadUrl)
                .setPath(mApkFilePath)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new UpgradeDownloadListener(new FileDownloadNotificationHelper<>()))
                .start();
    }

    /**
     * Lets FileDownloader's notification helper create and refresh a custom UpgradeNotification
     * for each task.
     */
    private class UpgradeDownloadListener extends FileDownloadNotificationListener {

        public UpgradeDownloadListener(FileDownloadNotificationHelper helper) {
            super(helper);
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // The notification starts out showing 0 percent.
            return new UpgradeNotification(task.getId(),
                    getString(R.string.app_name),
                    getString(R.string.upgrade_download_progress, 0));
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }
    }

    private class UpgradeNotification extends BaseNotificationItem {

        PendingIntent contentIntent;
        /**
         * Kept for the item's lifetime so each show call updates the same notification instead of
         * building a new one.
         */
        NotificationCompat.Builder notificationBuilder;

        private UpgradeNotification(int id, String title, String desc) {
            super(id, title, desc);

            // Tapping the notification opens HomeActivity; request code 0 with FLAG_UPDATE_CURRENT
            // reuses any existing matching PendingIntent.
            Intent nfIntent = Intent.makeMainActivity(new ComponentName(CrpApplication.getContext(), HomeActivity.class));
            contentIntent = PendingIntent.getActivity(CrpApplication.getContext(),
                    0,
                    nfIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
            // Ongoing with minimum priority, so the user cannot swipe it away while the download
            // runs, and it stays low in the shade.
            notificationBuilder
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isAutoRetry) {
            String desc = getDesc();
            int total = getTotal();
            int sofar = getSofar();

            // Completion triggers the checksum check and install, an error swaps in the failure
            // text, and progress recomputes the percentage, e.g. sofar 512 of total 2048 gives 25.
            switch (status) {
                case FileDownloadStatus.completed:
                    installApk();
                    break;
                case FileDownloadStatus.error:
                    desc = CrpApplication.getContext().getString(R.string.upgrade_download_failure);
                    break;
                case FileDownloadStatus.progress:
                    desc = getString(R.string.upgrade_download_progress, (int) ((double) sofar / total * 100));
                    break;
            }

            notificationBuilder
                    .setContentTitle(getTitle())
                    .setContentText(desc);

            // The ticker is set only when the status changes, so progress ticks do not repeat it.
            if (statusChanged) {
                notificationBuilder.setTicker(desc);
            }
            notificationBuilder.setProgress(total, sofar, !isAutoRetry);

            // Posting under the task id replaces the previous notification for this download.
            getManager().notify(getId(), notificationBuilder.build());
        }
    }

    /**
     * If hashing throws, the hash is null and nothing is installed. The comparison ignores case,
     * so an upper-case expected checksum still matches. On a mismatch the service keeps running
     * and the file stays on disk.
     */
    private void installApk() {
        File srcFile = new File(mApkFilePath);
        String fileHashString;
        try {
            fileHashString = new FileHashUtils().getFileMD5String(new File(mApkFilePath));
        } catch (IOException e) {
            fileHashString = null;
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fileHashString) &&
                TextUtils.equals(fileHashString.toLowerCase(), mApkFilemd5.toLowerCase())) {
            FileUtils.installApk(this, srcFile);
            this.stopSelf();
        }
    }

    private void registerNetStateBroadcast() {
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, netFilter);
    }

    private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The first network found connected restarts the task with the same URL and path and
            // ends the loop; if none is connected or the manager is null, the current task is
            // paused.
            if (manager != null) {
                NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
                for (int i = 0; i < networkinfo.length; i++) {
                    NetworkInfo.State state = networkinfo[i].getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        startDownloadFile();
                        return;
                    }
                }
            }
            FileDownloader.getImpl().pause(mDownloadId);
        }
    };

}
