/*
 * Downloads the user's avatar to a fixed local file and uploads that same file, keeping no state
 * of its own. Both paths use GlobalVariable.HEAD_IMG_PATH with the name avater.png, so a download
 * replaces what a later upload sends, and each path creates the directory if it is missing. A
 * finished download posts an AvatarChangeEvent on the default EventBus so listeners can reload the
 * image. Uploads are skipped unless LanguageUtils.isSimplified() is true, a token is stored and
 * the file exists.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.event.AvatarChangeEvent;
import com.caltenex.band.my.model.bean.UploadAvatarInfo;
import com.caltenex.band.my.presenter.AvatarPresenter;
import com.caltenex.band.my.retrofit.ApiStores;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.AvatarCacheUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AvatarPresenterImpl implements AvatarPresenter {

    @Override
    public void downloadAvatar(String avatarUrl) {
        LogUtils.e("头像地址：" + avatarUrl);
        // An empty or null URL means there is no avatar, so the cached image is cleared rather
        // than a download being attempted.
        if (TextUtils.isEmpty(avatarUrl)) {
            AvatarCacheUtils.clearAvatarImg();
            return;
        }

        File headDir = new File(GlobalVariable.HEAD_IMG_PATH);
        if (!headDir.exists()) {
            headDir.mkdirs();
        }

        // Same path that uploadAvater reads, so the two methods share one file.
        String avatarFilePath = GlobalVariable.HEAD_IMG_PATH + File.separator + "avater.png";

        // FileDownloader writes to avatarFilePath and reports through the listener; only
        // completion is acted on, and errors and pauses are ignored.
        FileDownloader.getImpl()
                .create(avatarUrl)
                .setPath(avatarFilePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Posted only after the file is fully written, so subscribers can read the
                        // new image straight away.
                        EventBus.getDefault().post(new AvatarChangeEvent());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                })
                .start();
    }

    @Override
    public void uploadAvater() {
        // Uploading happens only when LanguageUtils.isSimplified() is true; otherwise the method
        // does nothing.
        if (!LanguageUtils.isSimplified()) {
            return;
        }

        String token = AppSettings.getToken();
        File headDir = new File(GlobalVariable.HEAD_IMG_PATH);
        if (!headDir.exists()) {
            headDir.mkdirs();
        }
        File avatarFile = new File(GlobalVariable.HEAD_IMG_PATH, "avater.png");

        // Without a token or a local avatar file there is nothing to send; the directory is still
        // created before this check.
        if (TextUtils.isEmpty(token) || !avatarFile.exists()) {
            return;
        }

        // Both parts use multipart/form-data: the avatar goes as a file part named avatar, and the
        // token as a plain part.
        RequestBody avatarRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("avatar", avatarFile.getName(), avatarRequestBody);
        RequestBody tokenRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), token);

        // Builds ApiStores straight from the Retrofit instance, and no activity lifecycle binding
        // is applied, since this class holds no activity.
        ApiStores apiStores = RetrofitClient.getRetrofit().create(ApiStores.class);
        apiStores.uploadAvatar(tokenRequestBody, avatarPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadAvatarInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    // The upload response is ignored, and failures are only printed in onError.
                    @Override
                    public void onNext(UploadAvatarInfo uploadAvatarInfo) {
                    }
                });
    }
}
