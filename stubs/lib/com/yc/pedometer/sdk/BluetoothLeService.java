/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): its band link, under the name the
 * app uses. It holds the app's ICallback, writes commands to the band and tells the callback what
 * the band answers. The band is played by YcBandSimulator.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;

import com.yc.pedometer.b.d;

import java.util.List;

public class BluetoothLeService {

    private final a_2 operator;
    ICallback callback;
    private boolean connected;

    BluetoothLeService(a_2 operator) {
        this.operator = operator;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * The GATT services of the linked band, or null while no band is linked.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return connected ? YcBandSimulator.getGattServices() : null;
    }

    /**
     * Writes one command to the linked band: its number, payload bytes and text (either may be
     * null). For an SMS (7) the sender number the app stored in the SDK's preferences
     * ("sms_received_number") goes with it. Returns false, writing nothing, while no band is
     * linked. The band answers through ICallback.OnCommandResult, or for a battery (5) or version
     * (18) query through the broadcasts b.d.ab and b.d.ac.
     */
    public boolean writeCommand(int cmd, byte[] data, String text) {
        if (!connected) {
            return false;
        }
        String sender = null;
        if (cmd == 7) {
            sender = preferences().getString("sms_received_number", null);
        }
        YcBandSimulator.receive(new YcBandSimulator.Command(cmd, data, text, sender));
        return true;
    }

    /**
     * A new band (YcBandSimulator.reset): no link, and the app is not told.
     */
    void reset() {
        connected = false;
    }

    boolean isConnected() {
        return connected;
    }

    void connect(String mac) {
        if (YcBandSimulator.isAutoReply()) {
            YcBandSimulator.post(new Runnable() {
                @Override
                public void run() {
                    changeState(ICallback.STATE_CONNECTED);
                }
            });
        }
    }

    void disconnect() {
        if (connected) {
            changeState(ICallback.STATE_DISCONNECTED);
        }
    }

    /**
     * Records the link state in the SDK's preferences ("ble_connected") and tells the callback.
     */
    void changeState(int state) {
        if (state == ICallback.STATE_CONNECTED) {
            connected = true;
        } else if (state == ICallback.STATE_DISCONNECTED) {
            connected = false;
            YcBandSimulator.linkLost();
        }
        preferences().edit().putBoolean("ble_connected", connected).apply();
        if (callback != null) {
            callback.OnResult(true, state);
        }
    }

    SharedPreferences preferences() {
        return operator.context.getSharedPreferences(d.a, Context.MODE_PRIVATE);
    }

    Context context() {
        return operator.context;
    }
}
