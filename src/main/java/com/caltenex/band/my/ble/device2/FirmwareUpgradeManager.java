/*
 * Wraps the SDK update manager held in updateManager as a lazily created singleton for firmware
 * checks and upgrades. setFirmwareCheckListener hands the update manager a Handler and the
 * caller's server listener. Messages the Handler receives are turned into calls on the
 * DfuProgressListener stored by startUpgrade. Broadcast receivers are registered and removed
 * through the pair of methods here, and the version check uses the local version kept in
 * AppPreferences.
 */
package com.caltenex.band.my.ble.device2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.upgrade.DfuProgressListener;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.update.a_2;

import java.lang.ref.WeakReference;

/**
 * App固件升级。
 *
 */

public class FirmwareUpgradeManager {
    private static FirmwareUpgradeManager instance;
    private a_2 updateManager;
    /**
     * Created with the instance but given to updateManager only in setFirmwareCheckListener, so it
     * receives messages only after that call.
     */
    private UpgradeHandler handler = new UpgradeHandler(this);
    private DfuProgressListener dfuListener;

    private FirmwareUpgradeManager(Context context) {
        updateManager = a_2.getInstance(context);
    }

    /**
     * The Context is used only on first creation; later calls ignore it.
     */
    public static FirmwareUpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirmwareUpgradeManager(context);
        }

        return instance;
    }

    public void registerUpgradeBroadcastReceiver() {
        if (updateManager != null) {
            updateManager.registerBroadcastReceiver();
        }
    }

    public void unregisterUogradeBroadcastReceiver() {
        if (updateManager != null) {
            updateManager.unRegisterBroadcastReceiver();
        }
    }

    public void setFirmwareCheckListener(OnServerCallbackListener firmwareServerCallbackListener) {
        if (updateManager != null) {
            updateManager.setHandler(handler);
            updateManager.setOnServerCallbackListener(firmwareServerCallbackListener);
        }
    }

    public boolean hasNewFirmwareVersion() {
        if (updateManager != null) {

            String preVersion = AppPreferences.getInstance().getLocalVersion();
            int status = updateManager.getBLEVersionStatus(preVersion);

            // Only status 1 counts as a new version; any other value, or a null updateManager,
            // gives false.
            if (status == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取最新固件版本号。
     *
     * @return 固件版本号。
     */
    public String getNewFirmwareVersion() {
        return updateManager.getServerBtImgVersion();
    }

    public int accessServerersionStatus(String preVersion) {
        return updateManager.accessServerersionStatus(preVersion);
    }

    public void clearUpgradeSetting() {
        updateManager.clearUpdateSetting();
    }

    public void startUpgrade(DfuProgressListener dfuProgressListener) {
        // Stored before the upgrade starts, so the handler can report from the first message; a
        // later call replaces it.
        dfuListener = dfuProgressListener;
        updateManager.startUpdateBLE();
    }

    private static class UpgradeHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the manager strongly reachable.
         */
        private WeakReference<FirmwareUpgradeManager> outerRef;

        public UpgradeHandler(FirmwareUpgradeManager manager) {
            outerRef = new WeakReference<FirmwareUpgradeManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FirmwareUpgradeManager firmwareUpgradeManager = outerRef.get();
            // Messages that arrive before startUpgrade sets a listener are dropped.
            if (firmwareUpgradeManager.dfuListener == null) {
                return;
            }

            switch (msg.what) {
                // Code 101 falls through and is reported the same way as 200, with the
                // download-failure text.
                case 101:
                case 200: // 下载失败
                    firmwareUpgradeManager.dfuListener.onError(CrpApplication.getContext().getString(R.string.upgrade_download_failure));
                    break;
                case 102: // 升级结束，obj 为是否成功
                    // Unboxes obj as Boolean; true calls onCompleted, false reports an error with
                    // the DFU failure text.
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        firmwareUpgradeManager.dfuListener.onCompleted();
                    } else {
                        firmwareUpgradeManager.dfuListener.onError(CrpApplication.getContext().getString(R.string.firmware_dfu_fail));
                    }
                    break;
                case 103: // 升级进度
                    // The progress value is read from arg1.
                    firmwareUpgradeManager.dfuListener.onProgressChanged(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
