package com.caltenex.band.my.ble.yc.sync;

import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.BleServiceManager;
import com.caltenex.band.my.ble.device2.SportSleepSyncManager;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BleDominantHandSendEvent;
import com.caltenex.band.my.event.BleTimeStyleSendEvent;
import com.caltenex.band.my.event.DailyAlarmSendEvent;
import com.caltenex.band.my.event.DeviceScreenUiSendEvent;
import com.caltenex.band.my.event.AlarmSwitchSendEvent;
import com.caltenex.band.my.event.TypedPayloadEvent;
import com.caltenex.band.my.event.TypedPayloadNotifyEvent;
import com.caltenex.band.my.utils.LogUtils;
import com.yc.pedometer.sdk.ICallback;

/**
 * YC手环数据同步回调。
 *
 * The SDK callback BleServiceManager registers. It keeps BleServiceManager's link flags and this
 * link's sync state, and turns what the YC band reports into the events the screens wait for:
 * connection states 1004/1003, the sport page's TypedPayloadNotifyEvent and the sleep page's
 * TypedPayloadEvent (both pages read the values from the SDK, not from the event), and the
 * replies to alarm, dial/hand and time-system commands.
 */
public class YcDataSyncManager implements ICallback {
    private static YcDataSyncManager instance;

    private boolean stepSyncOk = false;
    private boolean sleepSyncOk = false;

    private YcDataSyncManager() {
    }

    public static synchronized YcDataSyncManager getInstance() {
        if (instance == null) {
            instance = new YcDataSyncManager();
        }

        return instance;
    }

    @Override
    public void OnResult(boolean result, int status) {
        LogUtils.d("yc result: " + result + ", status: " + status);
        switch (status) {
            case STATE_CONNECTING:
                BleServiceManager.setBleServiceConnecting(true);
                BleServiceManager.setBleServiceDisconnected(false);
                break;
            case STATE_CONNECTED:
                BleServiceManager.setBleServiceConnecting(false);
                BleServiceManager.setBleServiceDisconnected(false);
                BleServiceManager.setBleServiceConnected(true);
                stepSyncOk = false;
                sleepSyncOk = false;
                BleCmdPoster.postEvent(new BleConnectStateEvent(1004));
                // Every new link starts with a step and a sleep sync.
                YcCommandQueue commandQueue = YcCommandQueue.getInstance();
                commandQueue.insertCmdQueue(new BleCommand(null, 2));
                commandQueue.insertCmdQueue(new BleCommand(null, 3));
                break;
            case STATE_DISCONNECTED:
                BleServiceManager.setBleServiceConnecting(false);
                BleServiceManager.setBleServiceConnected(false);
                BleServiceManager.setBleServiceDisconnected(true);
                stepSyncOk = false;
                sleepSyncOk = false;
                // Commands waiting for this link are not answered any more.
                YcCommandQueue.getInstance().release();
                BleCmdPoster.postEvent(new BleConnectStateEvent(1003));
                break;
            case STEP_SYNC_FINISH:
                stepSyncOk = true;
                SportSleepSyncManager.getInstance().getPastStepInfo();
                BleCmdPoster.postEvent(new TypedPayloadNotifyEvent(TypedPayloadNotifyEvent.TYPE_FIRST, null));
                break;
            case SLEEP_SYNC_FINISH:
                sleepSyncOk = true;
                SportSleepSyncManager.getInstance().getPastSleepInfo();
                BleCmdPoster.postEvent(new TypedPayloadEvent(TypedPayloadEvent.TYPE_FIRST, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void OnCommandResult(int cmd, boolean result) {
        LogUtils.d("yc command " + cmd + " result: " + result);
        if (result) {
            switch (cmd) {
                case 4:
                    // SmartAlarmEditActivity waits for the first, SmartAlarmActivity for the second.
                    BleCmdPoster.postEvent(new DailyAlarmSendEvent());
                    BleCmdPoster.postEvent(new AlarmSwitchSendEvent());
                    break;
                case 24:
                    // Command 24 sets hand and dial together: DeviceOtherSettingFragment waits for
                    // the first, DeviceScreenChooceAcivity for the second.
                    BleCmdPoster.postEvent(new BleDominantHandSendEvent());
                    BleCmdPoster.postEvent(new DeviceScreenUiSendEvent());
                    break;
                case 25:
                    BleCmdPoster.postEvent(new BleTimeStyleSendEvent());
                    break;
                default:
                    break;
            }
        }
        YcCommandQueue.getInstance().sendCmdComplete();
    }

    public boolean isStepSyncOk() {
        return stepSyncOk;
    }

    public boolean isSleepSyncOk() {
        return sleepSyncOk;
    }

    /**
     * BleServiceManager.release: the link is gone, so is its sync state.
     */
    public void release() {
        stepSyncOk = false;
        sleepSyncOk = false;
    }
}
