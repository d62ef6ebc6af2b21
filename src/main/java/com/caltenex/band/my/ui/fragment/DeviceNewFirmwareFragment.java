/*
 * Shows an available firmware update, with its version, change log and, for upgrade type 2, a beta
 * hint. The upgrade button starts it. The firmware info and upgrade type come through the
 * arguments set by newInstance and are read back in onCreateView, before onLazyInitView uses them.
 * Pressing the button checks the BLE connection. For bands other than YcXy it also checks that the
 * download URL and MD5 are present and stores them in AppSettings. It then opens
 * DeviceUpgradeActivity and finishes the host activity.
 */
package com.caltenex.band.my.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.ui.activity.DeviceFirmwareUpgradeActivity;
import com.caltenex.band.my.ui.activity.DeviceUpgradeActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ToastUtils;

public class DeviceNewFirmwareFragment extends CrpBaseFragment {

    @BindView(R.id.tv_firmware_version)
    TextView tvFirmwareVersion;
    @BindView(R.id.tv_firmware_beta_hint)
    TextView tvFirmwareBetaHint;
    @BindView(R.id.tv_firmware_describe)
    TextView tvFirmwareDescribe;

    /**
     * Must be non-null by onLazyInitView, since its getters are called there without a check.
     */
    private FirmwareVersionInfo mFirmwareVersionInfo;
    private int mUpgradeType;
    Unbinder unbinder;

    public DeviceNewFirmwareFragment() {
    }

    public DeviceNewFirmwareFragment(FirmwareVersionInfo firmwareVersionInfo, int upgradeType) {
        mFirmwareVersionInfo = firmwareVersionInfo;
        mUpgradeType = upgradeType;
    }

    /**
     * Both values also go into the arguments, so a fragment the system rebuilds keeps them.
     */
    public static DeviceNewFirmwareFragment newInstance(FirmwareVersionInfo firmwareVersionInfo, int upgradeType) {
        Bundle args = new Bundle();
        args.putSerializable(DeviceFirmwareUpgradeActivity.FIRMWARE_INFO, firmwareVersionInfo);
        args.putInt(DeviceFirmwareUpgradeActivity.UPGRADE_TYPE, upgradeType);
        DeviceNewFirmwareFragment fragment = new DeviceNewFirmwareFragment(firmwareVersionInfo, upgradeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_firmware, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The info is restored from the Serializable stored in the arguments and replaces whatever
        // the constructor set.
        mFirmwareVersionInfo = (FirmwareVersionInfo) getArguments().getSerializable(DeviceFirmwareUpgradeActivity.FIRMWARE_INFO);
        mUpgradeType = getArguments().getInt(DeviceFirmwareUpgradeActivity.UPGRADE_TYPE);
        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        String version = mFirmwareVersionInfo.getVersion();
        String describe = mFirmwareVersionInfo.getLog();

        tvFirmwareVersion.setText(version);
        tvFirmwareDescribe.setText(describe);

        // upgrade type 2 is a beta firmware
        if (mUpgradeType == 2) {
            // The hint is only ever made visible here; for any other type it keeps the layout's
            // visibility.
            tvFirmwareBetaHint.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_firmware_upgrade)
    public void startFirmwareUpgrade() {
        // When the band is not connected, a toast is shown and nothing is stored or started.
        if (!BleStatusHelper.isConnected()) {
            ToastUtils.showShort(getContext(), getString(R.string.ble_state_bar_disconnected_hint));
            return;
        }

        // For a YcXy band the URL and MD5 are neither checked nor stored, and the upgrade screen
        // opens directly.
        if (!BandTypes.isYcXyBand()) {
            String firmwareUrl = mFirmwareVersionInfo.getUrl();
            String firmwareMd5 = mFirmwareVersionInfo.getMd5();
            // A null or empty URL or MD5 aborts with an error toast before AppSettings is changed.
            if (TextUtils.isEmpty(firmwareUrl) || TextUtils.isEmpty(firmwareMd5)) {
                ToastUtils.showShort(getContext(), getString(R.string.firmware_info_error));
                return;
            }

            // URL and MD5 reach the upgrade flow through AppSettings; the intent below carries
            // only the version string.
            AppSettings.setFirmwareDownloadUrl(firmwareUrl);
            AppSettings.setFirmwareFileMd5(firmwareMd5);
        }

        Intent intent = new Intent(getContext(), DeviceUpgradeActivity.class);
        intent.putExtra("new_frimware_version", mFirmwareVersionInfo.getVersion());
        startActivity(intent);

        // Finishing the host activity means Back from the upgrade screen does not return to this
        // page.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
