/*
 * Asks the server whether newer firmware exists for the bound band, and downloads a firmware file
 * into the upgrade folder, checking its MD5 before giving the path to the view.
 * checkFirmwareVersion sends the token, the current version, a fixed "3116", the bound MAC and the
 * type through Retrofit. It reports code 0 as new version info, and code 300012 or an empty
 * version as already latest. downloadFirmware uses FileDownloader with a listener that acts only
 * on completion and error. onDestroy clears the view; the download callbacks check for that, while
 * the version-check reply is cut off by the DESTROY binding.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.CheckFirmwareVersionPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.FileHashUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FirmwareCheckPresenterImpl implements CheckFirmwareVersionPresenter {

    private CrpBaseActivity activity;
    private FirmwareUpgradeView view;

    public FirmwareCheckPresenterImpl(CrpBaseActivity activity, FirmwareUpgradeView view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void checkFirmwareVersion(String firmwareVersion, int type) {
        // An empty version is reported as latest at once, without a request.
        if (TextUtils.isEmpty(firmwareVersion)) {
            view.currentLatestVersion();
            return;
        }

        String token = AppSettings.getToken();
        String boundMacAddr = AppSettings.getBoundMacAddr();

        RetrofitClient.getApiStores()
                .checkDeviceFirmwareVersion(token, firmwareVersion, "3116", boundMacAddr, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<FirmwareVersionInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FirmwareVersionInfo firmwareVersionInfo) {
                        // Other codes and network errors produce no view call, so the view gets
                        // neither result.
                        int code = firmwareVersionInfo.getCode();
                        if (code == 0) {
                            view.newFirmwareVersionInfo(firmwareVersionInfo);
                        } else if (code == 300012) {
                            view.currentLatestVersion();
                        }
                    }
                });
    }

    @Override
    public void downloadFirmware(String url, final String md5) {
        // The file name is the text after the last '/': ".../fw/band_v2.bin" gives "band_v2.bin".
        // A URL with no '/' gives lastIndexOf -1, so the whole URL is used, and a query such as
        // "?x=1" stays in the name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File directory = new File(GlobalVariable.FIRMWARE_UPGRADE_PATH);
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The full path is final so the listener's completed callback can check and delete the
        // same file.
        final String filePath = GlobalVariable.FIRMWARE_UPGRADE_PATH + File.separator + fileName;
        FileDownloader.getImpl().create(url)
                .setPath(filePath)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                    }

                    // This override checks the file against md5. On a mismatch it deletes the
                    // file, so onDownloadSuccess only ever gets a path that passed the check. A
                    // screen destroyed meanwhile (view null) is told nothing.
                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        FileHashUtils hashUtils = new FileHashUtils();
                        if (hashUtils.checkFileMd5(md5, filePath)) {
                            if (view != null) {
                                view.onDownloadSuccess(filePath);
                            }
                        } else {
                            new File(filePath).delete();
                            if (view != null) {
                                view.onDownloadFailure();
                            }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                        // After a download error the view, if still set, gets the same failure
                        // call as an MD5 mismatch.
                        throwable.printStackTrace();
                        if (view != null) {
                            view.onDownloadFailure();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {

                    }
                })
                .start();
    }

    @Override
    public void onDestroy() {
        // Download callbacks check for this null, so a download that finishes after the screen
        // closes updates nothing.
        view = null;
    }

}
