package com.caltenex.band.my.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The one way commands and events reach the band service and the screens: everything is posted
 * to EventBus.getDefault(), where BluetoothConnectService subscribes to CodePayloadEvent and
 * CommandRequestEvent. INSTANCE is there for callers that post through an instance.
 */
public class BleCmdPoster {

    public static final BleCmdPoster INSTANCE = new BleCmdPoster();

    private BleCmdPoster() {
    }

    /**
     * Sends a command code with its payload to the band.
     */
    public static void postBleCmd(CodePayloadEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Sends a push (message) command to the band.
     */
    public static void postBleCmd(CommandRequestEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
