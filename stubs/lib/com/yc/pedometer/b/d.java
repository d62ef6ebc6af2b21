/*
 * Stand-in for the YC band SDK (com.yc.pedometer, not served): its constants, under the name the
 * app uses. Written from the app's callers (AppPreferences, DeviceFragment, NotificationSender).
 */
package com.yc.pedometer.b;

public class d {

    /**
     * Name of the SDK's own SharedPreferences file. The SDK writes "ble_connected" and
     * "img_local_version_name" there, and reads "sms_received_number" from it; the app shares it.
     */
    public static final String a = "yc_band_sdk";

    /**
     * Broadcast sent when the band answers a battery query; extra "get_ble_battery" (int).
     */
    public static final String ab = "com.yc.pedometer.action.BLE_BATTERY";

    /**
     * Broadcast sent when the band answers a version query; extra "get_ble_version" (String).
     */
    public static final String ac = "com.yc.pedometer.action.BLE_VERSION";

    /**
     * Message type of a QQ notification (command 14); WeChat is 4, other apps -1.
     */
    public static final int ae = 3;
}
