/*
 * Drives a firmware upgrade as a request-response exchange with the device. start announces the
 * file size, each UpgradeOffsetEvent names the next block to send, and the end offset 0xFFFF
 * carries the device's CRC, which is checked against the file's CRC on an I/O thread. A match
 * posts an all-zero payload under code 8199, deletes the upgrade files and reports completion; a
 * mismatch posts four 0xFF bytes and announces the size again. One shared instance and one static
 * listener are used, and release clears the instance so the next create builds a fresh one.
 */
package com.caltenex.band.my.ble.upgrade;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.UpgradeOffsetEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.LogUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FirmwareUpgrader {

    private static final long UPGRADE_TIMEOUT_MS = 5 * 1000;
    private static final int END_OFFSET = 0xFFFF;
    private static DfuProgressListener progressListener;
    private static FirmwareUpgrader instance;
    private FirmwareFile firmwareFile;
    private TransByteFormatter transByteFormatter = new TransByteFormatter();
    /**
     * Time of the last offset event, read by isWithinTransWindow. The initial -1 puts the very
     * first start call outside the window.
     */
    private long lastTransTime = -1;
    /**
     * Last percentage handed to the listener, so that only changes are reported.
     */
    private int lastProgress = -1;

    public static FirmwareUpgrader create() {
        if (instance == null) {
            instance = new FirmwareUpgrader();
        }
        return instance;
    }

    private void release() {
        closeFile();
        instance = null;
    }

    public void start() {
        ensureFileOpen();

        // If an offset arrived within the last five seconds, a transfer counts as under way and
        // the size is not sent again, so an extra start call does not restart it.
        if (firmwareFile != null && !isWithinTransWindow()) {
            sendUpgradeSize();
        } else if (firmwareFile == null) {
            notifyError(CrpApplication.getContext().getString(R.string.firmware_file_error));
        }
    }

    public static void setProgressListener(DfuProgressListener progressListener) {
        FirmwareUpgrader.progressListener = progressListener;
    }

    public static void removeProgressListener() {
        FirmwareUpgrader.progressListener = null;
    }

    private void sendUpgradeSize() {
        long upgradeFileSize = firmwareFile.getUpgradeFileSize();
        if (upgradeFileSize < 0) {
            // A negative size means length() threw, so the handle is reopened and start is run
            // again.
            reopenFile();
            start();
            return;
        }
        byte[] upgradeSize = ByteUtils.long2fourBytes(upgradeFileSize);
        BleCmdPoster.postBleCmd(
                new CodePayloadEvent(8199, upgradeSize));
    }

    private void finishUpgrade(boolean isSuccess) {
        byte[] data = new byte[4];
        if (isSuccess) {
            onUpgradeSuccess();
        } else {
            for (int i = 0; i < data.length; i++) {
                data[i] = -1;
            }
        }
        BleCmdPoster.postBleCmd(new CodePayloadEvent(8199, data));
    }

    /**
     * 继续传输升级包。
     */
    public void transUpgradeBytes(UpgradeOffsetEvent upgradeOffsetEvent) {
        int offset = upgradeOffsetEvent.getOffset();
        LogUtils.d("upgrade trans offset: " + offset);
        // Negative offsets are ignored and do not refresh the transfer time.
        if (offset < 0) {
            return;
        }
        markTransTime();

        if (offset == END_OFFSET) {
            verifyFileCrc(upgradeOffsetEvent.getUpgradeFileCrc());
        } else {
            sendTransBytes(offset);
            reportProgress(offset);
        }
    }

    private void verifyFileCrc(final int fileCrc) {
        if (firmwareFile == null) {
            notifyError(CrpApplication.getContext().getString(R.string.firmware_dfu_fail));
            return;
        }

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                ensureFileOpen();
                int calcFileCrc = firmwareFile.getUpgradeFileCRC();
                LogUtils.d("upgradeFileCrc: " + fileCrc);
                LogUtils.d("calcFileCrc: " + calcFileCrc);
                // Emits true only when the device CRC equals the recomputed one; a read failure
                // yields -1 here, so the result is false.
                subscriber.onNext(fileCrc == calcFileCrc);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // On success, finishUpgrade releases the instance and closes the file, so
                        // the early return keeps sendUpgradeSize from reading a null firmwareFile.
                        finishUpgrade(isSuccess);
                        if (isSuccess) {
                            return;
                        }
                        sendUpgradeSize();
                    }
                });
    }

    /**
     * 传输升级包数据。
     *
     * @param num 数据块下标
     */
    private void sendTransBytes(int num) {
        if (firmwareFile == null) {
            ensureFileOpen();
            return;
        }

        byte[] transBytes = firmwareFile.getTransBytes(num);
        // Null means the offset lies past the end of the file or the read failed. In that case the
        // file is reopened and the size is announced again.
        if (transBytes == null) {
            reopenFile();
            sendUpgradeSize();
            return;
        }
        byte[] upgradeBytes = transByteFormatter.formatTransByte(transBytes);
        BleCmdPoster.postBleCmd(new CodePayloadEvent(BleConstant.TRANS_UPGRADE, upgradeBytes));
    }

    private void reportProgress(int offset) {
        if (progressListener == null || firmwareFile == null) {
            return;
        }

        int upgradePackageCount = firmwareFile.getUpgradePackageCount();
        // Offsets are block indices, so offset 50 with 200 packages gives 50 * 100 / 200 = 25
        // percent.
        int progress = offset * 100 / upgradePackageCount;
        if (progress != lastProgress) {
            lastProgress = progress;
            progressListener.onProgressChanged(progress);
        }
    }

    private void onUpgradeSuccess() {
        deleteFirmwareFile();
        if (progressListener != null) {
            progressListener.onCompleted();
        }
        release();
    }

    private void notifyError(String error) {
        if (progressListener != null) {
            // The instance is released only when a listener is registered.
            progressListener.onError(error);
            release();
        }
    }

    private void ensureFileOpen() {
        if (firmwareFile == null) {
            firmwareFile = FirmwareFile.create(AppSettings.getFirmwareUpgradePath());
        }
    }

    private void closeFile() {
        if (firmwareFile != null) {
            firmwareFile.close();
            firmwareFile = null;
        }
    }

    private void reopenFile() {
        closeFile();
        ensureFileOpen();
    }

    private void deleteFirmwareFile() {
        if (firmwareFile != null) {
            firmwareFile.deleteUpgradeFile();
        }
    }

    private void markTransTime() {
        lastTransTime = System.currentTimeMillis();
    }

    private boolean isWithinTransWindow() {
        // True while fewer than 5000 ms have passed since the last offset; 3000 ms after it gives
        // 5000 - 3000 = 2000 > 0.
        return (UPGRADE_TIMEOUT_MS - (System.currentTimeMillis() - lastTransTime)) > 0;
    }
}
