/*
 * Runs the band firmware upgrade screen. It first makes sure a firmware file whose stored MD5
 * matches is on disk, asking the presenter to download one when it is not. It then picks a
 * transfer path: FirmwareUpgradeManager for YcXy bands, FirmwareUpgrader for the new upgrade type,
 * or the Nordic DfuService, which starts after a BLE command and the EventBus events that supply
 * the DFU address and connection. Progress and results from the listener objects and from
 * connection events all lead into setDfuPercent, onUpgradeComplete or onUpgradeFailure, and the
 * shared mDfuSuccess flag lets a later disconnect tell success from failure. On success the saved
 * version is updated, the local firmware directory is deleted and the stored path and DFU address
 * are cleared.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.upgrade.DfuProgressListener;
import com.caltenex.band.my.ble.upgrade.FirmwareUpgrader;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.device2.FirmwareUpgradeManager;
import com.caltenex.band.my.dfu.DfuService;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DeviceDfuSuccessEvent;
import com.caltenex.band.my.event.DfuConnectedEvent;
import com.caltenex.band.my.event.DfuSendEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.CheckFirmwareVersionPresenter;
import com.caltenex.band.my.presenter.impl.FirmwareCheckPresenterImpl;
import com.caltenex.band.my.ui.anim.CalibrationAnimation;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.FileHashUtils;
import com.caltenex.band.my.utils.FileUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.MacAddressUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.lang.ref.WeakReference;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceUpgradeActivity extends CrpBaseActivity implements FirmwareUpgradeView {

    @BindView(R.id.iv_firmware_upgrade)
    ImageView mIvUpdateImage;

    @BindView(R.id.btn_activity_device_update_finish)
    Button mBtnUpdateFinish;

    @BindView(R.id.sb_activity_device_update)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_firmware_upgrade_state)
    TextView tvFirmwareUpgradeState;
    @BindView(R.id.tb_device_upgrade)
    TitleBar tbDeviceUpgrade;
    /**
     * Controller for the Nordic transfer started by firmwareUpgrade; it stays null on the other
     * paths and is used only to abort the transfer in onDestroy.
     */
    private DfuServiceController mDfuServiceController;

    private CalibrationAnimation mUpgradeAnimation;
    private CheckFirmwareVersionPresenter mFirmwareVersionPresenter;

    /**
     * Receives progress from FirmwareUpgrader (attached in onResume) and from
     * FirmwareUpgradeManager (passed in initUpgrade); it holds the activity only through a weak
     * reference.
     */
    private DfuProgressListener mCrpDfuProgressListener = new CrpProgressListener(this);
    private NordicDfuListener mDfuProgressListener = new NordicDfuListener(this);

    /**
     * Becomes true once progress reaches 100 or onUpgradeComplete runs; the connection-state
     * handler reads it to choose between the success and failure screens.
     */
    private boolean mDfuSuccess = false;
    /**
     * Set when a Nordic DFU error has started the transfer once more; the next error fails.
     */
    private boolean mDfuRetried = false;
    /**
     * Target version from the intent. It is saved as the device firmware version on success, and
     * when it is empty the Nordic transfer starts at once without the BLE command.
     */
    private String newFirmwareVersion;
    private FirmwareUpgradeManager mYcFirmwareUpgradeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不允许屏幕休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_device_update);
        ButterKnife.bind(this);
        // Registration comes before initUpgrade, so the DFU events posted once the upgrade starts
        // reach the subscribers below.
        EventBus.getDefault().register(this);
        mFirmwareVersionPresenter = new FirmwareCheckPresenterImpl(this, this);
        initTitle();
        initAnimation();
        initUpgrade();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are attached only while the activity is resumed, so progress reported
        // while paused does not reach this screen.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        FirmwareUpgrader.setProgressListener(mCrpDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        FirmwareUpgrader.removeProgressListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mDfuServiceController != null) {
            // Stops an ongoing Nordic transfer if the screen is destroyed mid-upgrade.
            mDfuServiceController.abort();
        }
        mFirmwareVersionPresenter.onDestroy();
        mCrpDfuProgressListener = null;
    }

    /**
     * 拦截实体按键操作
     *
     * @param keyCode 按键码值
     * @param event   按键事件
     * @return 返回键：点击无效 / 其他按键不拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onBleDeviceDfuSendEvent(DfuSendEvent dfuSendEvent) {
        // Runs on the posting thread because no thread mode is given. Only the Nordic path needs a
        // DFU address: the bound band's address is reformatted and stored for firmwareUpgrade to
        // read.
        if (!BandTypes.isNewUpgradeType()) {
            String formatDfuMacAddr = MacAddressUtils.formatDfuMacAddr(AppSettings.getBoundMacAddr());
            AppSettings.setDfuMacAddr(formatDfuMacAddr);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDfuConnectedEvent(DfuConnectedEvent event) {
        // On the Nordic path the transfer starts only when this connection event arrives, using
        // the address stored by onBleDeviceDfuSendEvent.
        if (!BandTypes.isNewUpgradeType()) {
            firmwareUpgrade();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectedEvent(BleConnectStateEvent event) {
        // On the Nordic path, connection state 1004 ends the upgrade: the success screen if
        // progress reached 100 or completion already ran, the failure dialog otherwise.
        if (event.state == 1004 && !BandTypes.isNewUpgradeType()) {
            if (!mDfuSuccess) {
                onUpgradeFailure();
            } else {
                onUpgradeComplete();
            }
        }
    }

    private void initTitle() {
        tbDeviceUpgrade.setTitleContent(getString(R.string.device_firmware_update));
    }

    /**
     * 初始化升级动画
     */
    private void initAnimation() {
        mUpgradeAnimation = new CalibrationAnimation(mIvUpdateImage);
        mUpgradeAnimation.play();
    }

    /**
     * 固件升级
     */
    private void initUpgrade() {
        // YcXy bands skip the MD5 and download steps; the manager drives the transfer and reports
        // through the CRP listener.
        if (BandTypes.isYcXyBand()){
            mYcFirmwareUpgradeManager = FirmwareUpgradeManager.getInstance(this);
            mYcFirmwareUpgradeManager.startUpgrade(mCrpDfuProgressListener);
        }else {
            startUpgrade();
        }
    }

    private void startUpgrade() {
        // Reached from onCreate and again from onDownloadSuccess, so a freshly downloaded file is
        // MD5-checked before use, and a mismatch leads to another download.
        if (!chechFirmwareUpgrade()) {
            downloadFirmware();
        } else {
            tvFirmwareUpgradeState.setText(R.string.firmware_upgradeing);
            newFirmwareVersion = getIntent().getStringExtra("new_frimware_version");
            // With an empty version extra the Nordic transfer starts right away with the stored
            // DFU address, whatever the band type.
            if (TextUtils.isEmpty(newFirmwareVersion)) {
                firmwareUpgrade();
            } else {
                if (BandTypes.isNewUpgradeType()) {
                    startCrpFirmwareUpgrade();
                } else {
                    // On the Nordic path with a version, command 8199 is sent to the band, and the
                    // transfer continues in the DfuSendEvent and DfuConnectedEvent handlers.
                    BleCmdPoster.postBleCmd(new CodePayloadEvent(8199, null));
                }
            }
        }
    }

    private boolean chechFirmwareUpgrade() {
        String firmwareUpgradePath = AppSettings.getFirmwareUpgradePath();
        String firmwareFileMd5 = AppSettings.getFirmwareFileMd5();
        // True only when both values are stored and the file's hash matches. For example, an empty
        // stored MD5 returns false without hashing, so startUpgrade goes to downloadFirmware,
        // which then shows the error toast and closes.
        return !TextUtils.isEmpty(firmwareUpgradePath) && !TextUtils.isEmpty(firmwareFileMd5) && new FileHashUtils().checkFileMd5(firmwareFileMd5, firmwareUpgradePath);
    }

    private void firmwareUpgrade() {
        // Every input comes from AppSettings, so the DFU address and the firmware path must
        // already be stored before this runs.
        final String address = AppSettings.getDfuMacAddr();
        String deviceName = AppSettings.getConnectDeviceName();
        String firmwarePath = AppSettings.getFirmwareUpgradePath();

        DfuServiceInitiator initiator = new DfuServiceInitiator(address)
                .setDeviceName(deviceName)
                .setKeepBond(true);

        // The zip is given by file path only, so the Uri argument is null.
        initiator.setZip(null, firmwarePath);
        initiator.setDisableNotification(true);

        // The controller is kept so onDestroy can abort; a retry from NordicDfuListener replaces
        // it with the new transfer's controller.
        mDfuServiceController = initiator.start(getApplicationContext(), DfuService.class);
    }

    private void startCrpFirmwareUpgrade() {
        // Progress and the result come back through the listener set in onResume.
        FirmwareUpgrader.create().start();
    }

    private void downloadFirmware() {
        String firmwareDownloadUrl = AppSettings.getFirmwareDownloadUrl();
        String firmwareFileMd5 = AppSettings.getFirmwareFileMd5();
        // Without both a URL and an MD5 there is nothing to download or verify, so the screen
        // closes.
        if (TextUtils.isEmpty(firmwareDownloadUrl) || TextUtils.isEmpty(firmwareFileMd5)) {
            ToastUtils.showShort(this, getString(R.string.firmware_info_error));
            finish();
        } else {
            tvFirmwareUpgradeState.setText(R.string.firmware_downloading);
            mFirmwareVersionPresenter.downloadFirmware(firmwareDownloadUrl, firmwareFileMd5);
        }
    }

    /**
     * 设置升级进度
     *
     * @param percent 进度
     */
    private void setDfuPercent(final int percent) {
        LogUtils.i("upgrade --->" + percent);
        mProgressBar.setProgress(percent);
        // Reaching 100 already marks success for the later connection-state check, even before any
        // completion callback arrives.
        if (percent >= 100) {
            mDfuSuccess = true;
        }
    }

    /**
     * 升级失败
     */
    private void onUpgradeFailure() {
        // Confirming the dialog ends the screen; no retry is offered from here.
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE, getString(R.string.firmware_dfu_fail))
                .setConfirmClickListener(new CrpAlertDialog.OnCrpClickListener() {
                    @Override
                    public void onClick(CrpAlertDialog alertDialog) {
                        DialogUtils.dismissCrpDialog();
                        finish();
                    }
                });
    }

    /**
     * 升级成功
     */
    private void onUpgradeComplete() {
        // Set before the deferred block, so a connection event arriving in the meantime is treated
        // as success.
        mDfuSuccess = true;
        // Completion can be reported from a listener callback; observing on the main thread moves
        // the view updates there, and the binding drops the work if the activity is destroyed
        // first.
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The animation state works as a run-once guard, because completion can be
                        // reported by a listener and also by the connection event. Only the first
                        // report does the cleanup, and deleteUpgradeFile must run before the
                        // stored path is cleared, since it reads that path.
                        if (!mUpgradeAnimation.isComplete()) {
                            //停止动画
                            mUpgradeAnimation.complete();

                            //完成按钮可用
                            mBtnUpdateFinish.setVisibility(View.VISIBLE);
                            tvFirmwareUpgradeState.setText(CrpApplication.getContext().getString(R.string.firmware_dfu_success));

                            //保存新版本
                            if (!TextUtils.isEmpty(newFirmwareVersion)) {
                                AppSettings.setDeviceFirmwareVersion(newFirmwareVersion);
                            }

                            //删除本地固件文件
                            deleteUpgradeFile();
                            //清除保存的固件路径与 DFU 地址
                            AppSettings.setFirmwareUpgradePath("");
                            AppSettings.setDfuMacAddr("");

                            // Other subscribers learn of the finished upgrade only after the
                            // stored values have been reset.
                            EventBus.getDefault().post(new DeviceDfuSuccessEvent());
                        }
                    }
                });
    }

    @OnClick(R.id.btn_activity_device_update_finish)
    public void updateFinish() {
        // YcXy bands just close the screen; other bands show a hint first, then open HomeActivity
        // and close.
        if (BandTypes.isYcXyBand()){
            finish();
        }else {
            DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.NORMAL_TYPE, getString(R.string.firmware_dfu_success_hint))
                    .setConfirmClickListener(new CrpAlertDialog.OnCrpClickListener() {
                        @Override
                        public void onClick(CrpAlertDialog alertDialog) {
                            DialogUtils.dismissCrpDialog();
                            startActivity(new Intent(DeviceUpgradeActivity.this, HomeActivity.class));
                            finish();
                        }
                    });
        }
    }

    @Override
    public void newFirmwareVersionInfo(FirmwareVersionInfo versionInfo) {

    }

    @Override
    public void currentLatestVersion() {
    }

    @Override
    public void onDownloadSuccess(String firmwarePath) {
        // Stores the path and re-enters startUpgrade, which checks the new file's MD5 before any
        // transfer.
        AppSettings.setFirmwareUpgradePath(firmwarePath);
        startUpgrade();
    }

    @Override
    public void onDownloadFailure() {
        ToastUtils.showShort(this, getString(R.string.firmware_info_error));
        finish();
    }

    /**
     * 删除固件升级文件
     */
    private void deleteUpgradeFile() {
        // The whole parent directory is passed to FileUtils.deleteAllFiles, not just the file. For
        // example, for a stored path fw/a.zip, the fw directory is what gets cleared.
        String path = AppSettings.getFirmwareUpgradePath();
        File file = new File(path);
        if (file != null && file.exists()) {
            FileUtils.deleteAllFiles(file.getParentFile());
        }
    }

    /**
     * Forwards FirmwareUpgrader and FirmwareUpgradeManager callbacks to the activity; the weak
     * reference does not keep the activity from being collected.
     */
    private static class CrpProgressListener implements DfuProgressListener {

        private WeakReference<Activity> activityRef;

        public CrpProgressListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgressChanged(int percent) {
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            activity.setDfuPercent(percent);
        }

        @Override
        public void onCompleted() {
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            activity.onUpgradeComplete();
        }

        @Override
        public void onError(String msg) {
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            activity.onUpgradeFailure();
        }
    }

    /**
     * Receives Nordic DfuService events through DfuServiceListenerHelper; completion, progress and
     * errors reach the activity, while connecting and starting are only logged.
     */
    private static class NordicDfuListener extends DfuProgressListenerAdapter {
        private WeakReference<Activity> activityRef;

        public NordicDfuListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils.i("dfu 正在连接" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils.i("dfu 开始升级" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            LogUtils.i(" dfu 升级成功");
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            activity.onUpgradeComplete();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent,
                                      float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            activity.setDfuPercent(percent);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            DeviceUpgradeActivity activity = (DeviceUpgradeActivity) activityRef.get();
            LogUtils.e(error + "--->" + message);
            // Errors are handled for either upgrade type. Error 4102, or an error after the one
            // retry, shows the failure dialog. Any other error starts firmwareUpgrade again with
            // the same stored address and file.
            if (error == DfuBaseService.ERROR_SERVICE_NOT_FOUND || activity.mDfuRetried) {
                activity.onUpgradeFailure();
            } else {
                // 重试升级
                activity.mDfuRetried = true;
                // Starts a new transfer and replaces mDfuServiceController with its controller.
                activity.firmwareUpgrade();
            }
        }
    }

}
