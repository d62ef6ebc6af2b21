/*
 * Stand-in for the band (a device), on Robolectric's Bluetooth shadows. It advertises a name
 * BandTypes.checkScanDevice accepts, offers the GATT services whose UUIDs utils.GlobalVariable
 * defines, and answers what the app writes with the frames the band protocol prescribes. Its
 * values (steps, sleep, readings, battery, version, alarms, settings) are set by whoever drives
 * it; it computes nothing for the app. It records every command it receives.
 *
 * Two variants: protocol 2002 (SECOND service, frames [0xFE, 0xEA, 0x10, length, command,
 * payload]) and protocol 2001 (WeChat-style WCHAT service, 8-byte head + protobuf message whose
 * field 2 holds [magic, version, length, command, sequence, error, payload]).
 */
package com.caltenex.band.my.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.band.my.R;
import com.caltenex.band.my.utils.GlobalVariable;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BandStandIn {

    public static final String SECOND_ADDRESS = "C7:4B:1A:20:02:01";
    public static final String FIRST_ADDRESS = "C7:4B:1A:20:01:01";
    public static final String DEFAULT_VERSION = "MY-NM-V1.5.0";

    private static final int CHUNK = 20;
    private static final int UPGRADE_BLOCK = 64;
    private static final int RATES_PER_PACKET = 10;
    /** 2001: request id of a band's SendDataRequest */
    private static final int SEND_DATA_REQUEST = 10002;
    /** 2001: request id of a command the app pushes */
    private static final int APP_PUSH = 30001;

    /** A command the band received: its command id, payload and the whole frame. */
    public static final class Frame {
        public final int cmd;
        public final byte[] payload;
        public final byte[] bytes;

        Frame(int cmd, byte[] payload, byte[] bytes) {
            this.cmd = cmd;
            this.payload = payload;
            this.bytes = bytes;
        }
    }

    private final boolean firstVersion;
    private final String address;
    private final String name;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<BluetoothGattCharacteristic> notifying = new ArrayList<>();
    private BluetoothGattCharacteristic sport, write, notify, upgrade, heartRate;
    private BluetoothGattCharacteristic wchatWrite, wchatIndicate, pedometer;
    private BluetoothGattCharacteristic battery, version;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private ByteArrayOutputStream pending;
    private boolean answering = true;
    private int sequence;

    private int steps, calories, distance;
    private byte[] sleep = new byte[0];
    private int lightSleepMinutes, deepSleepMinutes;
    private int heartRateValue, systolic, diastolic, bloodOxygen;
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final Map<Integer, byte[]> alarms = new TreeMap<>();
    private final Map<Integer, byte[]> pastData = new HashMap<>();
    private final Map<Integer, byte[]> dayRates = new HashMap<>();
    private final LinkedList<byte[]> dynamicRatePackets = new LinkedList<>();

    private int upgradeSize = -1;
    private ByteArrayOutputStream image;
    private boolean upgraded;

    private final List<Frame> received = new ArrayList<>();

    /** A protocol-2002 band named like R.string.cs_ept_my_bp_band. */
    public static BandStandIn second() {
        return new BandStandIn(SECOND_ADDRESS,
                RuntimeEnvironment.getApplication().getString(R.string.cs_ept_my_bp_band), false);
    }

    /** A protocol-2001 (WeChat-style) band named like R.string.my_band2. */
    public static BandStandIn first() {
        return new BandStandIn(FIRST_ADDRESS,
                RuntimeEnvironment.getApplication().getString(R.string.my_band2), true);
    }

    public BandStandIn(String address, String name, boolean firstVersion) {
        this.address = address;
        this.name = name;
        this.firstVersion = firstVersion;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        if (firstVersion) {
            BluetoothGattService wchat = service(GlobalVariable.WCHAT_SERVICE_UUID);
            wchatWrite = characteristic(wchat, GlobalVariable.WCHAT_WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE);
            wchatIndicate = characteristic(wchat, GlobalVariable.WCHAT_INDICATE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_INDICATE);
            pedometer = characteristic(wchat, GlobalVariable.WCHAT_CURRENT_PEDOMETER_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ);
        } else {
            BluetoothGattService second = service(GlobalVariable.SECOND_SERVICE_UUID);
            sport = characteristic(second, GlobalVariable.SECOND_SPORT_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            write = characteristic(second, GlobalVariable.SECOND_WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE);
            notify = characteristic(second, GlobalVariable.SECOND_NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            upgrade = characteristic(second, GlobalVariable.FIRMWARE_UPGRADE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            heartRate = characteristic(service(GlobalVariable.HEART_RATE_SERVICE_UUID),
                    GlobalVariable.HEART_RATE_MEASURE_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        }
        version = characteristic(service(GlobalVariable.DEVICE_INFO_SERVICE_UUID),
                GlobalVariable.SOFTWARE_VERSION_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        battery = characteristic(service(GlobalVariable.BATTERY_SERVICE_UUID),
                GlobalVariable.BATTERY_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        setSport(0, 0, 0);
        setBattery(100);
        setFirmwareVersion(DEFAULT_VERSION);
        advertise();
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(
                    GlobalVariable.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            notifying.add(characteristic);
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * Puts the band's advertisement (flags, its service UUID, its name) into the LE scanner shadow;
     * a scan the app starts afterwards finds it. Needs the phone's Bluetooth on.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        UUID uuid = firstVersion ? GlobalVariable.WCHAT_SERVICE_UUID : GlobalVariable.SECOND_SERVICE_UUID;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        adv.write(17);
        adv.write(0x07);
        long[] halves = {uuid.getLeastSignificantBits(), uuid.getMostSignificantBits()};
        for (long half : halves) {
            for (int i = 0; i < 8; i++) {
                adv.write((int) (half >> (8 * i)));
            }
        }
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        ScanRecord record = ScanRecord.parseFromBytes(adv.toByteArray());
        shadowOf(scanner).addScanResult(new ScanResult(device, record, -50, 0L));
    }

    // ---------------------------------------------------------------- link

    /** The app called connectGatt on this band: offer the services and accept the connection. */
    private void onConnect(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic characteristic : notifying) {
            shadow.allowCharacteristicNotification(characteristic);
            characteristic.getDescriptor(GlobalVariable.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)
                    .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        gatt = newGatt;
        pending = null;
        handler.post(newGatt::connect);
    }

    /**
     * Stands between the shadow and the app's callback: sees what the app writes, and hands each
     * callback to the app later on the main looper, as a radio link would (the shadow calls back
     * at once, inside the app's own write or read call).
     */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c, c.getValue().clone());
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorWrite(g, d, status));
            if (d.getCharacteristic() == wchatIndicate && isEnabled(wchatIndicate)) {
                // a 2001 band asks for the time once indications are on
                sendFirstVersion(1, new byte[0]);
            }
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The band drops the link (out of range, switched off). */
    public void disconnect() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** With false the band stays silent: it records commands but answers none. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    private boolean isEnabled(BluetoothGattCharacteristic c) {
        byte[] value = c.getDescriptor(GlobalVariable.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID).getValue();
        return Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    /** Sends value on c in 20-byte notifications, on the main looper, if the app enabled them. */
    private void send(final BluetoothGattCharacteristic c, final byte[] value) {
        final BluetoothGatt target = gatt;
        handler.post(() -> {
            if (target != gatt || !isConnected() || !isEnabled(c)) {
                return;
            }
            for (int offset = 0; offset < value.length; offset += CHUNK) {
                byte[] chunk = Arrays.copyOfRange(value, offset, Math.min(value.length, offset + CHUNK));
                c.setValue(chunk);
                app.onCharacteristicChanged(gatt, c, chunk);
            }
        });
    }

    // ---------------------------------------------------------------- what the app writes

    private void onWrite(BluetoothGattCharacteristic c, byte[] chunk) {
        if (c != write && c != upgrade && c != wchatWrite) {
            return;
        }
        if (pending == null) {
            pending = new ByteArrayOutputStream();
        }
        pending.write(chunk, 0, chunk.length);
        byte[] data = pending.toByteArray();
        int length;
        if (c == write) {
            length = data.length < 4 ? Integer.MAX_VALUE : data[3] & 0xFF;
        } else if (c == upgrade) {
            length = data.length < 5 ? Integer.MAX_VALUE : 5 + (data[4] & 0xFF);
        } else {
            length = data.length < 4 ? Integer.MAX_VALUE : twoBytes(data, 2);
        }
        if (data.length < length) {
            return;
        }
        pending = null;
        final byte[] frame = Arrays.copyOf(data, length);
        if (c == write) {
            final Frame command = new Frame(frame[4] & 0xFF, Arrays.copyOfRange(frame, 5, frame.length), frame);
            received.add(command);
            if (answering) {
                handler.post(() -> answer(command));
            }
        } else if (c == upgrade) {
            received.add(new Frame(113, frame, frame));
            if (answering) {
                handler.post(() -> upgradeBlock(frame));
            }
        } else {
            byte[] bandData = firstVersionData(frame);
            Frame command = new Frame(twoBytes(bandData, 6),
                    Arrays.copyOfRange(bandData, 12, twoBytes(bandData, 4)), frame);
            received.add(command);
            if (answering && twoBytes(frame, 4) == APP_PUSH) {
                handler.post(() -> answerFirstVersion(command));
            } // the app's replies (20002) to the band's requests: nothing to answer
        }
    }

    /**
     * Answers a 2001 command the app pushes (30001): 8195 [0x12] with status 2 [0x12, battery,
     * firmware version], 8195 [0x01] with status 2 [0x01, alarms] (at least one byte), 8196 with
     * sport 5, 8197 with sleep 6; 8193 notification, 8194 setting, 8198 find band, 8199 upgrade and
     * 8201 weather need no answer; any other with an empty frame of its own command.
     */
    private void answerFirstVersion(Frame command) {
        switch (command.cmd) {
            case 8195:
                byte type = command.payload[0];
                byte[] value = type == 0x12 ? join(battery.getValue()[0], version.getValue()) : alarmBytes();
                sendFirstVersion(2, join(type, value.length == 0 ? new byte[1] : value));
                break;
            case 8196:
                sendSport();
                break;
            case 8197:
                sendSleep();
                break;
            case 8193:
            case 8194:
            case 8198:
            case 8199:
            case 8201:
                break;
            default:
                sendFirstVersion(command.cmd, new byte[0]);
                break;
        }
    }

    /** Answers a 2002 command with the frames the protocol prescribes. */
    private void answer(Frame command) {
        byte[] payload = command.payload;
        boolean stop = payload.length > 0 && payload[0] == (byte) 0xFF;
        switch (command.cmd) {
            case 0x32:
                sendFrame(50, sleep);
                break;
            case 0x33:
                // a day it holds nothing for: its record of nothing (sport zeros, no sleep records)
                sendFrame(51, join(payload[0], pastData.getOrDefault((int) payload[0], new byte[payload[0] <= 2 ? 9 : 0])));
                break;
            case 0x34:
                sendFrame(52, dynamicRatePackets.isEmpty() ? new byte[]{2} : dynamicRatePackets.poll());
                break;
            case 0x35:
                sendFrame(53, join(payload[0], dayRates.get((int) payload[0])));
                break;
            case 0x52:
                sendFrame(106, new byte[0]);
                break;
            case 0x63:
                dfuCommand(payload);
                break;
            case 104:
                if (!stop) {
                    sendFrame(104, new byte[]{(byte) heartRateValue});
                }
                break;
            case 105:
                // zeros start a measurement; a 3-byte reference reading (heart rate, systolic,
                // diastolic) is a calibration, answered with 0xFF x3 (done)
                if (stop) {
                    break;
                } else if (payload.length == 3 && (payload[0] | payload[1] | payload[2]) != 0) {
                    sendFrame(105, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                } else {
                    sendFrame(105, new byte[]{(byte) heartRateValue, (byte) systolic, (byte) diastolic});
                }
                break;
            case 107:
                if (!stop) {
                    sendFrame(107, new byte[]{(byte) bloodOxygen});
                }
                break;
            case 0x11:
                alarms.put((int) payload[0], payload);
                break;
            case 0x21:
                sendFrame(33, alarmBytes());
                break;
            default:
                if (command.cmd >= 0x10 && command.cmd <= 0x1F) {
                    // a setting: kept for the matching query 0x2X
                    settings.put(command.cmd, payload);
                } else if (command.cmd >= 0x20 && command.cmd <= 0x2F) {
                    byte[] value = settings.get(command.cmd - 0x10);
                    sendFrame(command.cmd, value == null ? new byte[0] : value);
                }
                // 0x31 time, 0x41 push, 0x42/0x43 weather, 0x61 find band: nothing to answer
                break;
        }
    }

    private byte[] alarmBytes() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] alarm : alarms.values()) {
            all.write(alarm, 0, alarm.length);
        }
        return all.toByteArray();
    }

    /** 0x63: four-byte size starts an upgrade; after the image, zeros = done, 0xFF.. = failed. */
    private void dfuCommand(byte[] payload) {
        if (payload.length != 4) {
            return; // no payload: Nordic DFU request, recorded only
        }
        if (upgradeSize >= 0 && image.size() >= upgradeSize) {
            upgraded = payload[0] == 0;
            upgradeSize = -1;
            return;
        }
        upgradeSize = (int) (((payload[0] & 0xFFL) << 24) | ((payload[1] & 0xFF) << 16)
                | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF));
        image = new ByteArrayOutputStream();
        upgraded = false;
        sendFrame(99, new byte[]{0, 0});
    }

    /** 113 block [0xFF, 0xFF, crc (2), length, data]: keeps it if its CRC holds, asks for the next. */
    private void upgradeBlock(byte[] block) {
        if (upgradeSize < 0) {
            return;
        }
        byte[] data = Arrays.copyOfRange(block, 5, block.length);
        if (crc16(data, 0xFEEA) == twoBytes(block, 2)) {
            image.write(data, 0, data.length);
        }
        if (image.size() >= upgradeSize) {
            int crc = crc16(image.toByteArray(), 0xFEEA);
            sendFrame(99, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) (crc >> 8), (byte) crc});
        } else {
            int offset = image.size() / UPGRADE_BLOCK;
            sendFrame(99, new byte[]{(byte) (offset >> 8), (byte) offset});
        }
    }

    /** CRC-16 (polynomial 0x1021, most significant bit first), the band's own. */
    private static int crc16(byte[] data, int crc) {
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    // ---------------------------------------------------------------- frames the band sends

    /** Sends a 2002 frame [0xFE, 0xEA, 0x10, length, cmd, payload] on SECOND_NOTIFY. */
    public void sendFrame(int cmd, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xEA;
        frame[2] = 0x10;
        frame[3] = (byte) frame.length;
        frame[4] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        send(notify, frame);
    }

    /** Sends a 2001 SendDataRequest carrying band data with command cmd on WCHAT_INDICATE. */
    public void sendFirstVersion(int cmd, byte[] payload) {
        int seq = ++sequence;
        byte[] data = new byte[12 + payload.length];
        data[0] = GlobalVariable.BAND_MAGIC_NUMBER[0];
        data[1] = GlobalVariable.BAND_MAGIC_NUMBER[1];
        putTwoBytes(data, 2, 1);
        putTwoBytes(data, 4, data.length);
        putTwoBytes(data, 6, cmd);
        putTwoBytes(data, 8, seq);
        System.arraycopy(payload, 0, data, 12, payload.length);
        ByteArrayOutputStream proto = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(proto);
        try {
            output.writeByteArray(1, new byte[0]);
            output.writeByteArray(2, data);
            output.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] frame = new byte[8 + proto.size()];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        putTwoBytes(frame, 2, frame.length);
        putTwoBytes(frame, 4, SEND_DATA_REQUEST);
        putTwoBytes(frame, 6, seq);
        System.arraycopy(proto.toByteArray(), 0, frame, 8, proto.size());
        send(wchatIndicate, frame);
    }

    /** Live sport: 2002 notifies SECOND_SPORT, 2001 sends command 5 (12 bytes big-endian). */
    public void sendSport() {
        if (firstVersion) {
            byte[] data = new byte[12];
            putFourBytes(data, 0, steps);
            putFourBytes(data, 4, distance * 10000L);
            putFourBytes(data, 8, calories * 10000L);
            sendFirstVersion(5, data);
        } else {
            send(sport, sport.getValue());
        }
    }

    /** 2001: sleep as command 6 (light then deep seconds, big-endian). 2002 sleep answers 0x32. */
    public void sendSleep() {
        byte[] data = new byte[8];
        putFourBytes(data, 0, lightSleepMinutes * 60L);
        putFourBytes(data, 4, deepSleepMinutes * 60L);
        sendFirstVersion(6, data);
    }

    public void findPhone() {
        if (firstVersion) {
            sendFirstVersion(7, new byte[0]);
        } else {
            sendFrame(98, new byte[0]);
        }
    }

    /** 0 play/pause, 1 previous, 2 next */
    public void music(int action) {
        sendFrame(103, new byte[]{(byte) action});
    }

    public void shutter() {
        sendFrame(102, new byte[0]);
    }

    public void requestWeather() {
        sendFrame(100, new byte[0]);
    }

    /** A measurement started on the band: 104 heart rate [0], 105 blood pressure [0, 0, 0]. */
    public void measureStarted(int cmd) {
        sendFrame(cmd, cmd == 105 ? new byte[3] : new byte[1]);
    }

    /** Heart-rate measurement notification: [flags, bpm, 0, 0]. */
    public void sendRealHeartRate(int bpm) {
        send(heartRate, new byte[]{0, (byte) bpm, 0, 0});
    }

    // ---------------------------------------------------------------- values set by the driver

    /** SECOND_SPORT: 9 bytes little-endian (steps, calories, distance); pedometer: flag + the same. */
    public void setSport(int steps, int calories, int distance) {
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        byte[] value = sportBytes(steps, calories, distance);
        if (firstVersion) {
            pedometer.setValue(join((byte) 0x07, value));
        } else {
            sport.setValue(value);
        }
    }

    /** 2002 sleep (answer to 0x32): records of (state 0 awake / 1 light / 2 deep, hour, minute). */
    public void setSleep(int... stateHourMinute) {
        sleep = bytes(stateHourMinute);
    }

    /** 2001 sleep totals, sent as seconds. */
    public void setSleepTotals(int lightMinutes, int deepMinutes) {
        lightSleepMinutes = lightMinutes;
        deepSleepMinutes = deepMinutes;
    }

    /** Past sport (answer to 0x33 type 1 yesterday / 2 the day before): 9 bytes as setSport. */
    public void setPastSport(int daysAgo, int steps, int calories, int distance) {
        pastData.put(daysAgo, sportBytes(steps, calories, distance));
    }

    /** Past sleep (answer to 0x33 type 3 yesterday / 4 the day before): records as setSleep. */
    public void setPastSleep(int daysAgo, int... stateHourMinute) {
        pastData.put(2 + daysAgo, bytes(stateHourMinute));
    }

    /**
     * One dynamic heart-rate record, served one packet per 0x34: [0, start seconds (4), rates...],
     * [1, rates...]..., then [2].
     */
    public void setDynamicRate(long startSeconds, int... rates) {
        dynamicRatePackets.clear();
        for (int i = 0; i < rates.length; i += RATES_PER_PACKET) {
            byte[] part = bytes(Arrays.copyOfRange(rates, i, Math.min(rates.length, i + RATES_PER_PACKET)));
            if (i == 0) {
                byte[] head = new byte[5];
                putFourBytes(head, 1, startSeconds);
                dynamicRatePackets.add(concat(head, part));
            } else {
                dynamicRatePackets.add(join((byte) 1, part));
            }
        }
        dynamicRatePackets.add(new byte[]{2});
    }

    /** 24-hour heart rate, part 0-3 today, 4-7 yesterday (answer to 0x35 [part]). */
    public void setDayHeartRates(int part, int... rates) {
        dayRates.put(part, bytes(rates));
    }

    public void setHeartRate(int bpm) {
        heartRateValue = bpm;
    }

    public void setBloodPressure(int heartRate, int systolic, int diastolic) {
        this.heartRateValue = heartRate;
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public void setBloodOxygen(int percent) {
        bloodOxygen = percent;
    }

    public void setBattery(int percent) {
        battery.setValue(new byte[]{(byte) percent});
    }

    public void setFirmwareVersion(String firmwareVersion) {
        version.setValue(firmwareVersion.getBytes(StandardCharsets.US_ASCII));
    }

    /** An alarm the band holds: [id, repeat mask, hour, minute, on]. */
    public void setAlarm(int id, int repeatMask, int hour, int minute, boolean on) {
        alarms.put(id, new byte[]{(byte) id, (byte) repeatMask, (byte) hour, (byte) minute, (byte) (on ? 1 : 0)});
    }

    /**
     * A setting, by its set command (0x14 hand, 0x15 functions, 0x17 time format, 0x18 quick view,
     * 0x19 dial, 0x1B language, 0x1D sedentary...); the query 0x2X answers it.
     */
    public void setSetting(int setCmd, int... value) {
        settings.put(setCmd, bytes(value));
    }

    // ---------------------------------------------------------------- what the band received

    public List<Frame> getReceived() {
        return received;
    }

    public List<Integer> receivedCommands() {
        List<Integer> commands = new ArrayList<>();
        for (Frame frame : received) {
            commands.add(frame.cmd);
        }
        return commands;
    }

    /** Payload of the last command cmd received, or null. */
    public byte[] lastPayload(int cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).cmd == cmd) {
                return received.get(i).payload;
            }
        }
        return null;
    }

    /** The firmware image received so far (null before an upgrade). */
    public byte[] getFirmwareImage() {
        return image == null ? null : image.toByteArray();
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    // ---------------------------------------------------------------- bytes

    /** 2001: field 2 of the protobuf message after the 8-byte head. */
    private static byte[] firstVersionData(byte[] frame) {
        try {
            CodedInputStream input = CodedInputStream.newInstance(frame, 8, frame.length - 8);
            int tag;
            while ((tag = input.readTag()) != 0) {
                if (tag >>> 3 == 2) {
                    return input.readByteArray();
                }
                input.skipField(tag);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new byte[12];
    }

    private static int twoBytes(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private static void putTwoBytes(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    private static void putFourBytes(byte[] data, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    /** steps, calories, distance: three bytes each, little-endian */
    private static byte[] sportBytes(int... values) {
        byte[] data = new byte[9];
        for (int i = 0; i < 9; i++) {
            data[i] = (byte) (values[i / 3] >> (8 * (i % 3)));
        }
        return data;
    }

    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    private static byte[] join(byte first, byte[] rest) {
        return concat(new byte[]{first}, rest == null ? new byte[0] : rest);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] data = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, data, a.length, b.length);
        return data;
    }
}
