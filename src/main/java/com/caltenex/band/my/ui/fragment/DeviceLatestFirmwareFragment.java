/*
 * Shows the band's current firmware as the latest version. For upgrade type 2 it shows the bound
 * MAC address and user id instead of a version number. newInstance stores the type in the
 * arguments, onCreateView inflates the layout, binds the views and reads the type back, and
 * onLazyInitView fills the text. onDestroyView releases the bindings, so the view fields are
 * usable only between those two callbacks.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.activity.DeviceFirmwareUpgradeActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.AppSettings;

public class DeviceLatestFirmwareFragment extends CrpBaseFragment {

    @BindView(R.id.tv_device_firmware_version)
    TextView tvDeviceFirmwareVersion;
    @BindView(R.id.tv_device_macaddr)
    TextView tvDeviceMacaddr;
    @BindView(R.id.tv_device_user_id)
    TextView tvDeviceUserId;

    /**
     * Comes from the constructor or the arguments. Only the value 2 changes what is shown; any
     * other value shows the stored version.
     */
    private int mUpgradeType;
    Unbinder unbinder;

    public DeviceLatestFirmwareFragment() {
    }

    public DeviceLatestFirmwareFragment(int upgradeType) {
        mUpgradeType = upgradeType;
    }

    /**
     * The upgrade type also goes into the arguments, so a fragment the system rebuilds keeps it.
     */
    public static DeviceLatestFirmwareFragment newInstance(int upgradeType) {
        Bundle args = new Bundle();
        args.putInt(DeviceFirmwareUpgradeActivity.UPGRADE_TYPE, upgradeType);
        DeviceLatestFirmwareFragment fragment = new DeviceLatestFirmwareFragment(upgradeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_latest_version, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The type is read back from the arguments and overwrites the constructor value. This
        // requires arguments to have been set, as newInstance does, because getArguments() returns
        // null otherwise.
        mUpgradeType = getArguments().getInt(DeviceFirmwareUpgradeActivity.UPGRADE_TYPE);
        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // upgrade type 2 is a beta firmware
        if (mUpgradeType == 2) {
            setBetaInfo();
        } else {
            // An empty or null stored version leaves the text that the layout already has.
            String firmwareVersion = AppSettings.getDeviceFirmwareVersion();
            if (!TextUtils.isEmpty(firmwareVersion)) {
                tvDeviceFirmwareVersion.setText(firmwareVersion);
            }
        }
    }

    private void setBetaInfo() {
        // In beta mode the version row is hidden. The MAC and user-id rows are shown only when
        // their stored values are non-empty; otherwise their visibility stays as the layout set
        // it.
        tvDeviceFirmwareVersion.setVisibility(View.GONE);

        String boundMacAddr = AppSettings.getBoundMacAddr();
        if (!TextUtils.isEmpty(boundMacAddr)) {
            tvDeviceMacaddr.setVisibility(View.VISIBLE);

            String macAddr = String.format(getString(R.string.firmware_beta_macaddr, boundMacAddr));
            tvDeviceMacaddr.setText(macAddr);
        }

        String userId = AppSettings.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            tvDeviceUserId.setVisibility(View.VISIBLE);

            // The string resource supplies the template, and the user id fills its placeholder.
            String userInfo = String.format(getString(R.string.firmware_beta_user_id), userId);
            tvDeviceUserId.setText(userInfo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind() nulls the three view fields; calling it again on the same Unbinder throws.
        unbinder.unbind();
    }
}
