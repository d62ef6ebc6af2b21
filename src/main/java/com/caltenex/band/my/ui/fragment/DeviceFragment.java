/*
 * Shows the bound band's details, connection state, battery level and a grid of feature options,
 * and sends the user to the scan, purchase, removal, feature and firmware screens. Data comes in
 * three ways: EventBus events handled on the main thread, a broadcast receiver for two SDK
 * actions, and results from the firmware presenter or the YC upgrade manager. These update shared
 * fields (battery scale, known firmware info, option map) and then redraw. The view must be bound
 * and the receivers registered in onCreateView before onLazyInitView and the event handlers touch
 * views. onDestroyView undoes the bindings and registrations.
 */
package com.caltenex.band.my.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.scan.BleScanner;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.AppPreferences;
import com.caltenex.band.my.ble.device2.FirmwareUpgradeManager;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.BatteryEvent;
import com.caltenex.band.my.event.BooleanEvent;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.ChunkEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.DeviceDfuSuccessEvent;
import com.caltenex.band.my.event.FirmwareVersionEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.model.bean.FirmwareVersionInfo;
import com.caltenex.band.my.presenter.CheckFirmwareVersionPresenter;
import com.caltenex.band.my.presenter.impl.FirmwareCheckPresenterImpl;
import com.caltenex.band.my.ui.activity.DeviceFirmwareUpgradeActivity;
import com.caltenex.band.my.ui.activity.DeviceFunctionActivity;
import com.caltenex.band.my.ui.activity.DeviceOtherSettingActivity;
import com.caltenex.band.my.ui.activity.DeviceScreenChooceAcivity;
import com.caltenex.band.my.ui.activity.EnBandUpgradeHintActivity;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.MessageManageActivity;
import com.caltenex.band.my.ui.activity.ScanBandActivity;
import com.caltenex.band.my.ui.activity.SmartAlarmActivity;
import com.caltenex.band.my.ui.adapter.DeviceOptionAdapter;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.view.FirmwareUpgradeView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.camera.CameraActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.TaobaoUtils;
import com.yc.pedometer.b.d;
import com.yc.pedometer.sdk.OnServerCallbackListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements FirmwareUpgradeView so the presenter created in onCreateView can report version-check
 * results back through newFirmwareVersionInfo and the other callbacks.
 */
public class DeviceFragment extends CrpBaseFragment implements FirmwareUpgradeView {

    /**
     * Request code sent with the scan screen; onActivityResult reacts only when this code comes
     * back with RESULT_OK.
     */
    public static final int BOUND_DEVICE = 110;

    /**
     * Passed unchanged to TaobaoUtils.openTaobao when the buy button is clicked;
     * setBuyDeviceVisibility hides that button outside simplified-Chinese locales.
     */
    private static final String BAND_BUY_URL = "item.taobao.com/item.htm?id=100000000000";
    @BindView(R.id.unbound_device_area)
    LinearLayout unboundDeviceArea;
    @BindView(R.id.tv_device_mac_addr)
    TextView tvDeviceMacAddr;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_connect_state)
    TextView tvDeviceConnectState;
    @BindView(R.id.tv_device_battery_precent)
    TextView tvDeviceBatteryPrecent;
    @BindView(R.id.device_option_list)
    GridView deviceOptionList;
    @BindView(R.id.btn_buy_device)
    Button btnBuyDevice;
    @BindView(R.id.device_base_info_area)
    LinearLayout deviceBaseInfoArea;
    @BindView(R.id.device_batttery_state)
    RelativeLayout deviceBattteryState;
    @BindView(R.id.iv_device_battery_precent)
    ImageView ivDeviceBatteryPrecent;
    @BindView(R.id.tv_device_remove_band)
    TextView tvDeviceRemoveBand;
    @BindView(R.id.ll_device_area)
    LinearLayout llDeviceArea;
    /**
     * Holds the ButterKnife binding from onCreateView and is released in onDestroyView, after
     * which the bound views must not be used.
     */
    Unbinder unbinder;


    /**
     * Pixels of battery bar per percent point, with -1 meaning not yet measured. While it is not
     * positive, setDeviceBattery draws nothing. Once measured it is never recomputed.
     */
    private float mBatteryWidthSacle = -1;
    /**
     * Maps each option label to its icon. Insertion order is both the grid order and the order the
     * click listener uses to turn a position back into a label. Labels are the keys, so two
     * options with the same text would collapse into one entry.
     */
    private LinkedHashMap<String, Integer> mDeviceOptionRes = new LinkedHashMap<>();
    private DeviceOptionAdapter mDeviceOptionAdapter;
    /**
     * Created fresh in each onCreateView; checkFirmwareVersion depends on it being non-null.
     */
    private CheckFirmwareVersionPresenter mFirmwareVersionPresenter;
    /**
     * One-shot guard for the upgrade hint. showEnUpgradeHint clears it, and a connect-state event
     * with the connected label sets it again.
     */
    private boolean isCheckEnBand = true;
    /**
     * Non-null means an update is known. It makes both version checks return early and tells the
     * adapter to mark the firmware option. It is cleared after a successful DFU and on band
     * removal so checks can run again.
     */
    private FirmwareVersionInfo mFirmwareVersionInfo;
    /**
     * Set only for YC XY bands in onCreateView, and nulled on removal. checkYcFirmwareVersion,
     * setYcFirmwareVersionListener and onDestroyView all skip their work when it is null.
     */
    private FirmwareUpgradeManager mYcFirmwareUpgradeManager;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads arguments.
     */
    public static DeviceFragment newInstance() {
        Bundle args = new Bundle();
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registration makes the @Subscribe methods live from this point on. It is paired with the
        // unregister in onDestroyView, so a view recreated without that call would register twice.
        EventBus.getDefault().register(this);

        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        mFirmwareVersionPresenter = new FirmwareCheckPresenterImpl((HomeActivity) getActivity(), this);
        // Paired with unregisterReceiver in onDestroyView; skipping either side leaks the receiver
        // or fails to unregister it.
        registerTTBatteryBroadcast();
        if (BandTypes.isYcXyBand()) {
            mYcFirmwareUpgradeManager = FirmwareUpgradeManager.getInstance(CrpApplication.getContext());
            // The upgrade manager is a shared instance taken from the application context. Its
            // receiver is registered per view and undone in onDestroyView or on removal.
            mYcFirmwareUpgradeManager.registerUpgradeBroadcastReceiver();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors onCreateView. The band-type check is made again at teardown, and the null check
        // covers a manager already released by removeBand.
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(mTTBatteryReceiver);
        if (BandTypes.isYcXyBand() && mYcFirmwareUpgradeManager != null) {
            mYcFirmwareUpgradeManager.unregisterUogradeBroadcastReceiver();
        }
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set Fragment's private child fragment manager field to null on
            // detach. If the field is missing or cannot be accessed, the exception is rethrown as
            // RuntimeException and detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the scan screen refreshes the bound-device panel. It then
        // posts BooleanEvent(true) for other subscribers; removeBand posts the false counterpart.
        if (requestCode == BOUND_DEVICE && resultCode == Activity.RESULT_OK) {
            setDeviceInfo();
            EventBus.getDefault().post(new BooleanEvent(true));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible it re-requests device info, measures the battery
        // bar if needed, refreshes the connection label and rechecks YC firmware.
        if (!hidden) {
            // 获取设备信息和电量信息
            getBleDeviceInfo();
            getBatteryWidth();
            getBleConnectState();
            checkYcFirmwareVersion();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Connection state is read first; the battery part of that call draws nothing until
        // getBatteryWidth has measured the bar.
        getBleConnectState();

        setDeviceInfo();
        setBuyDeviceVisibility();
        // Builds the option grid and creates the adapter. This must happen before
        // setYcFirmwareVersionListener, whose callback refreshes that adapter.
        setDeviceOptionList();

        setYcFirmwareVersionListener();
    }

    /**
     * 注册TT手表电量广播
     */
    private void registerTTBatteryBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Both actions come from the SDK class d and are told apart again in mTTBatteryReceiver.
        filter.addAction(d.ab);
        filter.addAction(d.ac);
        getContext().registerReceiver(mTTBatteryReceiver, filter);
    }


    /**
     * 连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectStateEvent(BleConnectStateEvent event) {
        // Codes not listed leave state null. setDeviceConnectState ignores null, so the label
        // keeps its previous text while the battery is still redrawn.
        String state = null;
        switch (event.state) {
            case 1003:
                state = getString(R.string.ble_state_disconnected);
                break;
            case 1008:
                state = getString(R.string.bluetooth_unopened);
                break;
            case 1004:
                // Re-arms the upgrade hint so it can show again after this state arrives.
                isCheckEnBand = true;
                state = getString(R.string.ble_state_connected);
                break;
            case 1001:
                state = getString(R.string.ble_state_connecting);
                break;
            default:
                break;
        }
        setDeviceConnectState(state);
        setDeviceBattery();
    }

    /**
     * 更新电量，再检测固件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoSyncEvent(ChunkEvent chunkEvent) {
        // The event's content is not read; it only triggers a battery redraw followed by a
        // firmware check.
        setDeviceBattery();
        checkFirmwareVersion();
    }

    /**
     * 更新TT手表电量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBatterySyncEvent(BatteryEvent batteryEvent) {
        byte[] payloadData = batteryEvent.data;
        // A null or empty payload is ignored. Otherwise the first byte is the percent, widened to
        // int with its sign, so 0 to 127 pass through unchanged.
        if (payloadData != null && payloadData.length > 0) {
            updateDeviceBattery(payloadData[0]);
        }
    }

    /**
     * 获取固件版本后，判断是否弹绳圈升级提示和检测手环固件更新.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareVersionEvent(FirmwareVersionEvent event) {
        // The hint is shown before the update check so both can appear after a version arrives.
        showEnUpgradeHint();
        checkFirmwareVersion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBDeviceDfuSuccessEvent(DeviceDfuSuccessEvent event) {
        // Forgetting the known update lets later checks run again and redraws the grid without the
        // update marker.
        mFirmwareVersionInfo = null;
        setDeviceOptionList();
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.btn_bound_device, R.id.btn_buy_device, R.id.tv_device_remove_band})
    public void onClick(View view) {
        // One handler serves the bind, buy and remove buttons. Binding waits for a result under
        // BOUND_DEVICE.
        switch (view.getId()) {
            case R.id.btn_bound_device:
                Intent intent = new Intent(getActivity(), ScanBandActivity.class);
                startActivityForResult(intent, BOUND_DEVICE);
                break;
            case R.id.btn_buy_device:
                //调用淘宝
                TaobaoUtils.openTaobao(getContext(), BAND_BUY_URL);
                break;
            case R.id.tv_device_remove_band:
                removeBand();
                break;
        }
    }

    private void removeBand() {
        // Style 1 dialog. Title and texts are set after show() and still take effect because the
        // dialog is already created.
        CrpAlertDialog removeBandDialog = new CrpAlertDialog(getContext(), 1);
        removeBandDialog.show();
        removeBandDialog.setTitleText(getString(R.string.remove_band_hint));
        removeBandDialog.setConfirmButtonText(getString(R.string.remove));
        removeBandDialog.setCancelClickListener(new CrpAlertDialog.OnCrpClickListener() {
            @Override
            public void onClick(CrpAlertDialog crpAlertDialog) {
                crpAlertDialog.dismiss();
            }
        });
        removeBandDialog.setConfirmClickListener(new CrpAlertDialog.OnCrpClickListener() {
            @Override
            public void onClick(CrpAlertDialog crpAlertDialog) {
                // Stops the connection service, resets sync dates to 0 and clears the stored
                // address, scan name, firmware version and alarm flag, then removes the bond.
                // setDeviceInfo runs after the address is cleared so the unbound layout appears.
                BleStatusHelper.stopBluetoothConnectService(getContext());
                AppSettings.setSyncPastStepDate(0L);
                AppSettings.setSyncPastSleepDate(0L);
                AppSettings.setBoundMacAddr("");
                AppSettings.setWechatQrticket("");
                AppSettings.setBoundDeviceScanName("");
                AppSettings.setDeviceFirmwareVersion("");
                AppSettings.setSendAllAlarmOfTTStatus(false);
                BleScanner.getInstance(getContext()).removeBond();
                setDeviceInfo();
                mFirmwareVersionInfo = null;
                // The manager's receiver is released here and the field nulled, so onDestroyView
                // and checkYcFirmwareVersion skip it. It is not recreated until onCreateView runs
                // again.
                if (mYcFirmwareUpgradeManager != null) {
                    mYcFirmwareUpgradeManager.unregisterUogradeBroadcastReceiver();
                }
                mYcFirmwareUpgradeManager = null;
                // Posts BooleanEvent(false), then rebuilds the options for whatever band type
                // remains reported.
                EventBus.getDefault().post(new BooleanEvent(false));
                setDeviceOptionList();
                crpAlertDialog.dismiss();
            }
        });
    }

    /**
     * 显示设备信息.
     */
    private void setDeviceInfo() {
        // An empty stored address selects the unbound layout: the remove link and info area are
        // hidden, and the placeholder background is shown.
        String macAddr = AppSettings.getBoundMacAddr();
        if (TextUtils.isEmpty(macAddr)) {
            tvDeviceRemoveBand.setVisibility(View.GONE);
            deviceBaseInfoArea.setVisibility(View.GONE);
            unboundDeviceArea.setVisibility(View.VISIBLE);
            llDeviceArea.setBackgroundResource(R.drawable.img_nodevice);
        } else {
            tvDeviceRemoveBand.setVisibility(View.VISIBLE);
            deviceBaseInfoArea.setVisibility(View.VISIBLE);
            unboundDeviceArea.setVisibility(View.GONE);
            tvDeviceMacAddr.setText(macAddr);
            String deviceScanName = AppSettings.getBoundDeviceScanName();
            int productImg = BandTypes.getDeviceProductImg(deviceScanName, true);
            // A non-positive image result leaves the current background unchanged.
            if (productImg > 0) {
                llDeviceArea.setBackgroundResource(productImg);
            }

            String deviceProductName = BandTypes.getDeviceProductName(deviceScanName);
            // An empty product name keeps whatever name text was shown before.
            if (!TextUtils.isEmpty(deviceProductName)) {
                tvDeviceName.setText(deviceProductName);
            }
        }
    }

    /**
     * 根据蓝牙连接状态，获取设备连接状态.
     */
    private void getBleConnectState() {
        String deviceState = null;
        // STATUS_NOT_RUNNING shares the connected label with STATUS_CONNECTED. Unlisted statuses
        // give null, and the label is left unchanged.
        switch (BleStatusHelper.getBleConnectionStatus()) {
            case BleStatusHelper.STATUS_DISCONNECTED:
                deviceState = getString(R.string.ble_state_disconnected);
                break;
            case BleStatusHelper.STATUS_UNKNOWN:
                deviceState = getString(R.string.bluetooth_unopened);
                break;
            case BleStatusHelper.STATUS_CONNECTED:
            case BleStatusHelper.STATUS_NOT_RUNNING:
                deviceState = getString(R.string.ble_state_connected);
                break;
            case BleStatusHelper.STATUS_CONNECTING:
                deviceState = getString(R.string.ble_state_connecting);
                break;
            default:
                break;
        }
        setDeviceConnectState(deviceState);
        setDeviceBattery();
    }

    /**
     * 设置购买手环URL的显示.
     */
    private void setBuyDeviceVisibility() {
        // Only ever hides the button; its visible state comes from the layout, and nothing here
        // shows it again.
        if (!LanguageUtils.isSimplified()) {
            btnBuyDevice.setVisibility(View.GONE);
        }
    }

    private void setDeviceConnectState(String deviceState) {
        // Null or empty text is ignored so an unmapped state does not blank the label.
        if (!TextUtils.isEmpty(deviceState)) {
            tvDeviceConnectState.setText(deviceState);
        }
    }

    private void setDeviceOptionList() {
        // The map is cleared and rebuilt on every call. The XY check comes first, so an XY band
        // never reaches the plain YC branch. Other bands add dial, function and shutter only when
        // BandTypes reports those features.
        mDeviceOptionRes.clear();
        if (BandTypes.isYcXyBand()) {
            mDeviceOptionRes.put(getString(R.string.device_dial_chooce), R.drawable.btn_dial_selector);
            mDeviceOptionRes.put(getString(R.string.device_notification), R.drawable.btn_notification_selector);
            mDeviceOptionRes.put(getString(R.string.device_daily_alarm), R.drawable.btn_alarm_selector);
            mDeviceOptionRes.put(getString(R.string.device_shutter), R.drawable.btn_shutter_selector);
            mDeviceOptionRes.put(getString(R.string.device_other_setting), R.drawable.btn_device_setting_selector);
            mDeviceOptionRes.put(getString(R.string.device_firmware_update), R.drawable.btn_firmware_update_selector);
        } else if (BandTypes.isYcBand()) {
            mDeviceOptionRes.put(getString(R.string.device_notification), R.drawable.btn_notification_selector);
            mDeviceOptionRes.put(getString(R.string.device_daily_alarm), R.drawable.btn_alarm_selector);
            mDeviceOptionRes.put(getString(R.string.device_shutter), R.drawable.btn_shutter_selector);
            mDeviceOptionRes.put(getString(R.string.device_other_setting), R.drawable.btn_device_setting_selector);
        } else {
            if (BandTypes.hasDialChooce()) {
                mDeviceOptionRes.put(getString(R.string.device_dial_chooce), R.drawable.btn_dial_selector);
            }
            if (BandTypes.hasCustomFunction()) {
                mDeviceOptionRes.put(getString(R.string.device_function), R.drawable.btn_function_selector);
            }
            mDeviceOptionRes.put(getString(R.string.device_notification), R.drawable.btn_notification_selector);
            mDeviceOptionRes.put(getString(R.string.device_daily_alarm), R.drawable.btn_alarm_selector);
            if (BandTypes.hasShutter()) {
                mDeviceOptionRes.put(getString(R.string.device_shutter), R.drawable.btn_shutter_selector);
            }
            mDeviceOptionRes.put(getString(R.string.device_other_setting), R.drawable.btn_device_setting_selector);
            mDeviceOptionRes.put(getString(R.string.device_firmware_update), R.drawable.btn_firmware_update_selector);
        }

        // The first call creates the adapter and attaches the click listener. Later calls pass
        // whether an update is known and a fresh copy of the entries in map order.
        if (mDeviceOptionAdapter == null) {
            mDeviceOptionAdapter = new DeviceOptionAdapter(getContext(), mDeviceOptionRes);
            deviceOptionList.setAdapter(mDeviceOptionAdapter);
            deviceOptionList.setOnItemClickListener(mDeviceOptionListener);
        } else {
            mDeviceOptionAdapter.setFirmwareUpdate(mFirmwareVersionInfo != null);
            mDeviceOptionAdapter.updateOptionData(new ArrayList<>(mDeviceOptionRes.entrySet()));
        }
    }


    /**
     * 更新手环电量.
     *
     * @param precent 电量.
     */
    private void updateDeviceBattery(int precent) {
        // Stores the new percent, then redraws from the stored setting rather than from the
        // argument.
        BandUiStyleStore.saveDeviceBattery(precent);
        setDeviceBattery();
    }

    /**
     * 根据连接状态，设置设备的电量.
     */
    private void setDeviceBattery() {
        // Nothing is drawn until the bar width has been measured, so early battery updates are
        // only stored.
        if (mBatteryWidthSacle <= 0) {
            return;
        }
        int precent = AppSettings.getDeviceBattery();
        // Connected and disconnected states use different battery artwork for both the frame and
        // the fill.
        if (BleStatusHelper.isConnected()) {
            deviceBattteryState.setBackgroundResource(R.drawable.ic_battery_0);
            ivDeviceBatteryPrecent.setBackgroundResource(R.drawable.ic_battery_1);
        } else {
            deviceBattteryState.setBackgroundResource(R.drawable.ic_battery_d_0);
            ivDeviceBatteryPrecent.setBackgroundResource(R.drawable.ic_battery_d_1);
        }

        tvDeviceBatteryPrecent.setText(precent + "%");
        ViewGroup.LayoutParams layoutParams = ivDeviceBatteryPrecent.getLayoutParams();
        // Fill width is percent times scale. For example, a 200 px bar gives a scale of 2.0, so
        // 45% draws 90 px.
        layoutParams.width = (int) (precent * mBatteryWidthSacle);
        ivDeviceBatteryPrecent.setLayoutParams(layoutParams);
    }

    /**
     * 获取电量区域的宽度.
     */
    private void getBatteryWidth() {
        // 宽度为 正的即不处理.
        if (mBatteryWidthSacle > 0) {
            return;
        }
        // Posting to the view defers the measurement until after layout, when getWidth is
        // non-zero. Dividing by 100 gives pixels per percent, and the bar is redrawn straight
        // away.
        ivDeviceBatteryPrecent.post(new Runnable() {
            @Override
            public void run() {
                mBatteryWidthSacle = ((float) ivDeviceBatteryPrecent.getWidth()) / 100;
                setDeviceBattery();
            }
        });
    }

    /**
     * 获取手环电量和版本信息.
     */
    private void getBleDeviceInfo() {
        // YC bands queue two commands on the shared command queue. Other bands post a command
        // event with a one-byte payload instead.
        if (BandTypes.isYcBand()) {
            YcCommandQueue ycCommandQueue = YcCommandQueue.getInstance();
            ycCommandQueue.insertCmdQueue(new BleCommand(null, 5));
            ycCommandQueue.insertCmdQueue(new BleCommand(null, 18));
        } else {
            byte[] batteryPayloadData = new byte[]{18};
            BleCmdPoster.postBleCmd(new CodePayloadEvent(8195, batteryPayloadData));
        }
    }

    /**
     * 连接绳圈手环后，提示更新.
     */
    private void showEnUpgradeHint() {
        // Starts the hint screen only when the flag is armed, the language is Chinese and the band
        // is an En band. Clearing the flag first keeps it to one launch per re-arm.
        if (isCheckEnBand && LanguageUtils.isZH() && BandTypes.isEnBand()) {
            isCheckEnBand = false;
            Intent intent = new Intent(getContext(), EnBandUpgradeHintActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * 获取手环固件版本信息
     */
    private void checkFirmwareVersion() {
        // Once an update is known, no further presenter queries are made.
        if (mFirmwareVersionInfo != null) {
            return;
        }

        // Redraws the grid before querying, then asks the presenter using the stored firmware
        // version.
        setDeviceOptionList();
        String version = AppSettings.getDeviceFirmwareVersion();
        mFirmwareVersionPresenter.checkFirmwareVersion(version, 0);
    }

    /**
     * 需要更新
     */
    @Override
    public void newFirmwareVersionInfo(FirmwareVersionInfo versionInfo) {
        // Stores the update so the grid marks it and later checks stop. Type 2 additionally opens
        // the non-cancelable dialog.
        mFirmwareVersionInfo = versionInfo;
        setDeviceOptionList();
        if (versionInfo.getType() == 2) {
            showForcedUpdateDialog(versionInfo.getLog());
        }
    }

    /**
     * 当前是最新版本
     */
    @Override
    public void currentLatestVersion() {

    }

    /**
     * No action here; this fragment only uses the version-check results.
     */
    @Override
    public void onDownloadSuccess(String filePath) {

    }

    @Override
    public void onDownloadFailure() {

    }

    private void showForcedUpdateDialog(String content) {
        // Style 2, and not cancelable, so the confirm button is the only way to close it, and that
        // always starts the upgrade screen.
        CrpAlertDialog dialog = new CrpAlertDialog(getContext(), 2);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.new_update_hint));
        dialog.setContentText(content);
        dialog.setConfirmButtonText(getString(R.string.dialog_positive_button));
        dialog.setConfirmClickListener(new CrpAlertDialog.OnCrpClickListener() {
            @Override
            public void onClick(CrpAlertDialog crpAlertDialog) {
                startFirmwareUpgrade();
                crpAlertDialog.dismiss();
            }
        });
    }

    /**
     * 启动固件更新界面.
     */
    private void startFirmwareUpgrade() {
        // Sends the same extras as the grid's firmware option: the known update info and upgrade
        // type 1.
        Intent intent = new Intent();
        intent.setClass(getContext(), DeviceFirmwareUpgradeActivity.class);
        intent.putExtra("firmware_info", mFirmwareVersionInfo);
        intent.putExtra("upgrade_type", 1);

        startActivity(intent);
    }

    /**
     * 检测固件版本.
     */
    private void checkYcFirmwareVersion() {
        // Skips the check when an update is already known or no upgrade manager exists, such as
        // for non-XY bands or after removal.
        if (mFirmwareVersionInfo != null) {
            return;
        }

        if (mYcFirmwareUpgradeManager == null) {
            return;
        }

        // Runs only for a connected YC band. It queues command 32, clears the manager's upgrade
        // settings, and asks the server only when the stored local version is not the string "0".
        if (BandTypes.isYcBand() && BleStatusHelper.isConnected()) {
            YcCommandQueue.getInstance().insertCmdQueue(new BleCommand(32));
            String localVerison = AppPreferences.getInstance().getLocalVersion();
            LogUtils.d("localVersion: " + localVerison);
            mYcFirmwareUpgradeManager.clearUpgradeSetting();
            if (!TextUtils.equals(localVerison,"0")) {
                mYcFirmwareUpgradeManager.accessServerersionStatus(localVerison);
            }
        }
    }

    /**
     * 检测成功后的回调.
     */
    private void setYcFirmwareVersionListener() {
        // The server callback's int argument is ignored. The manager's answer is wrapped in an
        // Observable observed on the main thread, and a positive answer stores a
        // FirmwareVersionInfo carrying only the new version before the grid is redrawn.
        if (mYcFirmwareUpgradeManager != null) {
            mYcFirmwareUpgradeManager
                    .setFirmwareCheckListener(new OnServerCallbackListener() {
                        @Override
                        public void OnServerCallback(int i) {
                            Observable
                                    .just(mYcFirmwareUpgradeManager.hasNewFirmwareVersion())
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean hasNewFirmwareVersion) {
                                            if (hasNewFirmwareVersion) {
                                                mFirmwareVersionInfo = new FirmwareVersionInfo();
                                                mFirmwareVersionInfo.setVersion(
                                                        mYcFirmwareUpgradeManager.getNewFirmwareVersion());
                                                setDeviceOptionList();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * TT手环电量广播.
     */
    private BroadcastReceiver mTTBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For the first action, a missing battery extra arrives as -1 and is stored as such.
            // The second action stores the reported firmware version string.
            String action = intent.getAction();
            if (TextUtils.equals(action, d.ab)) {
                int batteryLevel = intent.getIntExtra("get_ble_battery", -1);
                updateDeviceBattery(batteryLevel);
            } else if (TextUtils.equals(action, d.ac)) {
                String version = intent.getStringExtra("get_ble_version");
                LogUtils.d("verison: " + version);
                AppSettings.setDeviceFirmwareVersion(version);
            }
            // Every received broadcast marks the current queued command as complete so the queue
            // can move on.
            YcCommandQueue.getInstance().sendCmdComplete();
        }
    };

    private AdapterView.OnItemClickListener mDeviceOptionListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rebuilds the entry list in map order to turn the grid position back into a label.
            // This stays correct only while the adapter shows the same order.
            ArrayList<Map.Entry<String, Integer>> deviceOptions = new ArrayList<>(mDeviceOptionRes.entrySet());
            String deviceOption = deviceOptions.get(position).getKey();
            Intent intent = new Intent();
            // Labels are compared with freshly loaded strings, so the matches follow the current
            // locale's resources, just like the map keys.
            if (TextUtils.equals(deviceOption, getString(R.string.device_dial_chooce))) {
                intent.setClass(getContext(), DeviceScreenChooceAcivity.class);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_notification))) {
                intent.setClass(getContext(), MessageManageActivity.class);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_daily_alarm))) {
                intent.setClass(getContext(), SmartAlarmActivity.class);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_shutter))) {
                intent.setClass(getContext(), CameraActivity.class);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_other_setting))) {
                intent.setClass(getContext(), DeviceOtherSettingActivity.class);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_firmware_update))) {
                intent.setClass(getContext(), DeviceFirmwareUpgradeActivity.class);
                intent.putExtra("firmware_info", mFirmwareVersionInfo);
                intent.putExtra("upgrade_type", 1);
            } else if (TextUtils.equals(deviceOption, getString(R.string.device_function))) {
                intent.setClass(getContext(), DeviceFunctionActivity.class);
            }
            // Opens whichever screen was chosen above; the firmware option carries the possibly
            // null update info.
            getContext().startActivity(intent);
        }
    };
}
