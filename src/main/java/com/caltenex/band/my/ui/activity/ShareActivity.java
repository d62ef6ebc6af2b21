/*
 * Shows one day's step count, calories, distance and step time from a SportShareDataInfo passed in
 * the intent, next to the user's avatar and nickname, and shares a picture of that screen through
 * the Umeng share SDK. A tap on a platform button picks a SHARE_MEDIA value and checks that the
 * app behind it is installed. It then hides the title bar and buttons, shows the logo area,
 * captures shareRoot as a bitmap and sends it. The share listener closes the screen after success
 * or an error and restores the controls on cancel. onActivityResult passes results on to
 * UMShareAPI, which the SDK uses for shares that return through another app.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.model.bean.SportShareDataInfo;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.SetUserInfoView;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.AvatarCacheUtils;
import com.caltenex.band.my.utils.BitmapUtils;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.FitnessUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;

public class ShareActivity extends CrpBaseActivity {
    @BindView(R.id.tv_blood_assessment)
    TextView tvDeviceSportDistance;
    @BindView(R.id.tv_device_sport_distance_unit)
    TextView tvDeviceSportDistanceUnit;
    @BindView(R.id.tv_resting)
    TextView tvDeviceSportCalorie;
    @BindView(R.id.tv_active)
    TextView tvDeviceSportTime;
    @BindView(R.id.tv_share_date)
    TextView tvShareDate;
    @BindView(R.id.tv_share_achievement)
    TextView tvShareAchievement;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.ll_share_area)
    LinearLayout llShareArea;
    @BindView(R.id.share_root)
    RelativeLayout shareRoot;
    @BindView(R.id.ll_logo_area)
    LinearLayout llLogoArea;
    @BindView(R.id.tb_share)
    TitleBar tbShare;

    /**
     * Receives the outcome of the share started in startShareSportData. Success and error end the
     * activity, while a cancel restores the hidden controls so the user can pick a platform again.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The toast text is the platform's name followed by a fixed failure message.
            ToastUtils.showShort(ShareActivity.this, share_media + " 分享失败");
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showShareView(true);
        }
    };


    /**
     * Intent extra key under which the caller puts the SportShareDataInfo that initView reads.
     */
    public static final String SPORT_DATA = "sport_data";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);
        // Views must be bound before initView, which writes into them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills in the avatar and nickname first, then the sport data. With no SportShareDataInfo
     * extra the activity finishes at once, leaving nothing to share.
     */
    private void initView() {
        setupTitle();

        String avaterPath = AvatarCacheUtils.getAvaterPath();
        int gendar = AppSettings.getUserGendar();
        // A cached avatar file takes priority; only an empty path falls back to a default drawable
        // chosen by gender.
        if (!TextUtils.isEmpty(avaterPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(avaterPath);
            ivAvatar.setImageBitmap(bitmap);
        } else {
            // Gender 2 gets the female default avatar; any other value gets the male one.
            if (gendar == SetUserInfoView.SEX_FEMALE) {
                ivAvatar.setImageResource(R.drawable.ic_default_female);
            } else {
                ivAvatar.setImageResource(R.drawable.ic_default_male);
            }
        }

        tvNickname.setText(AppSettings.getUserNickname());

        SportShareDataInfo sportData = (SportShareDataInfo) getIntent().getSerializableExtra(SPORT_DATA);
        if (sportData == null) {
            finish();
            return;
        }

        // The date is formatted as month and day and followed by a fixed suffix, and the step
        // count goes into the large achievement text.
        String shareDate = DateUtils2.date2String(sportData.getDate(), "MM月dd日");
        tvShareDate.setText(shareDate + "步数");
        int sportSteps = sportData.getSteps();
        tvShareAchievement.setText(String.valueOf(sportSteps));
        setSportData(sportSteps, sportData.getCalory(), sportData.getDistance());
    }

    private void setupTitle() {
        tbShare.setTitleContent(getString(R.string.share));
        tbShare.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbShare.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int id) {
                finish();
            }
        });
    }

    /**
     * Shows distance, calories and the step time from FitnessUtils, each with one decimal place.
     * Distances under 1000 stay in meters. From 1000 on they are divided by 1000 and shown in
     * kilometers, so 2500 shows as 2.5 km and 1000 as 1.0 km. A value such as 999.96 stays in
     * meters and is formatted as 1000.0.
     */
    private void setSportData(int steps, float calorie, float distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        float sportTime = FitnessUtils.getTimeOfStep(steps);
        if (1000 > distance) {
            tvDeviceSportDistanceUnit.setText(getString(R.string.distance_unit_m));
        } else {
            distance = distance / 1000;
            tvDeviceSportDistanceUnit.setText(getString(R.string.distance_unit_km));
        }
        tvDeviceSportDistance.setText(decimalFormat.format(distance));
        tvDeviceSportCalorie.setText(decimalFormat.format(calorie));
        tvDeviceSportTime.setText(decimalFormat.format(sportTime));
    }

    /**
     * Maps each share button to its platform. The initial WEIXIN_CIRCLE value is kept only if an
     * id outside the listed ones arrives.
     */
    @OnClick({R.id.wechat_share_area, R.id.moments_share_area, R.id.qq_share_area, R.id.qzone_share_area, R.id.sina_share_area})
    public void onClick(View view) {

        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        switch (view.getId()) {
            case R.id.wechat_share_area:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.moments_share_area:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq_share_area:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone_share_area:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.sina_share_area:
                platform = SHARE_MEDIA.SINA;
                break;
            default:
                break;
        }

        startShareSportData(platform);
    }

    /**
     * Does nothing when the target app is missing, since isUnInstall has already shown a notice.
     * Otherwise the controls are hidden before shareRoot is captured, so the shared picture shows
     * the logo area instead of the title bar and buttons. They stay hidden until the share is
     * cancelled or the activity finishes.
     */
    private void startShareSportData(SHARE_MEDIA platform) {
        if (!isUnInstall(platform)) {
            showShareView(false);

            Bitmap mBitmap = BitmapUtils.getViewBitmap(shareRoot);
            ShareAction shareAction = new ShareAction(this).setPlatform(platform)
                    .withMedia(new UMImage(CrpApplication.getContext(), mBitmap));
            // Only QZONE gets a caption, built from a fixed prefix and the app name.
            if (platform == SHARE_MEDIA.QZONE) {
                shareAction.withText("来自" + getResources().getString(R.string.app_name));
            }
            shareAction.setCallback(umShareListener).share();
        }
    }

    /**
     * Switches between the normal layout and the capture layout; the logo area is visible exactly
     * when the title bar and buttons are not. Posting through runOnUiThread lets the share
     * callbacks call this on whatever thread they run.
     */
    private void showShareView(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    llLogoArea.setVisibility(View.INVISIBLE);
                    tbShare.setVisibility(View.VISIBLE);
                    llShareArea.setVisibility(View.VISIBLE);
                } else {
                    llLogoArea.setVisibility(View.VISIBLE);
                    tbShare.setVisibility(View.INVISIBLE);
                    llShareArea.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns true when the app needed for the platform is not installed. QZONE is checked as QQ
     * and WEIXIN_CIRCLE as WEIXIN. For calls from onClick, the checked platform is therefore
     * always WEIXIN, QQ or SINA, and each of these has a reminder toast.
     */
    private boolean isUnInstall(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QZONE) {
            platform = SHARE_MEDIA.QQ;
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platform = SHARE_MEDIA.WEIXIN;
        }

        if (!UMShareAPI.get(CrpApplication.getContext()).isInstall(this, platform)) {
            String unInstallReminder = null;
            switch (platform) {
                case WEIXIN:
                    unInstallReminder = CrpApplication.getContext().getString(R.string.uninstall_weixin);
                    break;
                case QQ:
                    unInstallReminder = CrpApplication.getContext().getString(R.string.uninstall_qq);
                    break;
                case SINA:
                    unInstallReminder = CrpApplication.getContext().getString(R.string.uninstall_weibo);
                    break;
            }

            // A platform with no reminder string gets no toast but still counts as not installed.
            if (!TextUtils.isEmpty(unInstallReminder)) {
                ToastUtils.showShort(this, unInstallReminder);
            }

            return true;
        }

        return false;
    }

}
