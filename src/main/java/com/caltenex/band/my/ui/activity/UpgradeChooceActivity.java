/*
 * Offers an app update from the AppInfo passed under VERSIONINFO, showing its version and change
 * log. Confirm installs the APK at the upgrade path when FileUtils finds it matching the MD5, or
 * else toasts and starts UpgradeDownloadService with the URL and MD5. Cancel does nothing more,
 * and either button closes the screen.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.model.bean.AppInfo;
import com.caltenex.band.my.service.UpgradeDownloadService;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.utils.FileUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class UpgradeChooceActivity extends CrpBaseActivity {

    public static final String VERSIONINFO = "versionInfo";
    @BindView(R.id.upgrade_cancel)
    Button upgradeCancel;
    @BindView(R.id.upgrade_confirm)
    Button upgradeConfirm;
    @BindView(R.id.upgrade_app_version)
    TextView upgradeAppVersion;
    @BindView(R.id.upgrade_des)
    TextView upgradeDes;
    private AppInfo mAppinfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_chooce);
        ButterKnife.bind(this);
        // initView reads this straight away, so the extra is required.
        mAppinfo = (AppInfo) getIntent().getSerializableExtra(VERSIONINFO);
        initView();
    }

    private void initView() {
        upgradeAppVersion.setText(getString(R.string.version) + mAppinfo.getVersion());
        upgradeDes.setText(mAppinfo.getLog());
    }


    @OnClick({R.id.upgrade_confirm, R.id.upgrade_cancel})
    public void onClick(View view) {
        int viewId = view.getId();
        File file = null;
        switch (viewId) {
            case R.id.upgrade_confirm:
                /** 判断应用升级文件是否存在 */
                try {
                    file = FileUtils.isExistFile(new File(GlobalVariable.APK_UPGRADE_PATH)
                            , mAppinfo.getMd5());
                } catch (IOException e) {
                    // An IOException leaves file null, which falls through to a new download.
                    e.printStackTrace();
                }
                if (file != null) {
                    /** 如果文件存在，则启动安装程序 */
                    FileUtils.installApk(this, file);
                } else {
                    /** 重新下载文件 */
                    ToastUtils.showShort(this, getString(R.string.backgrade_download_new_version));
                    startDownloadApkFile();
                }
                break;
            default:
                break;
        }
        // Reached for both buttons, after the install or the download has been started.
        finish();
    }

    private void startDownloadApkFile() {
        Intent intent = new Intent(getApplicationContext(), UpgradeDownloadService.class);
        // 获取下载地址
        intent.putExtra("apk_download_url", mAppinfo.getUrl());
        // 获取MD5
        intent.putExtra("apk_file_md5", mAppinfo.getMd5());
        // Started with the application context; this screen finishes right after, while the
        // service runs on.
        startService(intent);
    }


}
