/*
 * Shows a binding tutorial video from the app's own raw resources on a loop and gives a button
 * that switches to WeChat. The video URI is built from the package name and the raw resource id.
 * Looping is turned on once the player is prepared, and the completion listener reloads the same
 * URI and starts it again as a second way back to the beginning.
 */
package com.caltenex.band.my.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.utils.AppUtils;
import com.caltenex.band.my.utils.LogUtils;

/**
 * 微信公众号绑定引导页，循环播放绑定教程视频
 */
public class WechatOfficialBindingActivity extends CrpBaseActivity {

    @BindView(R.id.vd_wechat_binding)
    VideoView vdWechatBinding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_official_binding);
        ButterKnife.bind(this);

        // An android.resource URI addresses the raw resource by package and numeric id, so
        // VideoView can play it without a file path.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sj_binging_wechat);
        LogUtils.d("url: " + "android.resource://" + getPackageName() + "/" + R.raw.sj_binging_wechat);
        vdWechatBinding.setVideoURI(uri);

        vdWechatBinding.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.start();
                // The MediaPlayer is only handed over in this callback, so looping has to be set
                // here.
                mp.setLooping(true);
            }
        });

        vdWechatBinding.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vdWechatBinding.setVideoURI(uri);
                vdWechatBinding.start();
            }
        });

        vdWechatBinding.start();
    }

    /**
     * Opens the app with package com.tencent.mm and closes this guide so going back does not
     * return to it.
     */
    @OnClick(R.id.btn_acquire_qr_code)
    public void onClick() {
        AppUtils.startAppOfPackageName(this, "com.tencent.mm");
        finish();
    }

}
