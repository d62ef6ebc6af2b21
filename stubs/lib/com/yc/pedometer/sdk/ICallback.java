/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): the callback the app hands to
 * BluetoothLeService.setICallback. The app's side is YcDataSyncManager.
 */
package com.yc.pedometer.sdk;

public interface ICallback {

    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;
    int STATE_DISCONNECTED = 3;
    /**
     * The band's step records are in the SDK's database (the step listener was told first).
     */
    int STEP_SYNC_FINISH = 4;
    /**
     * The band's sleep records are in the SDK's database (the sleep listener was told first).
     */
    int SLEEP_SYNC_FINISH = 5;

    /**
     * A link state or a finished sync (the constants above).
     */
    void OnResult(boolean result, int status);

    /**
     * The band carried out a command written with BluetoothLeService.writeCommand. Battery (5)
     * and version (18) queries are answered by the broadcasts b.d.ab and b.d.ac instead.
     */
    void OnCommandResult(int cmd, boolean result);
}
