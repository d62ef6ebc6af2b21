/*
 * Receives each scan result and how a scan ended: by timeout, by cancel, or by failure with an
 * error code.
 */
package com.caltenex.band.my.ble.scan;

import com.caltenex.band.my.ble.device.BleScanResult;

public interface BleScanCallback {
    void onScanning(BleScanResult result);

    void onScanTimeout();

    void onScanCancel();

    void onScanFailed(int errorCode);
}
