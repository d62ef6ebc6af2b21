/*
 * Scans for BLE wristbands and binds the one the user picks by saving its name and MAC address,
 * then either returns RESULT_OK or opens HomeActivity. onResume checks BLE support and whether
 * Bluetooth is on. If Bluetooth is off it asks the user to enable it; otherwise it clears the
 * list, starts a 20-second scan and feeds already-bonded devices through the same filter as scan
 * hits. Each hit goes through addBleDevice, which classifies it and then, on the main thread, adds
 * it, ignores it, stops the scan or shows a firmware-repair prompt. When the scan times out,
 * matchDevice binds automatically if exactly one device is listed, or shows the no-device view if
 * the list is empty.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.caltenex.band.my.ui.adapter.ScanDeviceAdapter;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 搜索设备
 * <p/>
 */
public class ScanBandActivity extends CrpBaseActivity {

    /**
     * Intent extra key read in onCreate. When its value equals SKIP_TYPE, the title bar shows a
     * skip button instead of a back arrow, and leaving the screen also opens HomeActivity.
     */
    public static final String FINISH_TYPE = "finish_type";

    public static final int SKIP_TYPE = 1;

    /**
     * Request code for the enable-Bluetooth prompt. onActivityResult matches it to close the
     * screen when the user declines.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @BindView(R.id.tb_bind_band_title)
    TitleBar tbBindBandTitle;
    @BindView(R.id.rv_scan_devices)
    RecyclerView rvScanDevices;
    @BindView(R.id.tv_scan_help)
    TextView tvScanHelp;
    @BindView(R.id.tv_scaning_device)
    TextView tvScaningDevice;
    @BindView(R.id.scan_no_device)
    RelativeLayout scanNoDevice;
    @BindView(R.id.scan_device_area)
    LinearLayout scanDeviceArea;

    private ScanDeviceAdapter mAdapter;
    /**
     * The same list instance is handed to mAdapter, so every change to it must be followed by
     * notifyDataSetChanged for the UI to match.
     */
    private List<BleScanResult> mBluetoothDevices = new ArrayList<>();
    /**
     * Holds the activity only through a WeakReference, so the scanner's reference to the callback
     * does not by itself keep the activity alive.
     */
    private WeakScanCallback mScanCallback = new WeakScanCallback(this);
    private BleScanner mBleScanManager;

    /**
     * Set the first time the DFU dialog opens; stays true for the activity's life so later DFU
     * hits do not stack dialogs.
     */
    private boolean isShowScanDfu = false;
    /**
     * Becomes true after cancelScan and false when a new scan starts. onDestroy reads it to avoid
     * cancelling a scan that was already stopped.
     */
    private boolean isCancelScan = false;

    private int mFinishType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_band);
        ButterKnife.bind(this);

        // Defaults to -1 when the extra is absent, which selects the normal back-button mode.
        mFinishType = getIntent().getIntExtra(FINISH_TYPE, -1);
        mBleScanManager = BleScanner.newInstance(this);
        initTitleBar();
        initDeviceList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the enable-Bluetooth prompt. It bails
        // out if BLE is unsupported (showing a toast each time) or a scan is already running, so a
        // scan in progress is not restarted.
        if (!checkSupportBLE()
                || mBleScanManager.isScanning()) {
            return;
        }
        initScanBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isCancelScan) {
            stopScanBluetooth();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining to enable Bluetooth leaves nothing to scan, so the screen closes; any other
        // result goes to the base class.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void back() {
        // In skip mode, HomeActivity is started before this screen finishes; otherwise the screen
        // just finishes.
        if (mFinishType == SKIP_TYPE) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    private void initTitleBar() {
        tbBindBandTitle.setTitleContent(getString(R.string.bonund_device_title));
        if (mFinishType == SKIP_TYPE) {
            tbBindBandTitle.setRightAreaContext(0, getString(R.string.skip));
            tbBindBandTitle.setOnRightClickListener(new TitleBar.OnRightClickListener() {
                @Override
                public void onRightClick(int viewId) {
                    back();
                }
            });
        } else {
            tbBindBandTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
            tbBindBandTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(int viewId) {
                    back();
                }
            });
        }
    }

    private void initDeviceList() {
        mAdapter = new ScanDeviceAdapter(this, mBluetoothDevices);
        rvScanDevices.setHasFixedSize(true);
        rvScanDevices.setLayoutManager(new LinearLayoutManager(this));
        rvScanDevices.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new ScanDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                // position indexes mBluetoothDevices directly, which works because it is the very
                // list the adapter displays.
                bondBluetoothDevice(mBluetoothDevices.get(position).getDevice());
            }
        });
    }

    /**
     * 初始化蓝牙并启动蓝牙扫描
     */
    private void initScanBluetooth() {
        // When Bluetooth is off, nothing starts here; after the prompt returns, onResume calls
        // this method again and scanning begins then.
        if (!mBleScanManager.isBluetoothEnable()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            startScanBluetooth();
            // Bonded devices are added after startScanBluetooth has cleared the list, so the clear
            // does not wipe them.
            addBoundDevice();
        }
    }

    private void startScanBluetooth() {
        mBluetoothDevices.clear();
        mAdapter.notifyDataSetChanged();
        isCancelScan = false;
        // Timeout of 20 * 1000L = 20000 ms; when it expires, onScanTimeout calls matchDevice.
        mBleScanManager.startScan(mScanCallback, 20 * 1000L);
    }

    private void stopScanBluetooth() {
        if (mBleScanManager != null) {
            mBleScanManager.cancelScan();
            isCancelScan = true;
        }
    }

    /**
     * Static nested class so it holds no implicit reference to the outer activity; every call
     * reaches the activity through activityRef.
     */
    private static class WeakScanCallback implements BleScanCallback {

        private WeakReference<Activity> activityRef;

        public WeakScanCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScanning(BleScanResult bleScanResult) {
            ((ScanBandActivity) activityRef.get()).addBleDevice(bleScanResult);
        }

        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onScanCancel() {

        }

        @Override
        public void onScanTimeout() {
            ((ScanBandActivity) activityRef.get()).matchDevice();
        }

    }

    /**
     * 添加蓝牙设备
     *
     * @param scanResult
     */
    private void addBleDevice(final BleScanResult scanResult) {
        // Classifies the result in map, then acts on it in the main-thread subscriber. The
        // subscription ends at DESTROY, so results that arrive after the activity is destroyed are
        // dropped. Flags: 1 is DFU mode, 2 is ignore, 3 is list full, 4 is add. Example: the list
        // holds 3 devices and a new address with an accepted name arrives; it passes the limit
        // check and the duplicate loop, so it gets 4 and is added.
        Observable.just(scanResult)
                .map(new Func1<BleScanResult, Integer>() {
                    @Override
                    public Integer call(BleScanResult scanResult) {
                        LogUtils.d("device macAddr: " + scanResult.getDevice().getAddress());
                        // Starts at 2 so any case not set otherwise falls to the subscriber's
                        // default branch and is only logged.
                        int checkFlag = 2;
                        String name = scanResult.getDevice().getName();

                        //DFU模式的手环
                        if (BandTypes.isDfuMode(name)) {
                            checkFlag = 1;
                        } else if (!BandTypes.checkScanDevice(name)) {
                            checkFlag = 2;
                        } else if (mBluetoothDevices.size() >= 10) {
                            //设备最大值为10
                            checkFlag = 3;
                        } else if (mBluetoothDevices.size() <= 0) {
                            // With an empty list there is nothing to compare against, so the
                            // duplicate scan is skipped.
                            checkFlag = 4;
                        } else {
                            boolean isListed = false;
                            for (BleScanResult tmpResult : mBluetoothDevices) {
                                if (tmpResult.getDevice().getAddress().equals(scanResult.getDevice().getAddress())) {
                                    isListed = true;
                                }
                            }
                            // Duplicates are detected by MAC address, so the same band seen again
                            // during a scan, or found both bonded and scanned, is listed once.
                            checkFlag = isListed ? 2 : 4;
                        }
                        return checkFlag;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer checkFlag) {
                        switch (checkFlag) {
                            case 1:
                                stopScanBluetooth();
                                showScanDfuBand();
                                break;
                            case 4:
                                mBluetoothDevices.add(scanResult);
                                // After insertion the list is reordered by BleScanResult's natural
                                // ordering, so adapter positions can shift.
                                Collections.sort(mBluetoothDevices);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                // The check happens before adding, so the list stops at 10 entries
                                // and the scan ends when an 11th valid device appears.
                                stopScanBluetooth();
                                break;
                            default:
                                LogUtils.d("sacn device is Invalid.");
                                break;
                        }
                    }
                });
    }

    private void addBoundDevice() {
        //绑定已经配对的bonded band
        BluetoothAdapter bluetoothAdapter = mBleScanManager.getBluetoothAdapter();
        // Bonded devices do not come from a scan, so each is wrapped in a BleScanResult with fixed
        // values. It then passes through the same filter, including the DFU check and the
        // 10-device limit.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            addBleDevice(new BleScanResult(bluetoothDevice, -70, null));
        }
    }

    /**
     * 匹配设备
     */
    private void matchDevice() {
        // The timeout callback can arrive after finish() has been called, for example after a
        // bind; this return avoids touching a closing screen.
        if (isFinishing()) {
            return;
        }
        // With two or more devices nothing happens here; the user must pick one from the list.
        if (mBluetoothDevices != null && mBluetoothDevices.size() > 0) {
            if (mBluetoothDevices.size() == 1) {
                //只有一个设备的时候直接绑定
                bondBluetoothDevice(mBluetoothDevices.get(0).getDevice());
            }
        } else {
            // Swaps the scanning views for the no-device view; againScanDevice reverses these
            // three visibilities before scanning again.
            tvScaningDevice.setVisibility(View.GONE);
            scanDeviceArea.setVisibility(View.GONE);
            scanNoDevice.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_scan_help)
    public void seeHelp() {
        Intent intent = new Intent(ScanBandActivity.this, LookHelpActivity.class);
        startActivity(intent);
    }


    @OnClick(R.id.tv_scan_again)
    public void againScanDevice() {
        //点击重新搜索
        tvScaningDevice.setVisibility(View.VISIBLE);
        scanDeviceArea.setVisibility(View.VISIBLE);
        scanNoDevice.setVisibility(View.GONE);
        initScanBluetooth();
    }

    /**
     * 绑定设备
     *
     * @param device
     */
    private void bondBluetoothDevice(BluetoothDevice device) {
        // The scan is stopped first so no further hits reach the list while binding.
        stopScanBluetooth();

        final String name = device.getName();
        // A device with an empty name is not saved and the screen stays open, even though the scan
        // has already been stopped.
        if (!TextUtils.isEmpty(name)) {
            BandTypes.saveBoundDeviceScanName(name);
            AppSettings.setBoundMacAddr(device.getAddress());
            AppSettings.setPushUserInfo(true);
            // When CrpApplication reports an existing activity, RESULT_OK is returned to the
            // caller; otherwise HomeActivity is started.
            if(CrpApplication.getInstance().hasActivity()) {
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(ScanBandActivity.this, HomeActivity.class));
            }
            finish();
        }
    }

    /**
     * 检测是否支持蓝牙4.0
     */
    private boolean checkSupportBLE() {
        if (!mBleScanManager.isSupportBLE()) {
            ToastUtils.showShort(this, getString(R.string.not_support_ble));
            return false;
        } else {
            return true;
        }
    }

    private void showScanDfuBand() {
        if (!isShowScanDfu) {
            //防止多次弹起升级界面
            isShowScanDfu = true;
            CrpAlertDialog crpAlertDialog = new CrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE);
            crpAlertDialog.show();
            crpAlertDialog.setTitleText(getString(R.string.scan_upgrade_band));
            crpAlertDialog.setConfirmClickListener(new CrpAlertDialog.OnCrpClickListener() {
                @Override
                public void onClick(CrpAlertDialog crpAlertDialog) {
                    // Confirming leaves this screen for the firmware-repair screen; the scan was
                    // already stopped in the DFU branch.
                    startActivity(new Intent(ScanBandActivity.this, DeviceFirmwareRepairActivity.class));
                    finish();
                }
            });
        }
    }
}
