/*
 * Callback contract for firmware checks: a newer version, already latest, and download success
 * with a file path or failure. It also holds a version key and a pid string.
 */
package com.caltenex.band.my.ui.view;

import com.caltenex.band.my.model.bean.FirmwareVersionInfo;

public interface FirmwareUpgradeView {

    String NEW_FRIMWARE_VERSION = "new_frimware_version";
    String pid = "3116";

    void newFirmwareVersionInfo(FirmwareVersionInfo firmwareVersionInfo);

    void currentLatestVersion();

    void onDownloadSuccess(String firmwarFilePath);

    void onDownloadFailure();
}
