/*
 * Lets the user recover a band stuck in DFU mode: it scans over BLE for a device whose name
 * BandTypes.isDfuMode accepts, then opens DeviceUpgradeActivity. The repair button starts the
 * flow. It checks BLE support, makes sure the firmware download URL and MD5 are known (from
 * AppSettings or from the presenter), asks for Bluetooth to be turned on if needed, and then
 * scans. Two flags, isCheckFirmware and isDfuMatch, gate startUpgradeActivity. It is called both
 * from the scan match and from the presenter's newFirmwareVersionInfo callback, so whichever of
 * the two finishes second opens the upgrade screen.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.device.BleScanResult;
import com.caltenex.band.my.ble.scan.BleScanCallback;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.CheckFirmwareVersionPresenter;
import com.caltenex.band.my.presenter.impl.FirmwareCheckPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 固件dfu修复界面
 */
public class DeviceFirmwareRepairActivity extends CrpBaseActivity implements
        FirmwareUpgradeView {
    /**
     * Request code for the enable-Bluetooth intent; onActivityResult checks for it.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set on the first DFU-mode match. After that, matchDevice maps every further scan result to
     * false, so the upgrade screen is launched at most once from scanning.
     */
    private boolean isDfuMatch = false;

    @BindView(R.id.tv_firmware_version)
    TextView tvFirmwareVersion;
    private BleScanner mBleScanManager;
    /**
     * True once the firmware URL and MD5 are known, either already stored in AppSettings or
     * received in newFirmwareVersionInfo.
     */
    private boolean isCheckFirmware = false;
    /**
     * False when no firmware version is stored. matchDevice then reads the version from the DFU
     * device's name and runs the check itself.
     */
    private boolean hasFirmwareVersion = true;

    /**
     * Reports back through the FirmwareUpgradeView callbacks at the bottom of this class; it is
     * released in onDestroy.
     */
    private CheckFirmwareVersionPresenter firmwareVersionPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_repair);
        ButterKnife.bind(this);

        mBleScanManager = BleScanner.newInstance(this);
        firmwareVersionPresenter = new FirmwareCheckPresenterImpl(this, this);
        BleStatusHelper.stopBluetoothConnectService(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running scan when the screen is destroyed; the subscription in matchDevice
        // is separately bound to DESTROY.
        stopScanBluetooth();
        firmwareVersionPresenter.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen only closes through finish() on timeout, on a
        // match, when no newer version exists or when Bluetooth is refused.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan starts only if Bluetooth was enabled; if the user refuses, the screen closes,
        // as back is consumed here.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            startScanBluetooth();
        } else if (requestCode == REQUEST_ENABLE_BT) {
            finish();
        }
    }

    private void initView() {
        // This may be empty; onDeviceDfuRepair treats empty as "version unknown".
        String  deviceFirmwareVersion = AppSettings.getDeviceFirmwareVersion();
        tvFirmwareVersion.setText(deviceFirmwareVersion);
    }

    @OnClick(R.id.bt_start_repair)
    public void onDeviceDfuRepair() {
        if (!checkSupportBLE()) {
            return;
        }

        String deviceFirmwareVersion = AppSettings.getDeviceFirmwareVersion();
        if (TextUtils.isEmpty(deviceFirmwareVersion)) {
            hasFirmwareVersion = false;
        } else {
            if (!checkFirmwareInfo()) {
                checkFirmwareVersion(deviceFirmwareVersion);
            } else {
                isCheckFirmware = true;
            }
        }

        // Pressing the button again during a scan does not start a second scan, but the firmware
        // check above still runs again.
        if (!mBleScanManager.isScanning()) {
            initScanBluetooth();
        }
    }

    private void checkFirmwareVersion(String deviceFirmwareVersion) {
        firmwareVersionPresenter.checkFirmwareVersion(deviceFirmwareVersion, 0);
    }

    private void initScanBluetooth() {
        // If Bluetooth is off, the user is asked to turn it on, and onActivityResult either starts
        // the scan or closes the screen.
        if (!mBleScanManager.isBluetoothEnable()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            startScanBluetooth();
        }
    }

    private void startScanBluetooth() {
        // The progress dialog cannot be cancelled; it is dismissed only in startUpgradeActivity.
        showSearchDialog();
        mBleScanManager.startScan(new BleScanCallback() {
            // Scan failure and cancellation are ignored here; only a match or the 20000 ms timeout
            // ends the flow.
            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanning(BleScanResult scanResult) {
                matchDevice(scanResult);
            }

            @Override
            public void onScanCancel() {
            }

            @Override
            public void onScanTimeout() {
                ToastUtils.showShort(DeviceFirmwareRepairActivity.this, CrpApplication.getContext().getString(R.string.scan_dfu_invalid));
                finish();
            }
        }, 20000);
    }

    private void stopScanBluetooth() {
        if (null != mBleScanManager) {
            mBleScanManager.cancelScan();
        }
    }

    private void matchDevice(BleScanResult scanResult) {
        // The map step runs synchronously on the thread that delivered the scan result. Only the
        // subscriber is moved to the main thread, where it stops the scan and launches the next
        // screen.
        final BluetoothDevice device = scanResult.getDevice();
        Observable.just(device)
                .map(new Func1<BluetoothDevice, Boolean>() {
                    @Override
                    public Boolean call(BluetoothDevice bluetoothDevice) {
                        // Results that arrive after the first match do nothing.
                        if (isDfuMatch) {
                            return false;
                        }
                        LogUtils.d("addr: " + bluetoothDevice.getAddress());
                        String name = bluetoothDevice.getName();
                        if (BandTypes.isDfuMode(name)) {
                            // The version is parsed from the DFU device name by
                            // BandTypes.fifterDfuFirmwareVersion and checked, so isCheckFirmware
                            // becomes true later through newFirmwareVersionInfo.
                            if (!hasFirmwareVersion) {
                                String deviceFirmwareVersion = BandTypes.fifterDfuFirmwareVersion(name);
                                checkFirmwareVersion(deviceFirmwareVersion);
                            }
                            isDfuMatch = true;
                            // The address and name are handed on through AppSettings, not through
                            // the Intent extras.
                            AppSettings.setDfuMacAddr(bluetoothDevice.getAddress());
                            AppSettings.setConnectDeviceName(name);
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isDfu) {
                        // The scan is stopped before the launch attempt. If the firmware check is
                        // still pending, startUpgradeActivity does nothing now and
                        // newFirmwareVersionInfo launches the upgrade later.
                        if (isDfu) {
                            stopScanBluetooth();
                            startUpgradeActivity();
                        }
                    }
                });
    }

    private void startUpgradeActivity() {
        // Both conditions are required, so this call is harmless when it is reached first from
        // either path.
        if (isCheckFirmware && isDfuMatch) {
            hideSearchDialog();
            startActivity(new Intent(DeviceFirmwareRepairActivity.this, DeviceUpgradeActivity.class));
            finish();
        }
    }

    private void showSearchDialog() {
        DialogUtils.showCrpAlertDialog(DeviceFirmwareRepairActivity.this, CrpAlertDialog.PROCESS_TYPE,
                getString(R.string.scaning_device)).setCancelable(false);
    }

    private void hideSearchDialog() {
        DialogUtils.dismissCrpDialog();
    }

    private void showRepairError() {
        ToastUtils.showShort(this, getString(R.string.repair_fail));
    }

    private boolean checkSupportBLE() {
        if (!mBleScanManager.isSupportBLE()) {
            ToastUtils.showShort(this, getString(R.string.not_support_ble));
            return false;
        }
        return true;
    }

    private boolean checkFirmwareInfo() {
        // Both values must be non-empty for the firmware to count as known.
        String firmwareDownloadUrl = AppSettings.getFirmwareDownloadUrl();
        String firmwareFileMd5 = AppSettings.getFirmwareFileMd5();
        if (TextUtils.isEmpty(firmwareDownloadUrl) || TextUtils.isEmpty(firmwareFileMd5)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void newFirmwareVersionInfo(FirmwareVersionInfo versionInfo) {
        // The MD5 and URL are stored so that checkFirmwareInfo succeeds on a later repair attempt
        // without contacting the presenter.
        isCheckFirmware = true;
        AppSettings.setFirmwareFileMd5(versionInfo.getMd5());
        AppSettings.setFirmwareDownloadUrl(versionInfo.getUrl());
        startUpgradeActivity();
    }

    @Override
    public void currentLatestVersion() {
        // The presenter reports no newer firmware, so the repair is treated as failed and the
        // screen closes.
        showRepairError();
        finish();
    }

    @Override
    public void onDownloadSuccess(String apkPath) {

    }

    @Override
    public void onDownloadFailure() {

    }
}
