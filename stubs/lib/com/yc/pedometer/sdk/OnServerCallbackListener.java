/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): a listener the app registers,
 * under the name the app uses.
 */
package com.yc.pedometer.sdk;

/**
 * Told when the firmware update server answered update.a_2.accessServerersionStatus; the status is that of getBLEVersionStatus (1 a newer version exists, 0 none, -1 unknown).
 */
public interface OnServerCallbackListener {

    void OnServerCallback(int status);
}
