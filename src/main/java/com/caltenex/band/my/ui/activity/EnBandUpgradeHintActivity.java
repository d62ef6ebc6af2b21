/*
 * Offers the user a firmware upgrade: the ignore link closes the screen, and the upgrade button
 * asks the firmware presenter about a base version built from the stored device firmware string.
 * The presenter answers through FirmwareUpgradeView. newFirmwareVersionInfo stores the download
 * URL and MD5 and hands over to DeviceUpgradeActivity when the band is connected, while
 * currentLatestVersion reports that nothing is newer and closes. A missing or malformed stored
 * version shows the network error toast and closes.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.CheckFirmwareVersionPresenter;
import com.caltenex.band.my.presenter.impl.FirmwareCheckPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ToastUtils;

public class EnBandUpgradeHintActivity extends CrpBaseActivity implements FirmwareUpgradeView {

    @BindView(R.id.tv_ignore_hint)
    TextView tvIgnoreHint;
    private CheckFirmwareVersionPresenter mFirmwareVersionPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_band_upgrade_hint);
        ButterKnife.bind(this);
        // Draws the ignore text underlined.
        tvIgnoreHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mFirmwareVersionPresenter = new FirmwareCheckPresenterImpl(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the presenter created in onCreate.
        mFirmwareVersionPresenter.onDestroy();
    }

    @OnClick({R.id.btn_upgrade, R.id.tv_ignore_hint})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ignore_hint:
                finish();
                break;
            case R.id.btn_upgrade:
                checkFirmwareVersion();
                break;
            default:
                break;
        }
    }

    private void checkFirmwareVersion() {
        String deviceFirmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (TextUtils.isEmpty(deviceFirmwareVersion)) {
            firmwareVersionError();
            return;
        }

        // The stored version needs at least three dash-separated parts, and the second part is
        // kept; e.g. "X-Y-2.1.3" splits into three parts and leads to "MOY-Y-1.0.0".
        String[] splitVersion = deviceFirmwareVersion.split("-");
        if (splitVersion == null || splitVersion.length <= 2) {
            firmwareVersionError();
            return;
        }

        // check against the base version 1.0.0 of the same model
        String version = "MOY-" + splitVersion[1] + "-1.0.0";
        LogUtils.d("version: " + version);
        mFirmwareVersionPresenter.checkFirmwareVersion(version, 0);
    }

    private void firmwareVersionError() {
        ToastUtils.showShort(this, getString(R.string.net_disonnected));
        finish();
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        //no need
    }

    @Override
    public void newFirmwareVersionInfo(FirmwareVersionInfo versionInfo) {
        // Without a connected band, only a hint is shown and the screen stays open.
        if (!BleStatusHelper.isConnected()) {
            ToastUtils.showShort(this, getString(R.string.ble_state_bar_disconnected_hint));
        } else {
            String downloadUrl = versionInfo.getUrl();
            String md5 = versionInfo.getMd5();
            // Both the URL and the MD5 are required; they are stored in AppSettings before
            // DeviceUpgradeActivity starts.
            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5)) {
                AppSettings.setFirmwareDownloadUrl(downloadUrl);
                AppSettings.setFirmwareFileMd5(md5);

                Intent intent = new Intent(this, DeviceUpgradeActivity.class);
                // The extra key is spelled as written here, and the receiving screen has to use
                // the same key.
                intent.putExtra("new_frimware_version", versionInfo.getVersion());
                startActivity(intent);
                // Closes this screen so back navigation from the upgrade screen does not return
                // here.
                finish();
            } else {
                ToastUtils.showShort(this, getString(R.string.firmware_info_error));
            }
        }
    }

    @Override
    public void currentLatestVersion() {
        ToastUtils.showShort(this, getString(R.string.firmware_latest_version));

        finish();
    }

    @Override
    public void onDownloadFailure() {
        //no need
    }

}
