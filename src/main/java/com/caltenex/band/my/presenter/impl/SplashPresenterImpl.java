/*
 * Fetches the user profile during the splash screen and chooses the login result for SplashView.
 * Only server code 100030 leads to onLoginFailure. Code 0 first saves the profile, and any other
 * code or a network error still leads to onLoginSuccess. Saving replaces the avatar only when its
 * URL changed, and it copies name, sex, height, weight and birth year into AppSettings only when
 * no nickname is stored yet, so existing local values are not overwritten. The request is bound to
 * the activity's DESTROY event, and onDestroy drops the view.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.model.bean.UserInfo;
import com.caltenex.band.my.presenter.SplashPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.view.SplashView;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.AvatarCacheUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import java.io.File;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashPresenterImpl implements SplashPresenter {

    private SplashView view;
    private CrpBaseActivity activity;

    public SplashPresenterImpl(SplashView view, CrpBaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void getUserInfo(String token) {
        RetrofitClient.getApiStores()
                .getProfilr(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<UserInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 网络请求失败也按登录成功处理
                        view.onLoginSuccess();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        int code = userInfo.getCode();
                        // The profile is saved before the view is told, so the next screen already
                        // sees the stored settings.
                        if (code == 0) {
                            saveUserInfo(userInfo);
                            view.onLoginSuccess();
                        } else if (code == 100030) {
                            view.onLoginFailure();
                        } else {
                            view.onLoginSuccess();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            // Clears the view reference; the network subscription itself is ended by the
            // activity's DESTROY binding.
            view = null;
        }
    }

    private void saveUserInfo(UserInfo userInfo) {
        // Expects a code 0 response to carry a data object.
        UserInfo.DataEntity data = userInfo.getData();
        String nickName = data.getName();
        int sex = data.getSex();
        int height = data.getHeight();
        int weight = data.getWeight();
        int birthYear = data.getBirthyear();

        String avatar = data.getAvatar();

        String oldavatar = AppSettings.getUserAvatar();
        // TextUtils.equals treats two nulls as equal, so a null stored avatar and a null new
        // avatar cause no update.
        if (!TextUtils.equals(oldavatar, avatar)) {
            updateAvatar(avatar);
            AppSettings.setUserAvatar(avatar);
        }

        String userNickname = AppSettings.getUserNickname();
        // Profile fields are copied only on first sync, when no nickname exists locally; after
        // that, local values win over the server's.
        if (TextUtils.isEmpty(userNickname)) {
            AppSettings.setUserNickname(nickName);
            AppSettings.setUserWeight(weight);
            AppSettings.setUserHeight(height);
            AppSettings.setUserBirthYear(birthYear);
            AppSettings.setUserGendar(sex);
        }
    }

    private void updateAvatar(String avatarUrl) {
        // An empty URL means no avatar, so only the cached image is cleared and nothing is
        // downloaded.
        if (TextUtils.isEmpty(avatarUrl)) {
            AvatarCacheUtils.clearAvatarImg();
        } else {
            File headDir = new File(GlobalVariable.HEAD_IMG_PATH);
            // Creates the avatar directory before any file in it is touched.
            if (!headDir.exists()) {
                headDir.mkdirs();
            }

            File avatarFile = new File(GlobalVariable.HEAD_IMG_PATH, "avater.png");
            // Removes the old avatar.png so the previous image does not remain while the new one
            // is fetched.
            if (avatarFile.exists()) {
                avatarFile.delete();
            }

            // The download is started in the background and is not awaited, so onLoginSuccess can
            // fire before it finishes.
            new AvatarPresenterImpl().downloadAvatar(avatarUrl);
        }
    }
}
