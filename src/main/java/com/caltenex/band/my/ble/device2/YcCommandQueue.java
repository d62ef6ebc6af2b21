package com.caltenex.band.my.ble.device2;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LogUtils;
import com.yc.pedometer.sdk.a_2;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * YC手环命令队列。
 *
 * Commands go to the band one at a time, first in, first out: the next is written only when the
 * band has answered the one before (sendCmdComplete). A command the SDK refuses (no band linked)
 * is dropped and the next one is tried.
 *
 * Command numbers: 1 user info, 2 sync steps, 3 sync sleep, 4 alarm, 5 battery, 7 SMS, 8 incoming
 * call, 9 call ended, 14 app notification, 0x10 find band, 17 heart rate (type 2 start, 3 stop),
 * 18 firmware version, 19 weather city, 21 quick view, 22 goal steps, 24 dominant hand + dial,
 * 25 unit + time system, 32 firmware image version.
 */
public class YcCommandQueue {
    private static YcCommandQueue instance;

    private LinkedList<BleCommand> commandQueue = new LinkedList<>();
    /**
     * True while a written command waits for the band's answer.
     */
    private boolean sending = false;

    private YcCommandQueue() {
    }

    public static synchronized YcCommandQueue getInstance() {
        if (instance == null) {
            instance = new YcCommandQueue();
        }

        return instance;
    }

    public synchronized void insertCmdQueue(BleCommand command) {
        // DeviceDataFragment passes null for the pages that have no YC sync command.
        if (command == null) {
            return;
        }
        commandQueue.add(command);
        if (!sending) {
            sendNextCmd();
        }
    }

    /**
     * The band answered the command last written; the next one goes out.
     */
    public synchronized void sendCmdComplete() {
        sending = false;
        sendNextCmd();
    }

    /**
     * Drops every waiting command, e.g. when the band is unbound or the link is lost.
     */
    public synchronized void release() {
        commandQueue.clear();
        sending = false;
    }

    private void sendNextCmd() {
        while (!commandQueue.isEmpty()) {
            BleCommand command = commandQueue.removeFirst();
            boolean written = a_2.getInstance(CrpApplication.getContext()).getBleService()
                    .writeCommand(command.getCmd(), getCmdData(command), getCmdText(command));
            LogUtils.d("yc cmd " + command.getCmd() + " written: " + written);
            if (written) {
                sending = true;
                return;
            }
        }
    }

    /**
     * The payload of a command. Commands that carry settings the screens do not put in the
     * command (1, 21, 22) take them from AppSettings; 14 and 17 carry their type.
     */
    private byte[] getCmdData(BleCommand command) {
        switch (command.getCmd()) {
            case 1:
                // height (cm), weight, gender, age
                int age = Calendar.getInstance().get(Calendar.YEAR) - AppSettings.getUserBirthYear();
                return new byte[]{(byte) AppSettings.getUserHeight(), (byte) AppSettings.getUserWeight(),
                        (byte) AppSettings.getUserGendar(), (byte) age};
            case 14:
            case 17:
                return new byte[]{(byte) command.getType()};
            case 21:
                return new byte[]{(byte) (AppSettings.isDeviceQuickView() ? 1 : 0)};
            case 22:
                // goal steps, four bytes, high byte first
                int goal = AppSettings.getUserGoalSteps();
                return new byte[]{(byte) (goal >> 24), (byte) (goal >> 16), (byte) (goal >> 8), (byte) goal};
            default:
                return command.getData();
        }
    }

    private String getCmdText(BleCommand command) {
        if (command.getCmd() == 19) {
            return AppSettings.getWeatherLocationCity();
        }
        return command.getContent();
    }
}
