package com.caltenex.band.my.ble.upgrade;

/**
 * Callbacks from FirmwareUpgrader. Progress is a whole percentage derived from the block offset.
 */
public interface DfuProgressListener {
    /**
     * 回调升级进度。
     *
     * @param progress 升级进度
     */
    void onProgressChanged(int progress);

    /**
     * 回调升级完成。
     */
    void onCompleted();

    /**
     * 回调错误。
     *
     * @param error 错误
     */
    void onError(String error);
}
