/*
 * Runs as a sticky foreground Android service that finds the bound band over Bluetooth LE, keeps
 * one GATT link to it, and queues commands to it and decodes its replies. It handles two
 * protocols, chosen from the characteristics found at service discovery. Generation 2001 uses
 * protobuf-wrapped packets with an 8-byte header, and generation 2002 uses short packets that
 * carry the length in byte 3 and the command id in byte 4. Commands arrive as EventBus events,
 * wait in a CommandQueue, are split into 20-byte GATT writes, and each one finishes when three
 * flags show it was sent, received and answered. A main-looper Handler drives scan timeouts,
 * delayed connects, reconnects, the 10-second command timeout and the periodic sport-data poll.
 */
package com.caltenex.band.my.ble.service;

import MmBp.Wechat;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.command.CommandQueue;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.heartrate.HeartRate24HourParser;
import com.caltenex.band.my.ble.heartrate.data.HeartRate24HourData;
import com.caltenex.band.my.ble.upgrade.FirmwareUpgrader;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.CommandPacker;
import com.caltenex.band.my.ble.utils.HomeActivityLauncher;
import com.caltenex.band.my.ble.utils.MeasureStateChecker;
import com.caltenex.band.my.ble.utils.MusicKeyController;
import com.caltenex.band.my.ble.utils.PastDataSync;
import com.caltenex.band.my.event.BatteryEvent;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BleQuickViewSendEvent;
import com.caltenex.band.my.event.BloodCalibrationEvent;
import com.caltenex.band.my.event.BloodOxygenEvent;
import com.caltenex.band.my.event.BufferEvent;
import com.caltenex.band.my.event.ChunkEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleDominantHandSendEvent;
import com.caltenex.band.my.event.Command21ReplyEvent;
import com.caltenex.band.my.event.DeviceScreenUiSendEvent;
import com.caltenex.band.my.event.BleLanguageSendEvent;
import com.caltenex.band.my.event.BleSedentaryReminderSendEvent;
import com.caltenex.band.my.event.FindDeviceEvent;
import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.event.CountEvent;
import com.caltenex.band.my.event.DataEvent;
import com.caltenex.band.my.event.DeviceCommand102Event;
import com.caltenex.band.my.event.DfuConnectedEvent;
import com.caltenex.band.my.event.DfuSendEvent;
import com.caltenex.band.my.event.DynamicRateEvent;
import com.caltenex.band.my.event.FirmwareVersionEvent;
import com.caltenex.band.my.event.HeartRateDataEvent;
import com.caltenex.band.my.event.HeartRateEvent;
import com.caltenex.band.my.event.IndexEvent;
import com.caltenex.band.my.event.PacketEvent;
import com.caltenex.band.my.event.DailyAlarmSendEvent;
import com.caltenex.band.my.event.AlarmSwitchSendEvent;
import com.caltenex.band.my.event.BleTimeStyleSendEvent;
import com.caltenex.band.my.event.RawDataEvent;
import com.caltenex.band.my.event.RealHeartRateEvent;
import com.caltenex.band.my.event.ResultEvent;
import com.caltenex.band.my.event.StatusEvent;
import com.caltenex.band.my.event.TypedPayloadEvent;
import com.caltenex.band.my.event.TypedPayloadNotifyEvent;
import com.caltenex.band.my.event.TypedValueEvent;
import com.caltenex.band.my.event.UpgradeOffsetEvent;
import com.caltenex.band.my.event.ValueEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.fragment.DeviceBloodPressureFragment;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.GlobalVariable;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.RomChecker;
import com.caltenex.band.my.utils.TimeUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 蓝牙连接服务
 * <p>
 * 实现读、写、接收、发送队列、解析、超时机制逻辑
 * <p>
 * 兼容版和升级版
 */

public class BluetoothConnectService extends Service {

    /**
     * Command timeout in milliseconds. If no COMMAND_EXE_FAILURE cancel arrives within it, the
     * handler disconnects the GATT link, which sets off the reconnect path.
     */
    private static final int SEND_PERIOD = 10000;
    /**
     * Scan window in milliseconds. It is also the delay before a failed or DFU-paused scan is
     * retried through SCAN_BLE_DEVICE.
     */
    private static final int SCAN_PERIOD = 10000;
    /**
     * Only used multiplied by 6, which gives the 60,000 ms interval of the GET_SPORT_DATA poll for
     * generation 2001.
     */
    private static final int SLEEP_SCAN_PERIOD = 10000;

    /**
     * Notification id passed to startForeground; every call reuses it, so each status update
     * replaces the same notification.
     */
    private static final int SERVICE_ID = 0x01;
    /**
     * Length of the generation-2001 packet header. The body after it, mPacketLength minus 8 bytes,
     * is the protobuf payload.
     */
    private static final int PACKET_HEAD_LENGTH = 8;

    /**
     * Static handle to the running service. It is set in onStartCommand, not in onCreate, and
     * cleared in onDestroy, so getInstance and isRunning see it only after the first start.
     */
    private static BluetoothConnectService service = null;
    /**
     * Set only by disConnect and cleared on every onStartCommand. The disconnect callback reads it
     * to choose between stopSelf and a delayed reconnect.
     */
    private boolean isDisconnectRequested = false;
    /**
     * Becomes true only once the link is usable, after the notification descriptors are written or
     * after the band's time-sync request (cmdId 1). A bare GATT connect does not set it.
     */
    private static boolean isBluetoothConnected = false;
    /**
     * 正在扫描连接
     */
    private static boolean isBluetoothConnecting = false;
    /**
     * Guards startScanBluetooth against a second concurrent scan. It counts as connecting in
     * isBluetoothConnecting.
     */
    private static boolean isScanBle = false;
    private Context context;
    private Handler mHandler;
    private CommandQueue mCmdQueue;
    private BleDataPusher bleConnectDataManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt = null;
    private String mBoundDeviceMacAddr;

    /**
     * Frame currently being sent, with mWriteOffset marking how many bytes have already been
     * accepted by writeCharacteristic.
     */
    private byte[] mWriteData = null;
    private int mWriteOffset = 0;
    /**
     * Total expected length of the incoming packet. mReceiveData is sized to it and
     * mReceviceOffset counts bytes copied so far.
     */
    private int mPacketLength;
    private int mReceviceOffset = 0;
    /**
     * Request sequence taken from bytes 6 and 7 of the last generation-2001 header. It is echoed
     * in frames that CommandPacker builds for time sync and queued commands.
     */
    private int mReqSeq;
    private byte[] mReceiveData = null;
    /**
     * True between packets. A chunk can start a new packet only while it is true and its first
     * byte is the 0xFE head.
     */
    private boolean mPacketEnd = true;
    /**
     * Protobuf body of a generation-2001 packet. It is allocated when the header is parsed and
     * filled by analysisFristProcPacket.
     */
    private byte[] mProtoBuffer = null;
    /**
     * isReceive, isReplyCompleted and isWriteCompleted form the per-command handshake.
     * sendCmd2Band sends the next command only when all three are true.
     */
    private boolean isReceive = false;
    private boolean isReplyCompleted = false;
    private boolean isWriteCompleted = false;
    /**
     * Command id of the exchange in progress. setReplySuccess switches on it to post the matching
     * completion event.
     */
    private int mExeCmd;
    /**
     * First payload byte of commands 8194 and 8195, and 0 for every other command. It selects the
     * completion event for 8194 and is stripped from generation-2002 payloads.
     */
    private int mExeType;

    /* 首次更新 */
    private boolean isConnectDevice = false;
    //蓝牙手表是否读取到运动数据
    private boolean isReadSport = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * These codes serve both as Handler message ids and as the state values posted in
     * BleConnectStateEvent. For example, SCAN_DEVICE_FAILURE is posted when a scan or connect
     * starts, and DISCOVER_BLE_SERVICE when the link is ready.
     */
    private static final int SCAN_DEVICE_FAILURE = 1001;
    private static final int SCAN_DEVICE_SUCCESS = 1002;
    private static final int COMMAND_EXE_FAILURE = 1003;
    private static final int DISCOVER_BLE_SERVICE = 1004;
    private static final int RECONNECT_BLE_DEVICE = 1005;
    private static final int GET_SPORT_DATA = 1006;
    private static final int CONNECT_BLE_DEVICE = 1007;
    private static final int SCAN_BLE_DEVICE = 1008;
    private BleScanner mBleScanner;
    private ScanCallback mScanCallback;
    private BluetoothGattCharacteristic firstWriteCharacteristic;
    private BluetoothGattCharacteristic firstIndicateCharacteristic;
    private BluetoothGattCharacteristic secondNotifyCharacteristic;
    private BluetoothGattCharacteristic firmwareUpgradeCharacteristic;
    private BluetoothGattCharacteristic heartRateCharacteristic;
    private BluetoothGattCharacteristic firstSportCharacteristic;
    private BluetoothGattCharacteristic secondSportCharacteristic;
    private BluetoothGattCharacteristic secondWriteCharacteristic;

    /**
     * Protocol generation of the connected band, 2001 or 2002. discoverBleService sets it, and it
     * picks the framing in getResponseInfo, syncTimeResponse and dataPush.
     */
    public int runFirmwareVersion = 2001;
    private BluetoothGattCharacteristic batteryCharacteristic;
    private BluetoothGattCharacteristic softwareVersionCharacteristic;
    private boolean isSyncSleepOk = false;
    /**
     * Counts reconnect attempts that fall back to scanning. It is reset to 0 on STATE_CONNECTED
     * and, once it passes 20, a reset broadcast is sent instead of another scan.
     */
    private int bleConnectCount = 0;

    /**
     * Returns null until onStartCommand has run once and again after onDestroy, so callers must
     * check the result.
     */
    public static BluetoothConnectService getInstance() {
        return service;
    }

    public BluetoothConnectService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is used only through startService and the event bus,
        // not through binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mBleScanner = BleScanner.getInstance(context);
        mBluetoothAdapter = mBleScanner.getBluetoothAdapter();
        bleConnectDataManager = BleDataPusher.getInstance(context);
        mCmdQueue = new CommandQueue();
        // The handler is built before EventBus registration because an event delivered right away
        // reaches sendCmd2Band, which posts timeout messages to mHandler.
        initHandle();
        EventBus.getDefault().register(this);
        // The bound MAC address is read once per service instance. connectBoundDevice does nothing
        // while it is empty.
        mBoundDeviceMacAddr = AppSettings.getBoundMacAddr();
    }

    @Subscribe
    public void onSendCmdEvent(CodePayloadEvent sendCmdEvent) {
        // Events with a negative code are dropped. Accepted ones go to the queue with type -1,
        // while CommandRequestEvent passes its own queueNumber.
        if (sendCmdEvent != null && sendCmdEvent.code >= 0) {
            receiveBleCmd(sendCmdEvent.code, sendCmdEvent.payload, -1);
        }
    }

    @Subscribe
    public void onSendMessageEvent(CommandRequestEvent sendMessage) {
        if (sendMessage != null) {
            receiveBleCmd(sendMessage.commandId, sendMessage.payload, sendMessage.queueNumber);
        }
    }

    @Subscribe
    public void onBluetoothStateEvent(StatusEvent bluetoothStateEvent) {
        // STATE_ON only refreshes the foreground notification and does not start a connect.
        // STATE_OFF clears every connection flag through setBluetoothOffStatus.
        switch (bluetoothStateEvent.status) {
            case BluetoothAdapter.STATE_ON:
                Intent mIntent = new Intent(context, HomeActivity.class);
                showForegroundNotify(mIntent, -1, true);
                break;
            case BluetoothAdapter.STATE_OFF:
                setBluetoothOffStatus();
                break;
        }
    }

    private void receiveBleCmd(int cmd, byte[] data, int type) {
        // Queues the command first and then tries to send. If an exchange is still open,
        // sendCmd2Band only arms the timeout and the command waits for the current reply to
        // finish.
        mCmdQueue.insertCmdQueue(new BleCommand(data, cmd), type);
        sendCmd2Band();
    }

    /**
     * Reaching DISCOVER_BLE_SERVICE, the ready state, also starts BleDataPusher, so the data push
     * begins only once the link is usable.
     */
    private void postBleConnectState(int state) {
        EventBus.getDefault().post(new BleConnectStateEvent(state));
        if (state == DISCOVER_BLE_SERVICE) {
            bleConnectDataManager.startPushData();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start clears a pending disconnect request, so a restart after disConnect reconnects
        // normally.
        isDisconnectRequested = false;
        if (service == null) {
            service = this;
            showForegroundNotify(new Intent(context, HomeActivity.class), -1, true);
        }
        // isBluetoothConnecting() also returns true while a scan runs, so a repeated start during
        // a scan or a connect does not begin a second attempt.
        if (!isBluetoothConnected() && !isBluetoothConnecting()) {
            initBluetoothConnect();
        } else {
            LogUtils.d("onStartCommand inited");
        }

        BleStatusHelper.startBleKeepService(context);
        BleStatusHelper.startNotificationKeepService(context);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again with the singleton null and posts the notification again.
        return START_STICKY;
    }

    /***
     * 前台显示
     */
    public void showForegroundNotify(Intent mIntent, int step, boolean isConnect) {
        // A step of -1 together with the isConnect flag is what the NotificationHelper builder
        // receives. Every caller reuses SERVICE_ID, so the notification is updated in place.
        startForeground(SERVICE_ID, NotificationHelper.getInstance().setContentIntent(mIntent)
                .setContentText(step, isConnect).build());
    }

    public void updataNotifyStep(int step) {
        showForegroundNotify(new Intent(context, HomeActivity.class), step, true);
    }

    private void initBluetoothConnect() {
        BluetoothDevice boundDevice;
        // Right after binding, the stored MAC is connected directly and the just-bound flag is
        // cleared so later starts go through the normal lookup.
        if (mBleScanner.isJustBound()) {
            connectBoundDevice();
            mBleScanner.setJustBound(false);
        } else {
            // When the RomChecker test in the condition holds, the bound device is first looked up
            // from the scanner by MAC. A scan runs only if that lookup returns null.
            if (RomChecker.isMIUI()) {
                boundDevice = mBleScanner.getBoundDeviceForMacAddr(mBoundDeviceMacAddr);
                if (boundDevice == null) {
                    scanBluetoothDevice();
                } else {
                    connectToDevice(boundDevice);
                }
            } else {
                scanBluetoothDevice();
            }
        }
    }

    private void scanBluetoothDevice() {
        // A device the scanner already reports as connected and bound is used without scanning.
        // Otherwise a scan starts and the in-progress state is posted.
        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            setBluetoothOffStatus();
        } else {
            BluetoothDevice connectedBoundDevice = mBleScanner.getConnectedBoundDevice();
            if (connectedBoundDevice != null) {
                connectToDevice(connectedBoundDevice);
            } else {
                startScanBluetooth();
                postBleConnectState(SCAN_DEVICE_FAILURE);
            }
        }
    }

    /**
     * Shows the disconnected notification and posts SCAN_BLE_DEVICE as the Bluetooth-off state.
     * Clearing all three flags lets the next onStartCommand try a fresh connect.
     */
    private void setBluetoothOffStatus() {
        LogUtils.d("ble state off");
        showForegroundNotify(new Intent(context, HomeActivity.class), -1, false);
        EventBus.getDefault().post(new BleConnectStateEvent(SCAN_BLE_DEVICE));
        // Drops a pending scan timeout so it cannot fire and try a connect while the adapter is
        // off.
        mHandler.removeMessages(SCAN_DEVICE_FAILURE);
        isBluetoothConnected = false;
        isBluetoothConnecting = false;
        isScanBle = false;
    }

    private void initHandle() {
        // Bound to the main looper, so scan results, connect requests, timeouts and reconnects all
        // run one after another on the main thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCAN_DEVICE_FAILURE:
                        LogUtils.e("scan time out");
                        stopScanBluetooth();
                        // After a DFU command the band is expected to drop off and come back. The
                        // DFU flag is cleared, DfuConnectedEvent is posted, and scanning retries
                        // every SCAN_PERIOD instead of connecting by MAC.
                        if (mBleScanner.isDfu()) {
                            mBleScanner.setDfu(false);
                            EventBus.getDefault().post(new DfuConnectedEvent());
                            this.sendEmptyMessageDelayed(SCAN_BLE_DEVICE, SCAN_PERIOD);
                            return;
                        }
                        if (mBleScanner.isDfuing()) {
                            this.sendEmptyMessageDelayed(SCAN_BLE_DEVICE, SCAN_PERIOD);
                            return;
                        }

                        // For a normal scan timeout, the disconnected state is posted and the
                        // stored MAC is connected directly, since the scan did not find the
                        // device.
                        postBleConnectState(COMMAND_EXE_FAILURE);
                        connectBoundDevice();
                        break;
                    case COMMAND_EXE_FAILURE:
                        // Command timeout. Disconnecting leads to STATE_DISCONNECTED, which resets
                        // the handshake flags and schedules RECONNECT_BLE_DEVICE. With no GATT,
                        // the bound device is connected instead.
                        if (mGatt != null) {
                            LogUtils.e("ble cmd time out");
                            mGatt.disconnect();
                        } else {
                            connectBoundDevice();
                        }
                        break;

                    case DISCOVER_BLE_SERVICE:
                        stopScanBluetooth();
                        // Runs 500 ms after STATE_CONNECTED. Any scan still running is stopped
                        // before discoverServices, whose result arrives in onServicesDiscovered.
                        if (mGatt != null) {
                            mGatt.discoverServices();
                        } else {
                            connectBoundDevice();
                        }
                        break;

                    case GET_SPORT_DATA:
                        // Queues command 8196, the sport-data read, and schedules itself again.
                        // For generation 2001 this gives a poll every 60 s until
                        // stopSyncSportCountdown removes the message.
                        mCmdQueue.insertCmdQueue(new BleCommand(null, 8196), -1);
                        sendCmd2Band();
                        startSyncSportCountdown();
                        break;

                    case SCAN_DEVICE_SUCCESS:
                        // Scan results are sent here so that device matching runs on the main
                        // looper instead of in the scan callback.
                        matchBluetoothDevice((BluetoothDevice) msg.obj);
                        break;

                    case RECONNECT_BLE_DEVICE:
                        // The old GATT is closed before retrying. In DFU mode a scan is used
                        // because the band may advertise differently. Otherwise
                        // BandTypes.isReconnection() chooses between a direct MAC connect and a
                        // counted scan retry.
                        if (mGatt != null) {
                            mGatt.close();
                        }
                        if (mBleScanner.isDfu()) {
                            scanBluetoothDevice();
                            return;
                        }
                        if (BandTypes.isReconnection()) {
                            connectBoundDevice();
                        } else {
                            // The check runs before the increment, so with a count starting at 0,
                            // scans happen for counts 0 through 20 and the broadcast goes out from
                            // count 21 on, until a successful connect resets it.
                            if (bleConnectCount > 20) {
                                context.sendBroadcast(new Intent(BleKeepService.BLE_SERVICE_RESET_BROADCAST));
                            } else {
                                scanBluetoothDevice();
                            }
                            bleConnectCount++;
                        }
                        break;

                    case CONNECT_BLE_DEVICE:
                        connectToDevice((BluetoothDevice) msg.obj);
                        break;

                    case SCAN_BLE_DEVICE:
                        scanBluetoothDevice();
                        break;
                }
            }
        };

    }

    private void startSyncSportCountdown() {
        // Generation 2002 bands get no periodic poll. For 2001, 10,000 × 6 = 60,000 ms passes
        // before the first GET_SPORT_DATA.
        if (runFirmwareVersion != 2002) {
            mHandler.sendEmptyMessageDelayed(GET_SPORT_DATA, SLEEP_SCAN_PERIOD * 6);
        }
    }

    private void stopSyncSportCountdown() {
        mHandler.removeMessages(GET_SPORT_DATA);
    }

    private void startScanBluetooth() {
        // Returns at once if a scan is already marked as running, so callbacks are never
        // registered twice.
        if (isScanBle) {
            LogUtils.d("ble scanning");
            return;
        }
        isScanBle = true;
        boolean isSucc;
        // Lollipop and later use the ScanCallback API, older releases use LeScanCallback. Each
        // callback is created once and reused, so stopScanBluetooth can pass the same instance to
        // stop it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScanCallback == null) {
                mScanCallback = setUpScanCallBack();
            }
            isSucc = mBleScanner.scanDevice(true, mScanCallback);
        } else {
            if (mLeScanCallback == null) {
                mLeScanCallback = setUpLeScanCallback();
            }
            isSucc = mBleScanner.scanLeDevice(true, mLeScanCallback);
        }

        // A started scan gets a SCAN_PERIOD timeout. A scan that fails to start clears the flag,
        // drops any old timeout, and retries through SCAN_BLE_DEVICE after the same delay.
        if (isSucc) {
            mHandler.sendEmptyMessageDelayed(SCAN_DEVICE_FAILURE, SCAN_PERIOD);
        } else {
            isScanBle = false;
            mHandler.removeMessages(SCAN_DEVICE_FAILURE);
            mHandler.sendEmptyMessageDelayed(SCAN_BLE_DEVICE, SCAN_PERIOD);
        }
    }

    private BluetoothAdapter.LeScanCallback setUpLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
                // Every advertisement is forwarded without filtering; BleScanner.matchDevice
                // decides on the handler thread whether it is the bound band.
                sendScanDeviceSuccessMessage(device);
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback setUpScanCallBack() {
        return new ScanCallback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                super.onScanResult(callbackType, result);
                sendScanDeviceSuccessMessage(result.getDevice());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    sendScanDeviceSuccessMessage(result.getDevice());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                LogUtils.e("scanfailed: " + errorCode);
                // Only the registration failure code triggers the reset broadcast to
                // BleKeepService. Other codes are only logged, and the pending scan timeout
                // handles recovery.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    context.sendBroadcast(new Intent(BleKeepService.BLE_SERVICE_RESET_BROADCAST));
                }
            }
        };
    }

    private void sendScanDeviceSuccessMessage(BluetoothDevice bluetoothDevice) {
        // Message.obtain takes a pooled message. The device travels in obj and is cast back in the
        // SCAN_DEVICE_SUCCESS case.
        Message mMessage = Message.obtain();
        mMessage.obj = bluetoothDevice;
        mMessage.what = SCAN_DEVICE_SUCCESS;
        mHandler.sendMessage(mMessage);
    }

    /**
     * 停止蓝牙扫描
     */
    private void stopScanBluetooth() {
        // The flag is cleared before stopping, so a new startScanBluetooth is allowed right after.
        // The API chosen matches the one used to start.
        isScanBle = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBleScanner.scanDevice(false, mScanCallback);
        } else {
            mBleScanner.scanLeDevice(false, mLeScanCallback);
        }
    }

    /***
     * 连接已绑定的设备
     */
    private void connectBoundDevice() {
        // getRemoteDevice builds a device from the MAC without scanning. A scan is started only if
        // that returns null, and nothing happens when no MAC is stored.
        if (!TextUtils.isEmpty(mBoundDeviceMacAddr)) {
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mBoundDeviceMacAddr);
            if (remoteDevice != null) {
                connectToDevice(remoteDevice);
            } else {
                startScanBluetooth();
            }
        }
    }

    public void connectToDevice(BluetoothDevice bluetoothDevice) {
        // Checks the adapter state first, so a connect while Bluetooth is off only updates the
        // status.
        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            setBluetoothOffStatus();
            return;
        }

        // Only one connect attempt can be in flight; isBluetoothConnecting is cleared again in
        // both the connected and disconnected callbacks.
        if (bluetoothDevice == null || isBluetoothConnecting) {
            LogUtils.d("ble connecting");
            return;
        }

        if (mGatt == null) {
            LogUtils.d("start ble connecting");
            isBluetoothConnecting = true;
            // The GATT returned by the scanner is kept at once so the callbacks and later writes
            // use it. The connecting state is posted while the link is set up.
            mGatt = mBleScanner.connectToDevice(bluetoothDevice, gattCallback);
            postBleConnectState(SCAN_DEVICE_FAILURE);
        } else {
            LogUtils.d("clear gatt");
            // An old GATT is closed and dropped before reconnecting. The recursive call then sees
            // mGatt null and so takes the connect branch, one level deep.
            mGatt.close();
            mGatt = null;
            connectToDevice(bluetoothDevice);
        }
    }

    /**
     * 升级版和成版兼容版数据回复
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // The link is up but not yet usable. The connected flag is set later, after
                    // descriptors are written or time sync completes.
                    LogUtils.d("STATE_CONNECTED");
                    isBluetoothConnecting = false;
                    bleConnectCount = 0;
                    // Service discovery is delayed 500 ms and run from the handler;
                    // DISCOVER_BLE_SERVICE then calls discoverServices.
                    mHandler.sendEmptyMessageDelayed(DISCOVER_BLE_SERVICE, 500L);
                    // Resets reassembly so the first chunk on the new link can start a packet.
                    mPacketEnd = true;
                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    isBluetoothConnected = false;
                    LogUtils.d("STATE_CONNECTING");
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // Clears the handshake and write position so no half-finished exchange
                    // survives into the next link, and drops all characteristics so stale
                    // references cannot match.
                    LogUtils.d("STATE_DISCONNECTED");
                    isBluetoothConnected = false;
                    isBluetoothConnecting = false;
                    isReceive = false;
                    isReplyCompleted = false;
                    isSyncSleepOk = false;
                    mWriteOffset = 0;
                    // The device cache is refreshed before close so the next discovery reads
                    // services from the band again.
                    mBleScanner.refreshDeviceCache(mGatt);
                    if (gatt != null) {
                        gatt.close();
                    }
                    releseBleChatacteristic();
                    if (mBleScanner.getScanStatus()) {
                        postBleConnectState(COMMAND_EXE_FAILURE);
                    }
                    stopSyncSportCountdown();
                    //关闭命令超时处理
                    closeCommandCountDown();

                    // Without an explicit disConnect, a reconnect is scheduled 1.5 s later. After
                    // disConnect the service stops itself.
                    if (!isDisconnectRequested) {
                        mHandler.sendEmptyMessageDelayed(RECONNECT_BLE_DEVICE, 1500L);
                    } else {
                        stopSelf();
                    }
                    break;

                default:
                    LogUtils.i("STATE_OTHER");
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtils.d("onServicesDiscovered: " + status);
            // 获得BLE服务
            switch (status) {
                // 成功
                case BluetoothGatt.GATT_SUCCESS:
                    discoverBleService(gatt);
                    break;
                // 失败
                default:
                    // Discovery failures are only logged; the command timeout or the next
                    // disconnect drives recovery.
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            readCharacteristicInfo(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // The write status is not checked. Each completed write sends the next 20-byte chunk
            // of mWriteData, or finishes the command when none is left.
            writeCharacteristicInfo(mGatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID mUUID = characteristic.getUuid();
            byte[] changed = characteristic.getValue();
            LogUtils.i("changed = " + ByteUtils.byte2hex(changed));
            // Generation-2001 indications are reassembled with head 0xFE. Once complete, the
            // protobuf body is parsed and answered.
            if (firstIndicateCharacteristic != null && firstIndicateCharacteristic.getUuid().equals(mUUID)) {
                if (getResponseInfo(changed, (byte) 0XFE)) {
                    analysisFristProcPacket();
                }
            } else if (secondNotifyCharacteristic != null && secondNotifyCharacteristic.getUuid().equals(mUUID)) {
                // After a full generation-2002 packet is dispatched, receive and then reply are
                // marked, which completes the exchange and lets sendCmd2Band send the next queued
                // command.
                if (getResponseInfo(changed, (byte) 0XFE)) {
                    resolveSecondProcPacket();
                    setReceiveSuccess();
                    setReplySuccess();
                }
            } else if (secondSportCharacteristic != null && secondSportCharacteristic.getUuid().equals(mUUID)) {
                // Notifications on the generation-2002 sport characteristic go through the same
                // handling as a read result.
                readCharacteristicInfo(characteristic);
            } else if (heartRateCharacteristic != null && heartRateCharacteristic.getUuid().equals(mUUID)) {
                // Heart-rate notifications are forwarded raw without reassembly.
                RealHeartRateEvent realHeartRateEvent = new RealHeartRateEvent(changed);
                BleCmdPoster.postEvent(realHeartRateEvent);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BluetoothGattCharacteristic characteristic = descriptor
                    .getCharacteristic();
            UUID characteristicUUID = characteristic.getUuid();
            // Descriptors are enabled one at a time, each from the completion of the previous one.
            // For a 2002 band the order is second sport, then second notify, then heart rate when
            // present.
            if (secondSportCharacteristic != null && secondSportCharacteristic.getUuid().equals(characteristicUUID)) {
                enableIndicationCharacteristic(secondNotifyCharacteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if (heartRateCharacteristic != null && secondNotifyCharacteristic != null
                    && secondNotifyCharacteristic.getUuid().equals(characteristicUUID)) {
                enableIndicationCharacteristic(heartRateCharacteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if (firstSportCharacteristic != null || secondNotifyCharacteristic != null) {
                // The last descriptor write in the chain lands here. The link is then marked
                // connected, the ready state is posted, which also starts the data pusher, and the
                // sport poll is armed.
                isBluetoothConnected = true;
                postBleConnectState(DISCOVER_BLE_SERVICE);
                startSyncSportCountdown();
            }
        }
    };

    /**
     * 获取返回数据
     */
    public boolean getResponseInfo(byte[] byteBuffer, byte packetHead) {
        // Reassembles one packet from GATT chunks and returns true only when mPacketLength bytes
        // have been collected. For example, a 30-byte packet sent as a 20-byte and a 10-byte chunk
        // returns false and then true.
        boolean hasEnd = false;
        if (byteBuffer == null || byteBuffer.length == 0) {
            return false;
        }
        // Only a chunk starting with the head byte while no packet is open begins a new packet;
        // later chunks are appended by the loop below.
        if (mPacketEnd && byteBuffer[0] == packetHead) {
            if (runFirmwareVersion == 2001) {
                if (byteBuffer.length < PACKET_HEAD_LENGTH) {
                    LogUtils.e("packet head length error");
                    return false;
                }
                // The generation-2001 length covers the whole packet including its 8-byte header,
                // so anything shorter than the header is rejected.
                int packetLength = ByteUtils.twoBytes2int(byteBuffer[2], byteBuffer[3]);
                if (packetLength < PACKET_HEAD_LENGTH) {
                    LogUtils.e("packet length error");
                    return false;
                }
                mPacketLength = packetLength;
                // 解析reqid
                mReqSeq = ByteUtils.twoBytes2int(byteBuffer[6], byteBuffer[7]);
                // A declared length of 30 gives a 22-byte protobuf buffer, which
                // analysisFristProcPacket fills from offset 8.
                mProtoBuffer = new byte[mPacketLength - PACKET_HEAD_LENGTH];
            } else if (runFirmwareVersion == 2002) {
                // Generation 2002 takes the total length from byte 3 as a signed byte, so negative
                // values are rejected and lengths run from 0 to 127.
                if (byteBuffer.length < 4 || byteBuffer[3] < 0) {
                    LogUtils.e("packet length error");
                    return false;
                }
                // For example, byte 3 equal to 7 means a 7-byte packet: the command id is at index
                // 4 and two data bytes sit at indexes 5 and 6.
                mPacketLength = byteBuffer[3];
            }
            // A new buffer is allocated for each packet, so data posted from the previous packet
            // is not overwritten.
            mReceiveData = new byte[mPacketLength];
            mReceviceOffset = 0;
            mPacketEnd = false;
        }
        // Bytes beyond the declared length in the last chunk are dropped by the break, which also
        // closes the packet.
        if (mReceviceOffset < mPacketLength) {
            for (byte receive : byteBuffer) {
                mReceiveData[mReceviceOffset] = receive;
                mReceviceOffset++;
                if (mReceviceOffset >= mPacketLength) {
                    mPacketEnd = true;
                    break;
                }
            }
        }
        if (mPacketEnd) {
            LogUtils.d("receive pack data end");
            hasEnd = true;
        }
        return hasEnd;
    }

    /**
     * 读取回调数据处理
     */
    public void readCharacteristicInfo(BluetoothGattCharacteristic characteristic) {
        // Handles both read results and notifications, matching the characteristic by lower-cased
        // UUID string.
        byte[] msgData = characteristic.getValue();
        if (msgData != null) {
            String requestUUID = characteristic.getUuid().toString().toLowerCase();
            LogUtils.i(" onCharacteristicRead : " + ByteUtils.byte2hex(msgData));
            if (firstSportCharacteristic != null && TextUtils.equals(requestUUID, firstSportCharacteristic.getUuid().toString().toLowerCase())) {
                // The generation-2001 pedometer value is used only when it is exactly 10 bytes.
                // Its first byte is dropped and the other 9 are passed on.
                if (msgData.length == 10) {
                    byte[] mBuff = new byte[msgData.length - 1];
                    System.arraycopy(msgData, 1, mBuff, 0, mBuff.length);
                    resolveSportData(mBuff);
                }
            } else if (secondSportCharacteristic != null && TextUtils.equals(requestUUID, secondSportCharacteristic.getUuid().toString().toLowerCase())) {
                resolveSportData(msgData);
            } else if (batteryCharacteristic != null && TextUtils.equals(requestUUID, batteryCharacteristic.getUuid().toString().toLowerCase())) {
                // A battery read chains a software-version read, since only one GATT read runs at
                // a time. The early return skips the first-connect block.
                readDeviceCharacteristic(softwareVersionCharacteristic);
                EventBus.getDefault().post(new BatteryEvent(msgData));
                return;
            } else if (softwareVersionCharacteristic != null && TextUtils.equals(requestUUID, softwareVersionCharacteristic.getUuid().toString().toLowerCase())) {
                //保存手表版本号
                BandUiStyleStore.saveDeviceFirmwareVersion(msgData);
                // The version read finishes the 8195 type 0x12 request started in sendCmd2Band.
                // setReplySuccess then sends the queued type 7 and 8 commands.
                EventBus.getDefault().post(new FirmwareVersionEvent(msgData));
                setReplySuccess();
                return;
            }

            // Runs once, on the first sport read after discovery. It starts enabling indications,
            // which finishes the setup through the onDescriptorWrite chain.
            if (isConnectDevice) {
                isConnectDevice = false;
                if (firstIndicateCharacteristic != null) {
                    enableIndicationCharacteristic(firstIndicateCharacteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (secondNotifyCharacteristic != null) {
                    enableIndicationCharacteristic(secondSportCharacteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
        }
    }

    public void resolveSportData(byte[] msgData) {
        // Sport data from both generations is posted with TYPE_SECOND, unlike the generation-2001
        // protobuf path in procSendData, which posts TYPE_FIRST.
        TypedPayloadNotifyEvent mWatchSportData = new TypedPayloadNotifyEvent(TypedPayloadNotifyEvent.TYPE_SECOND, msgData);
        EventBus.getDefault().post(mWatchSportData);
        // During setup the SYNC_TIME reply has already been marked, so a reply is marked here only
        // for later reads, such as the 8196 poll.
        if (!isConnectDevice && isBluetoothConnected) {
            setReplySuccess();
        }
    }

    public void discoverBleService(BluetoothGatt bleGatt) {
        boolean isContainFirstService = false;
        // Collects characteristics from every service first and then decides the protocol. A band
        // is treated as 2002 only if all three second-generation characteristics exist.
        List<BluetoothGattService> mSupportedGattServices = bleGatt.getServices();
        for (BluetoothGattService mBluetoothGattService : mSupportedGattServices) {
            UUID mUUID = mBluetoothGattService.getUuid();
            if (GlobalVariable.SECOND_SERVICE_UUID.equals(mUUID)) {
                secondSportCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.SECOND_SPORT_UUID);
                secondWriteCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.SECOND_WRITE_UUID);
                secondNotifyCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.SECOND_NOTIFY_UUID);
                firmwareUpgradeCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.FIRMWARE_UPGRADE_UUID);
            }
            if (GlobalVariable.WCHAT_SERVICE_UUID.equals(mUUID)) {
                isContainFirstService = true;
                firstWriteCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.WCHAT_WRITE_UUID);
                firstIndicateCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.WCHAT_INDICATE_UUID);
                firstSportCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.WCHAT_CURRENT_PEDOMETER_UUID);
            }

            if (GlobalVariable.DEVICE_INFO_SERVICE_UUID.equals(mUUID)) {
                softwareVersionCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.SOFTWARE_VERSION_UUID);
                continue;
            }

            //电量信息
            if (GlobalVariable.BATTERY_SERVICE_UUID.equals(mUUID)) {
                batteryCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.BATTERY_UUID);
                continue;
            }

            if (GlobalVariable.HEART_RATE_SERVICE_UUID.equals(mUUID)) {
                heartRateCharacteristic = mBluetoothGattService.getCharacteristic(GlobalVariable.HEART_RATE_MEASURE_UUID);
            }
        }

        // Generation 2002 starts with a phone-side time sync. Its reply reads the sport
        // characteristic, and that read enables the notifications.
        if (secondSportCharacteristic != null && secondWriteCharacteristic != null && secondNotifyCharacteristic != null) {
            runFirmwareVersion = 2002;
            isConnectDevice = true;
            isReadSport = true;
            syncTimeResponse();
        } else if (isContainFirstService && (firstWriteCharacteristic == null || firstIndicateCharacteristic == null)) {
            // The first-generation service was found but cannot carry commands without its write
            // and indicate characteristics, so the link is dropped through RECONNECT_BLE_DEVICE.
            LogUtils.e("lack Characteristic");
            mHandler.sendEmptyMessage(RECONNECT_BLE_DEVICE);
        } else if (firstSportCharacteristic == null) {
            // Without a pedometer characteristic no time sync is sent from the phone. Indication
            // is enabled at once, and the link is marked connected when the band sends its own
            // time-sync request (cmdId 1).
            isReadSport = false;
            isConnectDevice = false;
            runFirmwareVersion = 2001;
            enableIndicationCharacteristic(firstIndicateCharacteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            // Generation 2001 with a pedometer follows the same order as 2002: time sync, then
            // sport read, then indication enable.
            runFirmwareVersion = 2001;
            isReadSport = true;
            isConnectDevice = true;
            syncTimeResponse();
        }
    }

    public void enableIndicationCharacteristic(BluetoothGattCharacteristic characteristic, byte[] flag) {
        // Writing the client characteristic configuration descriptor is what tells the band to
        // send. The local setCharacteristicNotification only routes callbacks, and the descriptor
        // write result returns to onDescriptorWrite.
        if (mGatt.setCharacteristicNotification(characteristic, true)) {
            //启动该Characteristic notification
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GlobalVariable.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
            // The flag is ENABLE_INDICATION_VALUE or ENABLE_NOTIFICATION_VALUE, depending on what
            // the characteristic supports.
            descriptor.setValue(flag);
            mGatt.writeDescriptor(descriptor);
        }
    }


    public void readDeviceCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Does nothing when there is no GATT link; the result of a read arrives in
        // onCharacteristicRead.
        if (mBluetoothAdapter == null || mGatt == null) {
            LogUtils.e("BluetoothAdapter not initialized");
            return;
        }
        mGatt.readCharacteristic(characteristic);
    }

    private void syncTimeResponse() {
        // Opens a new exchange before writing so that the write completion can mark the reply and
        // continue with the sport read.
        setReceiveSuccess();
        byte[] timeData = null;
        switch (runFirmwareVersion) {
            case 2001:
                // Generation 2001 sends the time as command 4097, the same id procSendData answers
                // for a band-initiated time sync (cmdId 1 + 4096).
                mWriteData = CommandPacker.getFirstVersionWriteData(20002, 4097, TimeUtils.getCurrentTimeData(true), mReqSeq);
                break;
            case 2002:
                // Generation 2002 packs the time-zone time data into a SYNC_TIME frame.
                timeData = TimeUtils.formatTimeZoneData();
                LogUtils.d("time: " + ByteUtils.byte2hex(timeData));
                mWriteData = CommandPacker.getSecondVersionWriteData(BleConstant.SYNC_TIME, timeData);
                break;
        }
        // Only the first chunk is written here; onCharacteristicWrite sends the rest. The timeout
        // is then armed so a lost exchange ends in reconnection.
        mExeCmd = BleConstant.SYNC_TIME;
        writeCharacteristicInfo(mGatt);
        startCommandCoountDown();
    }

    /**
     * 发送数据到手环
     *
     * @param gatt 写入使用的连接
     */
    private void writeCharacteristicInfo(BluetoothGatt gatt) {
        // Sends the next slice of mWriteData and is called again from onCharacteristicWrite until
        // everything is written. For example, a 45-byte frame goes out as 20, 20 and 5 bytes, then
        // a fourth call finds nothing left.
        if (mWriteData == null) {
            LogUtils.e("write data null");
            return;
        }
        isWriteCompleted = false;
        int mLen = mWriteData.length - mWriteOffset;
        // All bytes are sent: the offset resets for the next frame and the write is marked
        // complete. If the reply can't be marked yet, sendCmd2Band sends the next command when the
        // exchange is already finished, or arms the timeout.
        if (mLen <= 0) {
            mWriteOffset = 0;
            isWriteCompleted = true;
            // Commands that expect no answer from the band were marked received before writing, so
            // they complete here when the last chunk is sent.
            if (!setReplySuccess()) {
                LogUtils.d("-----------------------------------");
                sendCmd2Band();
            }
        } else {
            byte[] mBuff;
            // Chunks are capped at 20 bytes, the payload that fits in a write at the default ATT
            // MTU of 23.
            if (mLen > 20) {
                mBuff = new byte[20];
            } else {
                mBuff = new byte[mLen];
            }
            // 取出byte
            System.arraycopy(mWriteData, mWriteOffset, mBuff, 0, mBuff.length);
            BluetoothGattCharacteristic mCharacteristic = null;
            // Firmware upgrade data goes to its own characteristic using write-without-response.
            // Other commands prefer the generation-2002 write characteristic over the 2001 one.
            if (mExeCmd == ByteUtils.byte2int(BleConstant.TRANS_UPGRADE)) {
                mCharacteristic = firmwareUpgradeCharacteristic;
                mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else if (secondWriteCharacteristic != null) {
                mCharacteristic = secondWriteCharacteristic;
            } else if (firstWriteCharacteristic != null) {
                mCharacteristic = firstWriteCharacteristic;
            }
            mCharacteristic.setValue(mBuff);
            LogUtils.i("gatt write :" + ByteUtils.byte2hex(mBuff));
            // A rejected write leaves the offset unchanged and retries the same chunk after 200 ms
            // on the main thread. If the link is gone by then, the write is only marked complete.
            if (!gatt.writeCharacteristic(mCharacteristic)) {
                LogUtils.e("wirte error");
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (mGatt != null && (secondWriteCharacteristic != null || firstWriteCharacteristic != null)) {
                                    writeCharacteristicInfo(mGatt);
                                } else {
                                    isWriteCompleted = true;
                                }
                            }
                        });

            } else {
                // The offset moves only after the stack accepts the chunk, so a retry resends the
                // same bytes.
                mWriteOffset += mBuff.length;
            }
        }
    }

    /**
     * 命令判断逻辑
     */
    private void resolveSecondProcPacket() {
        // Dispatches a complete generation-2002 packet by the command id at index 4. For a 7-byte
        // packet the data is indexes 5 and 6.
        if (mReceiveData != null && mReceiveData.length >= 5) {
            // The id is a signed byte, so the BleConstant case values are compared as signed
            // numbers.
            int cmdId = mReceiveData[4];
            byte[] data = new byte[mPacketLength - 5];
            System.arraycopy(mReceiveData, 5, data, 0, data.length);
            switch (cmdId) {
                case BleConstant.GET_ALARM_LIST:
                    EventBus.getDefault().post(new PacketEvent(data));
                    break;

                case BleConstant.GET_HAND_MODE:
                    if (data.length > 0) {
                        BleCmdPoster.postEvent(new CountEvent(data[0]));
                    }
                    break;

                case BleConstant.GET_FUNCTION_LIST:
                    BleCmdPoster.postEvent(new ResultEvent(data));
                    break;

                case BleConstant.GET_TIME_FORMAT:
                    BandUiStyleStore.saveDeviceTimeSystem(data);
                    break;

                case BleConstant.GET_TURN_WIRST_MODE:
                    //保存手环快看风格
                    BandUiStyleStore.saveDeviceQuiclView(data);
                    break;

                case BleConstant.GET_BAND_UI:
                    EventBus.getDefault().post(new RawDataEvent(data));
                    break;

                case BleConstant.GET_LANG:
                    LogUtils.d("language: " + ByteUtils.byte2hex(data));
                    BleCmdPoster.postEvent(new BufferEvent(data));
                    break;

                case BleConstant.GET_OTHER_MESSAGE:
                    if (data.length > 0) {
                        BleCmdPoster.postEvent(new IndexEvent(data[0]));
                    }
                    break;

                case BleConstant.GET_SEDENTARY_REMINDER:
                    if (data.length > 0) {
                        BleCmdPoster.postEvent(new ValueEvent(data[0]));
                    }
                    break;

                case BleConstant.SYNC_SLEEP:
                    // The flag records that a sleep sync reply arrived during this link; it is
                    // cleared on disconnect and read through isSyncSleepOk.
                    isSyncSleepOk = true;
                    EventBus.getDefault().post(new TypedPayloadEvent(TypedPayloadEvent.TYPE_SECOND, data));
                    break;

                case BleConstant.SYNC_OUT_DATA:
                    PastDataSync.savePastData(data);
                    break;

                case BleConstant.SYNC_DYNAMIC_RATE:
                    LogUtils.d("dynamic rate : " + ByteUtils.byte2hex(data));
                    BleCmdPoster.postEvent(new DynamicRateEvent(data));
                    break;

                case BleConstant.SYNC_24HOUR_HREAT_RATE:
                    HeartRate24HourData heartRate24HourData = HeartRate24HourParser.parse24HourHreatRateData(data);
                    if (heartRate24HourData != null) {
                        BleCmdPoster.postEvent(new HeartRateEvent(heartRate24HourData));
                    }
                    break;

                case BleConstant.SEARCH_PHONE:
                    BandUiStyleStore.findPhone(context);
                    break;

                case BleConstant.DFU_MODE:
                    UpgradeOffsetEvent mUpgradeOffsetEvent = new UpgradeOffsetEvent(data);
                    FirmwareUpgrader.create().transUpgradeBytes(mUpgradeOffsetEvent);
                    break;

                case BleConstant.REQUEST_WEATHER:
                    bleConnectDataManager.pushWeatherInfo(false);
                    break;

                case BleConstant.TAKE_PHOTO:
                    EventBus.getDefault().post(new DeviceCommand102Event());
                    break;

                case BleConstant.MUSIC_CONTROL:
                    LogUtils.d("音乐控制: " + ByteUtils.byte2hex(data));
                    if (data != null && data.length > 0) {
                        MusicKeyController.getInstance(context).reviseMusicStatus(data[0]);
                    }
                    break;

                case BleConstant.RATE_MEASURE:
                    if (data != null && data.length >= 1) {
                        // A first data byte of 0 opens the home screen with mode 1 and the data;
                        // any other value is posted as a heart-rate result.
                        if (data[0] == 0) {
                            HomeActivityLauncher.startHomeActivity(context, 1, data);
                        } else {
                            BleCmdPoster.postEvent(new HeartRateDataEvent(data));
                        }
                    }
                    break;

                case BleConstant.BLOOD_MEASURE:
                    if (data != null && data.length >= 1) {
                        // While the blood pressure screen is measuring, results are posted.
                        // Otherwise a non-stop status opens the home screen with mode 2, and a
                        // stop status posts a calibration event.
                        if (DeviceBloodPressureFragment.isMeasureBlood) {
                            BleCmdPoster.postEvent(new DataEvent(data));
                        } else {
                            if (!MeasureStateChecker.isStopMeasure(data)) {
                                HomeActivityLauncher.startHomeActivity(context, 2, data);
                            } else {
                                BleCmdPoster.postEvent(new BloodCalibrationEvent());
                            }
                        }

                    }
                    break;

                case BleConstant.TEST_COMPLETE:
                    BleCmdPoster.postEvent(new TypedValueEvent(TypedValueEvent.TYPE_FIRST));
                    break;

                case BleConstant.BLOOD_OXYGEN_MEASURE:
                    BleCmdPoster.postEvent(new BloodOxygenEvent(data));
                    break;
            }
        }
    }

    /**
     * 解析第一个版本包数据
     */
    private void analysisFristProcPacket() {
        // The protobuf body starts after the 8-byte header. Only request id 10002 is answered, by
        // writing the reply frame that procSendData puts in mWriteData.
        System.arraycopy(mReceiveData, PACKET_HEAD_LENGTH, mProtoBuffer, 0, mPacketLength - PACKET_HEAD_LENGTH);
        int reqid = ByteUtils.twoBytes2int(mReceiveData[4], mReceiveData[5]);
        // 判断子数据包类型
        if (reqid == 10002 && procSendData()) {
            writeCharacteristicInfo(mGatt);
        }
    }

    /**
     * 处理子包数据
     */
    private boolean procSendData() {
        // 是否需要同步时间
        boolean needSyncTime = false;
        // 获取data子数据
        Wechat.SendDataRequest sendData = null;
        try {
            // A body that fails to parse gives false, so nothing is written back for that packet.
            sendData = Wechat.SendDataRequest.parseFrom(mProtoBuffer);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return false;
        }
        if (sendData != null) {
            ByteString data = sendData.getData();
            // The inner data needs at least the 12-byte header and must start with the two
            // BAND_MAGIC_NUMBER bytes.
            if (data.size() < 12
                    || data.byteAt(0) != GlobalVariable.BAND_MAGIC_NUMBER[0]
                    || data.byteAt(1) != GlobalVariable.BAND_MAGIC_NUMBER[1]) {
                return false;
            }
            // Header fields inside the data: bytes 4–5 give the length, 6–7 the command id and 8–9
            // the sequence, which is echoed in the reply.
            int length = ByteUtils.twoBytes2int(data.byteAt(4), data.byteAt(5));
            int cmdId = ByteUtils.twoBytes2int(data.byteAt(6), data.byteAt(7));
            int reqSeq = ByteUtils.twoBytes2int(data.byteAt(8), data.byteAt(9));
            // Command 2 carries an extra subtype byte at index 12, so its payload starts at 13.
            // For example, cmdId 5 with length 20 gives an 8-byte payload from offset 12.
            int headLength = cmdId == 2 ? 13 : 12;
            if (length < headLength || length > data.size()) {
                LogUtils.e("data length error");
                return false;
            }
            // Marks a received exchange before the reply is written, so the write completion can
            // mark the reply and move the queue on.
            setReceiveSuccess();
            byte[] payload;
            if (cmdId == 2) {
                payload = new byte[length - 13];
                System.arraycopy(data.toByteArray(), 13, payload, 0, payload.length);
            } else {
                payload = new byte[length - 12];
                System.arraycopy(data.toByteArray(), 12, payload, 0, payload.length);
            }
            switch (cmdId) {
                case 1:
                    // 同步时间
                    LogUtils.i("同步时间");
                    // The band asking for time marks the link connected for bands without a
                    // pedometer characteristic, and the reply below carries the current time.
                    postBleConnectState(DISCOVER_BLE_SERVICE);
                    startSyncSportCountdown();
                    isBluetoothConnected = true;
                    needSyncTime = true;
                    break;

                case 7:
                    // 查找手机
                    LogUtils.i("查找手机");
                    BandUiStyleStore.findPhone(context);
                    break;

                case 5:
                    // 同步运动数据
                    LogUtils.i("同步运动数据");
                    EventBus.getDefault().post(new TypedPayloadNotifyEvent(TypedPayloadNotifyEvent.TYPE_FIRST, payload));
                    break;

                case 6:
                    // 同步睡眠数据
                    LogUtils.i("同步睡眠数据");
                    isSyncSleepOk = true;
                    EventBus.getDefault().post(new TypedPayloadEvent(TypedPayloadEvent.TYPE_FIRST, payload));
                    break;

                case 2:
                    LogUtils.i("设备上报状态");
                    // The subtype byte is at index 12. A data block shorter than 14 bytes gets no
                    // reply at all.
                    if (data.size() < 13) {
                        LogUtils.e("data length error");
                        break;
                    }
                    byte subType = data.byteAt(12);
                    if (data.size() < 14) {
                        return false;
                    }

                    switch (subType) {
                        case 0x01:
                            EventBus.getDefault().post(new PacketEvent(payload));
                            break;

                        case 0x12:
                            BandUiStyleStore.saveDeviceInfo(payload);
                            EventBus.getDefault().post(new ChunkEvent(payload));
                            break;
                    }
                    break;
            }

            // The reply echoes the band's command id plus 4096 and its sequence. For example,
            // cmdId 6 is answered as 4102 with no payload, and only cmdId 1 carries the time.
            mWriteData = CommandPacker.getFirstVersionWriteData(20002, cmdId + 4096, needSyncTime
                    ? TimeUtils.getCurrentTimeData(true) : null, reqSeq);
            return true;
        }

        return false;
    }

    private synchronized void setReceiveSuccess() {
        // Opens a new exchange when none is received yet, or when the previous one is already
        // answered. While an exchange is received but not yet answered, it does nothing.
        if (!isReceiveComleted() || isReplyComleted()) {
            LogUtils.i("---setReceiveSuccess----");
            isReplyCompleted = false;
            isReceive = true;
        }
    }

    private synchronized boolean setReplySuccess() {
        boolean isSucc = false;
        // Completes the open exchange only once: it cancels the timeout, posts the completion
        // event for mExeCmd and sends the next queued command. It returns false when nothing was
        // received or the reply was already marked.
        if (isReceiveComleted() && !isReplyComleted()) {
            isSucc = true;
            //关闭命令超时处理
            closeCommandCountDown();
            LogUtils.i("---setReplySuccess----" + mExeCmd);
            isReplyCompleted = true;
            switch (mExeCmd) {
                case BleConstant.SET_HAND_MODE:
                    BleCmdPoster.postEvent(new BleDominantHandSendEvent());
                    break;

                case BleConstant.SET_FUNCTION_LIST:
                    BleCmdPoster.postEvent(new Command21ReplyEvent());
                    break;

                case BleConstant.SET_BAND_UI:
                    EventBus.getDefault().post(new DeviceScreenUiSendEvent());
                    break;

                case BleConstant.SET_LANG:
                    BleCmdPoster.postEvent(new BleLanguageSendEvent());
                    break;

                case BleConstant.SET_OTHER_MESSAGE:
                    BleCmdPoster.postEvent(new Command21ReplyEvent());
                    break;

                case BleConstant.SET_SEDENTARY_REMINDER:
                    BleCmdPoster.postEvent(new BleSedentaryReminderSendEvent());
                    break;

                case BleConstant.SYNC_TIME:
                    // The time-sync reply is followed by a sport read instead of the next command.
                    // Switching mExeCmd to 8196 means the read result completes as a sport
                    // command.
                    if (secondSportCharacteristic != null) {
                        readDeviceCharacteristic(secondSportCharacteristic);
                    } else if (firstSportCharacteristic != null) {
                        readDeviceCharacteristic(firstSportCharacteristic);
                    }
                    mExeCmd = 8196;
                    // 等待运动数据读取回调,不发送下一条命令
                    return isSucc;

                // For 8194 the event depends on the type byte taken from the payload. Types 2 and
                // 6 both clear the push-user-info setting.
                case 8194:
                    switch (mExeType) {
                        case 1:
                            EventBus.getDefault().post(new DailyAlarmSendEvent());
                            EventBus.getDefault().post(new AlarmSwitchSendEvent());
                            break;
                        case 2:
                            AppSettings.setPushUserInfo(false);
                            break;
                        case 6:
                            AppSettings.setPushUserInfo(false);
                            break;
                        case 7:
                            EventBus.getDefault().post(new BleTimeStyleSendEvent());
                            break;
                        case 8:
                            EventBus.getDefault().post(new BleQuickViewSendEvent());
                            break;
                    }
                    break;

                case 8198:
                    EventBus.getDefault().post(new FindDeviceEvent());
                    break;

                // Marks DFU mode and refreshes the GATT cache, so the expected disconnect goes to
                // the DFU branches of the scan and reconnect handlers.
                case 8199:
                    LogUtils.i("dfu 命令推送成功");
                    mBleScanner.setDfu(true);
                    mBleScanner.refreshDeviceCache(mGatt);
                    EventBus.getDefault().post(new DfuSendEvent());
                    break;

                case 8201:
                    AppSettings.setWeatherPushDate(System.currentTimeMillis());
                    break;
            }
            // Every completed reply except SYNC_TIME moves the queue on at once.
            sendCmd2Band();
        }
        return isSucc;
    }

    private synchronized boolean sendCmd2Band() {
        boolean isHandled = false;
        // Sends the next command only when the previous exchange was received, answered and fully
        // written. In any other case it only arms the timeout, so a stuck exchange ends in
        // reconnection.
        if (isReceiveComleted() && isReplyComleted()) {
            if (isWriteCompleted) {
                // 取消关闭计时
                closeCommandCountDown();
                // 发送完数据
                if (!mCmdQueue.hasCmd()) {
                    // An empty queue counts as handled and leaves the link idle.
                    isHandled = true;
                } else {
                    BleCommand cmd = mCmdQueue.remove();
                    if (cmd == null) {
                        isHandled = true;
                    } else {
                        int cmdID = cmd.getCmd();
                        mExeCmd = cmdID;
                        byte[] msgData = cmd.getData();
                        // Commands 8194 and 8195 keep their first data byte as the type. This
                        // assumes their payload has at least one byte.
                        if (mExeCmd == 8194 || mExeCmd == 8195) {
                            mExeType = msgData[0];
                        } else {
                            mExeType = 0x00000000;
                        }
                        LogUtils.i("cmdID : " + mExeCmd + "---- mType: " + mExeType);
                        // The sport command is carried out as a characteristic read, not a write.
                        // The read callback then marks the reply and continues the queue.
                        if (cmdID == 8196 && isReadSport) {
                            BluetoothGattCharacteristic mBluetoothCharacteristic = null;
                            if (secondSportCharacteristic != null) {
                                mBluetoothCharacteristic = secondSportCharacteristic;
                            } else if (firstSportCharacteristic != null) {
                                mBluetoothCharacteristic = firstSportCharacteristic;
                            }

                            setReceiveSuccess();
                            //手环读取到运动数据
                            readDeviceCharacteristic(mBluetoothCharacteristic);
                            return true;
                        }

                        if (runFirmwareVersion == 2002) {
                            // On generation 2002, type 0x12 of 8195 is served by reading battery
                            // and then version, and types 7 and 8 are queued behind it.
                            if (mExeCmd == 8195 && mExeType == 0x12) {
                                setReceiveSuccess();
                                mCmdQueue.insertCmdQueue(new BleCommand(
                                        new byte[]{0x07}, 8195), -1);
                                mCmdQueue.insertCmdQueue(new BleCommand(
                                        new byte[]{0x08}, 8195), -1);
                                readDeviceCharacteristic(batteryCharacteristic);
                                return true;
                            }
                        }

                        // These commands get no answer packet, so they are marked received now and
                        // complete when the write ends. For 2002, dataPush decides this flag again
                        // after translating the id.
                        if (cmdID == 8193
                                || cmdID == 8194
                                || cmdID == 8201
                                || cmdID == 8199
                                || cmdID == 8198) {
                            setReceiveSuccess();
                        } else {
                            isReceive = false;
                        }
                        // dataPush builds the frame and writes its first chunk; the timeout then
                        // covers the whole exchange.
                        dataPush(cmdID, msgData);
                        startCommandCoountDown();
                        isHandled = true;
                    }
                }
            } else {
                // A write still in progress blocks the next command; the timeout cuts the link if
                // it never finishes.
                LogUtils.e("isWriteCompleted: " + isWriteCompleted);
                startCommandCoountDown();
            }
        } else {
            LogUtils.e("isReceiveComleted: " + isReceiveComleted());
            LogUtils.e("isReplyComleted: " + isReplyComleted());
            // Only arms the timeout; a pending timer is not restarted, so the 10 s count runs from
            // the first stalled attempt.
            startCommandCoountDown();
        }
        return isHandled;
    }

    private void dataPush(int cmdID, byte[] msgData) {
        int cmdFormat;
        // Generation 2001 wraps the command with CommandPacker and the last band sequence.
        switch (runFirmwareVersion) {
            case 2001:
                mWriteData = CommandPacker.getFirstVersionWriteData(30001, cmdID, msgData, mReqSeq);
                break;
            case 2002:
                // Generation 2002 maps the command and type to its own id; a mapped value of 0
                // keeps the original id.
                cmdFormat = CommandPacker.cmdFormat(2002, mExeCmd, mExeType);
                if (cmdFormat != 0) {
                    cmdID = cmdFormat;
                }

                switch (cmdID) {
                    // These requests expect a data packet back, so the exchange stays open until
                    // resolveSecondProcPacket marks it. All other ids complete when the write
                    // ends.
                    case BleConstant.GET_ALARM_LIST:
                    case BleConstant.GET_TIME_FORMAT:
                    case BleConstant.GET_TURN_WIRST_MODE:
                    case BleConstant.GET_BAND_UI:
                    case BleConstant.SYNC_SLEEP:
                    case BleConstant.SYNC_OUT_DATA:
                        isReceive = false;
                        break;

                    default:
                        setReceiveSuccess();
                        break;
                }

                // Drops the type byte from the payload; for example {0x07, a, b} with type 7 is
                // sent as {a, b}.
                if (mExeType > 0 && msgData != null && msgData.length > 0) {
                    byte[] mBuff = new byte[msgData.length - 1];
                    System.arraycopy(msgData, 1, mBuff, 0, msgData.length - 1);
                    msgData = mBuff;
                }

                // Upgrade bytes are written unframed and go to the firmware upgrade characteristic
                // in writeCharacteristicInfo.
                if (cmdID == BleConstant.TRANS_UPGRADE) {
                    mWriteData = msgData;
                } else {
                    mWriteData = CommandPacker.getSecondVersionWriteData(cmdID, msgData);
                }
                break;
        }
        // Writes only the first chunk; onCharacteristicWrite sends the rest.
        writeCharacteristicInfo(mGatt);
    }

    private synchronized void matchBluetoothDevice(BluetoothDevice mDevice) {
        // Once the scanner matches the bound band, the scan stops and its timeout is cancelled
        // before a connect is queued.
        if (mBleScanner.matchDevice(mDevice)) {
            stopScanBluetooth();
            mHandler.removeMessages(SCAN_DEVICE_FAILURE);
            mHandler.removeMessages(SEND_PERIOD);
            sendBleDeviceConnectMessage(mDevice);
        }
    }

    private void sendBleDeviceConnectMessage(BluetoothDevice mDevice) {
        Message mMessage = Message.obtain();
        mMessage.what = CONNECT_BLE_DEVICE;
        mMessage.obj = mDevice;
        // The connect runs 300 ms later through CONNECT_BLE_DEVICE, after the scan has been
        // stopped.
        mHandler.sendMessageDelayed(mMessage, 300L);
    }

    private void releseBleChatacteristic() {
        // Clears every characteristic from the last link so UUID matching cannot hit stale
        // objects. discoverBleService sets them again.
        firstWriteCharacteristic = null;
        firstIndicateCharacteristic = null;
        firstSportCharacteristic = null;
        secondNotifyCharacteristic = null;
        secondSportCharacteristic = null;
        secondWriteCharacteristic = null;
        batteryCharacteristic = null;
        softwareVersionCharacteristic = null;
        firmwareUpgradeCharacteristic = null;
        heartRateCharacteristic = null;
    }

    /**
     * 关闭命令发送超时机制
     */
    private void closeCommandCountDown() {
        // Removes the pending timeout, so the next startCommandCoountDown starts a full 10 s count
        // again.
        if (mHandler.hasMessages(COMMAND_EXE_FAILURE)) {
            mHandler.removeMessages(COMMAND_EXE_FAILURE);
        }
    }

    /**
     * 开启命令发送超时机制
     */
    private void startCommandCoountDown() {
        // Does nothing while a timeout is already pending, so repeated calls never push the
        // deadline back.
        if (!mHandler.hasMessages(COMMAND_EXE_FAILURE)) {
            mHandler.sendEmptyMessageDelayed(COMMAND_EXE_FAILURE, SEND_PERIOD);
        }
    }

    public static boolean isRunning() {
        return service != null;
    }

    public boolean isReplyComleted() {
        return isReplyCompleted;
    }

    public boolean isReceiveComleted() {
        return isReceive;
    }

    public static boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    public static boolean isBluetoothConnecting() {
        // Counts a running scan as connecting, so onStartCommand does not begin a second attempt
        // during a scan.
        return isScanBle || isBluetoothConnecting;
    }

    public boolean isReadSport() {
        return isReadSport;
    }

    public boolean isSyncSleepOk() {
        return isSyncSleepOk;
    }

    /**
     * 是否找到固件升级特征
     */

    public boolean hasFirmwareUpgradeCharacteristic() {
        return firmwareUpgradeCharacteristic != null;
    }


    /**
     * 关闭蓝牙连接
     */
    public void closeBluetoothGatt() {
        // Disconnects, refreshes the device cache and closes the GATT. mGatt keeps its reference,
        // and connectToDevice closes it again before the next connect.
        if (mGatt != null) {
            mGatt.disconnect();
            //做更新Device Cache的支持
        }
        if (mGatt != null) {
            mBleScanner.refreshDeviceCache(mGatt);
        }

        if (mGatt != null) {
            mGatt.close();
        }
    }

    public void disConnect() {
        // The flag is set before closing, so the disconnect callback calls stopSelf instead of
        // scheduling a reconnect.
        isDisconnectRequested = true;
        closeBluetoothGatt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static flags outlive the instance, so they are cleared here for a service that is
        // started again later.
        isBluetoothConnected = false;
        isScanBle = false;
        isBluetoothConnecting = false;
        EventBus.getDefault().unregister(this);
        mBleScanner.setDfu(false);
        service = null;
        releseBleChatacteristic();
        postBleConnectState(COMMAND_EXE_FAILURE);
        if (mGatt != null) {
            mGatt.close();
        }
        // Removes every pending handler message, so no scan, connect, reconnect or timeout runs
        // after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopSyncSportCountdown();
        if (mBleScanner.getScanStatus()) {
            stopScanBluetooth();
        }
    }
}
