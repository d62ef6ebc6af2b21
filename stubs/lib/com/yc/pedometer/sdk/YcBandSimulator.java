/*
 * Part of the stand-in for the YC band SDK (com.yc.pedometer, not served): the YC band itself,
 * which the real SDK reaches over Bluetooth. It is not a class of the SDK; tests and the app's
 * start drive the band through it. It keeps what the band holds (steps and sleep by day, battery,
 * firmware version, heart rate), logs every command the app writes, and answers them through the
 * SDK's callbacks and listeners.
 *
 * By default the band answers by itself (setAutoReply(true)): the service reports 39, connect
 * links, each command is carried out. Everything it does by itself is posted to the main looper.
 * With setAutoReply(false) a test plays each step: reportServiceStatus(39),
 * reportConnectState(ICallback.STATE_CONNECTED), acknowledge() per command. The report and
 * acknowledge calls run at once on the caller's thread.
 *
 * What the band does with each command (number, payload, text) when carried out:
 * 2 sync steps (its records go to the SDK's database, the step listener hears today's totals,
 * then STEP_SYNC_FINISH); 3 sync sleep (likewise, the sleep listener, SLEEP_SYNC_FINISH);
 * 5 battery query (broadcast b.d.ab); 18 version query (broadcast b.d.ac); 32 image version query
 * (stored in the SDK's preferences as "img_local_version_name"); 17 heart rate, payload [2] start
 * or [3] stop (while measuring with auto reply, the band reports setHeartRate's value every
 * second). Every other command is only logged. Then, except for 5 and 18,
 * ICallback.OnCommandResult(cmd, true).
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yc.pedometer.a.i;
import com.yc.pedometer.b.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class YcBandSimulator {

    /**
     * One command the app wrote to the band.
     */
    public static final class Command {
        public final int cmd;
        public final byte[] data;
        public final String text;
        /**
         * For an SMS (7): the sender number the SDK sent with it.
         */
        public final String sender;

        Command(int cmd, byte[] data, String text, String sender) {
            this.cmd = cmd;
            this.data = data;
            this.text = text;
            this.sender = sender;
        }
    }

    private static boolean autoReply = true;

    private static final List<Command> commands = new ArrayList<>();
    private static final LinkedList<Command> pending = new LinkedList<>();

    private static final Map<String, i> bandSteps = new HashMap<>();
    private static final Map<String, com.yc.pedometer.a.g> bandSleeps = new HashMap<>();
    private static final List<BluetoothGattService> gattServices = new ArrayList<>();
    private static int battery = 100;
    private static String firmwareVersion = "V1.0.0";
    private static String serverFirmwareVersion;
    private static int heartRate;
    private static boolean measuring;

    private YcBandSimulator() {
    }

    /**
     * A new band: nothing stored, nothing logged, default battery and version, answering by
     * itself. The SDK's database is emptied and its link marked down (without telling the app).
     * What the app registered with the SDK stays registered.
     */
    public static synchronized void reset() {
        autoReply = true;
        commands.clear();
        pending.clear();
        bandSteps.clear();
        bandSleeps.clear();
        gattServices.clear();
        battery = 100;
        firmwareVersion = "V1.0.0";
        serverFirmwareVersion = null;
        heartRate = 0;
        measuring = false;
        g.get().steps.clear();
        g.get().sleeps.clear();
        a_2 operator = a_2.peek();
        if (operator != null) {
            operator.getBleService().reset();
        }
    }

    public static synchronized void setAutoReply(boolean auto) {
        autoReply = auto;
    }

    static synchronized boolean isAutoReply() {
        return autoReply;
    }

    // ---- what the app wrote ----

    public static synchronized List<Command> getCommands() {
        return new ArrayList<>(commands);
    }

    /**
     * The last command with this number, or null.
     */
    public static synchronized Command getLastCommand(int cmd) {
        for (int index = commands.size() - 1; index >= 0; index--) {
            if (commands.get(index).cmd == cmd) {
                return commands.get(index);
            }
        }
        return null;
    }

    static void receive(Command command) {
        synchronized (YcBandSimulator.class) {
            commands.add(command);
            pending.add(command);
        }
        if (isAutoReply()) {
            post(new Runnable() {
                @Override
                public void run() {
                    acknowledge();
                }
            });
        }
    }

    /**
     * Carries out the oldest command not yet carried out (see the top comment). Returns false when
     * there is none.
     */
    public static boolean acknowledge() {
        Command command;
        synchronized (YcBandSimulator.class) {
            command = pending.poll();
        }
        if (command == null) {
            return false;
        }
        BluetoothLeService service = a_2.peek().getBleService();
        switch (command.cmd) {
            case 2:
                syncSteps(service);
                break;
            case 3:
                syncSleep(service);
                break;
            case 5:
                service.context().sendBroadcast(new Intent(d.ab).putExtra("get_ble_battery", battery));
                return true;
            case 18:
                service.context().sendBroadcast(new Intent(d.ac).putExtra("get_ble_version", firmwareVersion));
                return true;
            case 32:
                service.preferences().edit().putString("img_local_version_name", firmwareVersion).apply();
                break;
            case 17:
                byte type = command.data != null && command.data.length > 0 ? command.data[0] : 0;
                if (type == 2 && !measuring) {
                    measuring = true;
                    if (isAutoReply()) {
                        measureNextRate();
                    }
                } else if (type == 3) {
                    measuring = false;
                }
                break;
            default:
                break;
        }
        if (service.callback != null) {
            service.callback.OnCommandResult(command.cmd, true);
        }
        return true;
    }

    // ---- link ----

    /**
     * The band service reports a status (39: bound and ready) to the app's ServiceStatusCallback.
     */
    public static void reportServiceStatus(int status) {
        a_2.peek().reportServiceStatus(status);
    }

    /**
     * The link changes (ICallback.STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTED), e.g.
     * the band goes out of range.
     */
    public static void reportConnectState(int state) {
        a_2.peek().getBleService().changeState(state);
    }

    public static boolean isConnected() {
        a_2 operator = a_2.peek();
        return operator != null && operator.getBleService().isConnected();
    }

    static synchronized void linkLost() {
        pending.clear();
        measuring = false;
    }

    // ---- what the band holds and reports ----

    /**
     * The band's steps of one day ("yyyyMMdd"); they reach the SDK's database with the next step
     * sync.
     */
    public static synchronized void putSteps(String day, int steps, float distanceKm, int calories) {
        bandSteps.put(day, new i(steps, distanceKm * 1000, calories));
    }

    /**
     * The band's sleep of the night that ended on one day ("yyyyMMdd"); it reaches the SDK's
     * database with the next sleep sync. The arrays as in model.SleepTimeInfo.
     */
    public static synchronized void putSleep(String day, int deepTime, int lightTime,
                                             int[] status, int[] duration, int[] timePoint) {
        bandSleeps.put(day, new com.yc.pedometer.a.g(deepTime, lightTime, status, duration, timePoint));
    }

    /**
     * The band reports today's totals while linked, as it does while its wearer walks: they go to
     * the SDK's database, the step listener and then STEP_SYNC_FINISH.
     */
    public static void reportSteps(int steps, float distanceKm, int calories) {
        putSteps(com.yc.pedometer.b.a_2.getCalendar(0), steps, distanceKm, calories);
        syncSteps(a_2.peek().getBleService());
    }

    /**
     * The band reports one heart-rate reading to the rate listener (sportState 0: at rest).
     */
    public static void reportRate(int rate, int sportState) {
        RateChangeListener listener = b.get().rateChangeListener;
        if (listener != null) {
            listener.onRateChange(rate, sportState);
        }
    }

    public static synchronized void setBattery(int level) {
        battery = level;
    }

    public static synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public static synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The newest firmware the update server offers (update.a_2); null: the server has none.
     */
    public static synchronized void setServerFirmwareVersion(String version) {
        serverFirmwareVersion = version;
    }

    public static synchronized String getServerFirmwareVersion() {
        return serverFirmwareVersion;
    }

    /**
     * The rate the band measures by itself while a measurement runs with auto reply; 0: none.
     */
    public static synchronized void setHeartRate(int rate) {
        heartRate = rate;
    }

    public static synchronized boolean isMeasuringRate() {
        return measuring;
    }

    /**
     * The band's GATT services (empty unless a test adds some); the SDK lists them while linked.
     */
    public static List<BluetoothGattService> getGattServices() {
        return gattServices;
    }

    // ---- inside the band ----

    private static void syncSteps(BluetoothLeService service) {
        i today;
        synchronized (YcBandSimulator.class) {
            g.get().steps.putAll(bandSteps);
            today = bandSteps.get(com.yc.pedometer.b.a_2.getCalendar(0));
        }
        StepChangeListener listener = b.get().stepChangeListener;
        if (listener != null) {
            if (today != null) {
                listener.onStepChange(today.getStep(), today.getDistance() / 1000, today.getCalories());
            } else {
                listener.onStepChange(0, 0, 0);
            }
        }
        if (service.callback != null) {
            service.callback.OnResult(true, ICallback.STEP_SYNC_FINISH);
        }
    }

    private static void syncSleep(BluetoothLeService service) {
        synchronized (YcBandSimulator.class) {
            g.get().sleeps.putAll(bandSleeps);
        }
        SleepChangeListener listener = PedometerSleepManager.get().sleepChangeListener;
        if (listener != null) {
            listener.onSleepChange();
        }
        if (service.callback != null) {
            service.callback.OnResult(true, ICallback.SLEEP_SYNC_FINISH);
        }
    }

    private static void measureNextRate() {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int rate;
                synchronized (YcBandSimulator.class) {
                    if (!measuring || !autoReply || heartRate <= 0) {
                        return;
                    }
                    rate = heartRate;
                }
                reportRate(rate, 0);
                measureNextRate();
            }
        }, 1000);
    }

    static void post(Runnable runnable) {
        handler().post(runnable);
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }
}
