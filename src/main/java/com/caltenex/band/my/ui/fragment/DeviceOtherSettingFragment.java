/*
 * Shows and changes a band's device settings, picking one of two setting areas by band type. For
 * the full area, each row is filled from AppSettings or LanguagePrefs. A user change sends a band
 * command, either as a posted BleCmdPoster event or, for YcXy bands, through YcCommandQueue, and
 * usually opens a progress dialog. EventBus subscribers then take the send or sync events, store
 * the new value, refresh the label and close the dialog. mSwicthPosition and mDeviceLanguageType
 * carry the pending choice from the dialog to the send handler. onCreateView must register and
 * build the label arrays before onLazyInitView reads them.
 */
package com.caltenex.band.my.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.manager.BleDataPusher;
import com.caltenex.band.my.ble.sender.HeartRateCmd;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.yc.converter.YcDialConverter;
import com.caltenex.band.my.ble.yc.converter.YcDominantHandConverter;
import com.caltenex.band.my.ble.yc.converter.YcMetricUnitConverter;
import com.caltenex.band.my.ble.yc.converter.YcTimeSystemConverter;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BleDominantHandSendEvent;
import com.caltenex.band.my.event.BleLanguageSendEvent;
import com.caltenex.band.my.event.BleQuickViewSendEvent;
import com.caltenex.band.my.event.BleSedentaryReminderSendEvent;
import com.caltenex.band.my.event.BleTimeStyleSendEvent;
import com.caltenex.band.my.event.BufferEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.CountEvent;
import com.caltenex.band.my.event.EnableEvent;
import com.caltenex.band.my.event.FindDeviceEvent;
import com.caltenex.band.my.event.TextToggleEvent;
import com.caltenex.band.my.event.ValueEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.ui.activity.GsensorCalibrationActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.widgets.LanguageChooceDialog;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.CityNameFormatter;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.LanguagePrefs;
import com.caltenex.band.my.utils.LanguageUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.trello.rxlifecycle.android.FragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Relies on CrpBaseFragment for onLazyInitView, bindUntilEvent and start, which this fragment
 * calls on itself.
 */
public class DeviceOtherSettingFragment extends CrpBaseFragment {

    /**
     * Type codes passed to setChooceDialog to select which command it builds and which YC switch
     * method it calls.
     */
    private static final int TIME_SYSTEM_TYPE = 1;
    private static final int DOMINANT_HAND_TYPE = 2;
    @BindView(R.id.dominant_hand)
    RelativeLayout dominantHand;
    @BindView(R.id.location)
    RelativeLayout location;
    @BindView(R.id.weather_info)
    RelativeLayout weatherInfo;
    @BindView(R.id.device_language)
    RelativeLayout deviceLanguage;
    @BindView(R.id.sbtn_quick_view)
    SwitchButton sbtnQuickView;
    @BindView(R.id.sbtn_sedentary_reminder)
    SwitchButton sbtnSedentaryReminder;
    @BindView(R.id.tv_dominant_hand)
    TextView tvDominantHand;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_device_language)
    TextView tvDeviceLanguage;
    /**
     * Dominant-hand labels indexed by the stored or reported hand value: index 0 is left, index 1
     * is right.
     */
    private String[] mDominantHands = null;

    @BindView(R.id.sbtn_weather)
    SwitchButton sbtnWeather;
    @BindView(R.id.time_system)
    RelativeLayout timeSystem;
    @BindView(R.id.sedentary_reminder)
    RelativeLayout sedentaryReminder;
    @BindView(R.id.sbtn_heart_rate_timing_measure)
    SwitchButton sbtnHeartRateTimingMeasure;
    @BindView(R.id.tv_weather_des)
    TextView tvWeatherDes;
    @BindView(R.id.tv_time_system)
    TextView tvTimeSystem;
    @BindView(R.id.gsensor_calibration)
    LinearLayout gsensorCalibration;

    /**
     * Exactly one of these two areas is visible after initLazyView; the hidden one keeps no space
     * (GONE).
     */
    @BindView(R.id.mo_setting_area)
    RelativeLayout moSettingArea;
    @BindView(R.id.tt_setting_area)
    RelativeLayout ttSettingArea;

    /**
     * Released in onDestroyView, after which the bound view fields must not be used.
     */
    Unbinder unbinder;

    /**
     * Index 0 is twelve-hour and index 1 is twenty-four-hour; getTimeSystemCode clamps stored
     * values into this range.
     */
    private String[] mTimeSystems = null;
    /**
     * Item picked in the last single-choice dialog, shared by the time-system and dominant-hand
     * dialogs and read back by both send-confirm handlers.
     */
    private int mSwicthPosition;
    /**
     * Language index picked in the language dialog; stored only when BleLanguageSendEvent arrives.
     */
    private int mDeviceLanguageType;
    /**
     * Assigned only in the full-area branch of initLazyView, so it stays null when the tt area is
     * shown.
     */
    private BleDataPusher bleConnectDataManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        // Binding comes before registering so that any subscriber that runs can already reach the
        // bound views.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        // Built here because initLazyView and the connect-state handler index into these arrays.
        mTimeSystems = new String[]{getString(R.string.twelve_hour), getString(R.string.twenty_four_hour)};
        mDominantHands = new String[]{getString(R.string.left_hand), getString(R.string.right_hand)};
        return view;
    }

    public static DeviceOtherSettingFragment newInstance() {
        return new DeviceOtherSettingFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog still open, since its confirming event can no longer reach
        // this fragment once it is unregistered.
        hideProgress();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    // 重写 onLazyInitView()，以保证 View 初始化完毕后再初始化页面
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initLazyView();
    }

    protected void initLazyView() {
        // Example: a YC band that is not YcXy shows only the tt area and runs no row setup; every
        // other band, YcXy included, gets the full area with each row set up.
        if(BandTypes.isYcBand() && !BandTypes.isYcXyBand()) {
            ttSettingArea.setVisibility(View.VISIBLE);
            moSettingArea.setVisibility(View.GONE);
        } else {

            ttSettingArea.setVisibility(View.GONE);
            moSettingArea.setVisibility(View.VISIBLE);
            bleConnectDataManager = BleDataPusher.getInstance(getContext());
            // En bands hide the weather and location rows and the weather description.
            if (BandTypes.isEnBand()) {
                weatherInfo.setVisibility(View.GONE);
                location.setVisibility(View.GONE);
                tvWeatherDes.setVisibility(View.GONE);
            }
            initTimeSystem();
            initDominantHand();
            initQuickView();
            initSedentaryReminder();
            initDeviceLanguage();
            initPushWeatherState();
            initHeartRateTimingTest();
            setGsensorCalibrationVisibility();
            setWeatherLocationCity();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        // Connecting, disconnected or Bluetooth off (the states the activity covers the screen for)
        // close the open progress dialog and reset the labels and switches from AppSettings. A
        // change whose send event never arrived is shown as its last stored value again.
        if (event.state == 1001 || event.state == 1003 || event.state == 1008) {
            hideProgress();
            // getTimeSystemCode clamps the stored value, so the array index is always in range.
            setTimeSystem(mTimeSystems[getTimeSystemCode()]);
            // -1 makes setDominantHand read the stored value instead of a reported one.
            setDominantHand(-1);
            setQuickViewState();
            setSedentaryReminder();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindDeviceEvent(FindDeviceEvent event) {
        // Waits 1500 ms on a new thread, then closes the progress dialog on the main thread;
        // bindUntilEvent drops the result once the fragment is destroyed.
        Observable
                .just(1500)
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer delayMillis) {
                        try {
                            // Sleeping off the main thread keeps the UI responsive; an
                            // interruption is only logged and true is still emitted, so the dialog
                            // still closes.
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe((waited) -> {
                    hideProgress();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceTimeStyleSendEvent(BleTimeStyleSendEvent event) {
        // The band confirmed the send, so the label and stored value now take the choice that
        // setChooceDialog left in mSwicthPosition.
        setTimeSystem(mTimeSystems[mSwicthPosition]);
        AppSettings.setTimeSystem(mSwicthPosition);
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceQuickViewSendEvent(BleQuickViewSendEvent event) {
        // Stores the switch state the user toggled to, only once the band confirms the send.
        AppSettings.setDeviceQuickView(sbtnQuickView.isChecked());
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDominantHandSyncEvent(CountEvent event) {
        // Unlike the send handler, this shows and stores the value carried by the event and leaves
        // the progress dialog alone.
        setDominantHand(event.count);
        AppSettings.setDominantHand(event.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceDominantHandSendEvent(BleDominantHandSendEvent event) {
        hideProgress();
        setDominantHand(mSwicthPosition);
        AppSettings.setDominantHand(mSwicthPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceSedentaryReminderSyncEvent(ValueEvent event) {
        // Value 1 means on; any other value stores off.
        AppSettings.setSedentaryReminder(event.value == 1);
        setSedentaryReminder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceSedentaryReminderSendEvent(BleSedentaryReminderSendEvent event) {
        // The switch already shows the new state; only the stored value waits for this
        // confirmation.
        AppSettings.setSedentaryReminder(sbtnSedentaryReminder.isChecked());
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceLanguageSyncEvent(BufferEvent event) {
        byte[] data = event.data;
        // A null or empty buffer is ignored; otherwise the first byte is the language type shown
        // and stored.
        if (data != null && data.length > 0) {
            byte type = data[0];
            setDeviceLanguage(type);
            LanguagePrefs.saveDeviceLanguageType(type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceLanguageSendEvent(BleLanguageSendEvent event) {
        hideProgress();
        // Uses the index saved by the language dialog's confirm listener, not a value from the
        // event.
        setDeviceLanguage(mDeviceLanguageType);
        LanguagePrefs.saveDeviceLanguageType(mDeviceLanguageType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooceCityEvent(TextToggleEvent event) {
        // Only enabled events act. The location click posts the current city with enabled false,
        // and that event is ignored here.
        if (event.enabled) {
            AppSettings.setWeatherLocationCity(event.text);
            setWeatherLocationCity();
            // YcXy bands queue a command; other bands push weather through the data manager, which
            // for the tt area would still be null.
            if (BandTypes.isYcXyBand()) {
                BleCommand bleCommand = new BleCommand();
                bleCommand.setCmd(19);
                sendYcBleCmd(bleCommand);
            } else {
                bleConnectDataManager.pushWeatherInfo(false);
            }
        }
    }

    @OnClick({R.id.find_device, R.id.tt_find_device, R.id.time_system, R.id.dominant_hand,
            R.id.device_language, R.id.tv_gseneor_calibration, R.id.location})
    public void onClick(View view) {
        // While BLE is not idle, every click in this list is ignored with no feedback.
        if (!BleStatusHelper.isLeisure()) {
            return;
        }

        switch (view.getId()) {
            case R.id.find_device:
                if (BandTypes.isYcXyBand()) {
                    findYcBand();
                } else {
                    // The progress dialog stays open until something hides it, such as
                    // onFindDeviceEvent 1500 ms after a FindDeviceEvent, or a connection change.
                    sendBleCmd(new CodePayloadEvent(8198, null), getString(R.string.finding_device));
                }
                break;
            case R.id.time_system:
                // The current stored index is preselected, so picking the same item again sends
                // nothing.
                int swicth = getTimeSystemCode();
                setChooceDialog(getString(R.string.chooce_time_style), mTimeSystems, swicth,
                        TIME_SYSTEM_TYPE);
                break;
            case R.id.dominant_hand:
                swicth = AppSettings.getDominantHand();
                setChooceDialog(getString(R.string.dominant_hand), mDominantHands, swicth,
                        DOMINANT_HAND_TYPE);
                break;
            case R.id.device_language:
                int type = LanguagePrefs.getDeviceLanguageType();
                LanguageChooceDialog chooceDialog = new LanguageChooceDialog(getContext(), type);
                chooceDialog.setConfirmClickListener(new LanguageChooceDialog.OnClickListener() {
                    @Override
                    public void onClick(LanguageChooceDialog dialog) {
                        // The wheel's current index becomes both the pending language and the
                        // one-byte payload; the label changes only after the send event.
                        int type = dialog.getWvLanguage().getCurrentItem();
                        mDeviceLanguageType = type;
                        CodePayloadEvent event = new CodePayloadEvent(27, new byte[]{(byte) type});
                        sendBleCmd(event, getString(R.string.switch_device_language));
                        dialog.dismiss();
                    }
                });
                chooceDialog.show();
                break;
            case R.id.tv_gseneor_calibration:
                startActivity(new Intent(getContext(), GsensorCalibrationActivity.class));
                break;
            case R.id.location:
                // Opens the city chooser, then posts the current label text with enabled false so
                // a non-enabled event carries it.
                start(CityChooceFragment.newInstance());
                BleCmdPoster.postEvent(new TextToggleEvent(tvLocation.getText().toString(), false));
                break;
            // The tt button always takes the YC path without checking the band type, and shows no
            // progress dialog.
            case R.id.tt_find_device:
                findYcBand();
                break;
            default:
                break;
        }
    }

    private void initTimeSystem() {
        // The time-system row appears only when LanguageUtils reports simplified language.
        if (!LanguageUtils.isSimplified()) {
            timeSystem.setVisibility(View.GONE);
        } else {
            setTimeSystem(mTimeSystems[getTimeSystemCode()]);
        }

    }

    private void findYcBand() {
        BleCommand bleCommand = new BleCommand(0x10);
        sendYcBleCmd(bleCommand);
    }

    private void initQuickView() {
        // The switch is set without firing its listener first, so setup never sends a command.
        setQuickViewState();

        sbtnQuickView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When disconnected, the switch is reverted and nothing is sent.
                if (setCheckableforBleConnectState(isChecked, sbtnQuickView)) {
                    return;
                }
                // YcXy bands store the value right away and queue a command with no progress
                // dialog; other bands send a two-byte payload and store the value only after
                // BleQuickViewSendEvent.
                if(BandTypes.isYcXyBand()) {
                    AppSettings.setDeviceQuickView(isChecked);
                    BleCommand bleCommand = new BleCommand(21);
                    sendYcBleCmd(bleCommand);
                } else {
                    byte[] bytes = new byte[]{8, (byte) (isChecked ? 1 : 0)};
                    String state = isChecked ? getString(R.string.open) : getString(R.string.close);
                    String content = String.format(getString(R.string.switch_quick_view), state);
                    CodePayloadEvent event = new CodePayloadEvent(8194, bytes);
                    sendBleCmd(event, content);
                }
            }
        });
    }

    private void initSedentaryReminder() {
        if (!BandTypes.hasSedentaryReminder()) {
            sedentaryReminder.setVisibility(View.GONE);
        } else {
            setSedentaryReminder();
            // After showing the stored state, a payload-free command is posted; the switch changes
            // later only through the subscribers above.
            BleCmdPoster.postBleCmd(new CodePayloadEvent(45, null));

            sbtnSedentaryReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (setCheckableforBleConnectState(isChecked, sbtnSedentaryReminder)) {
                        return;
                    }
                    CodePayloadEvent event = new CodePayloadEvent(29
                            , new byte[]{(byte) (isChecked ? 1 : 0)});
                    String status = getStatusOfCheched(isChecked);
                    String content = String.format(getString(R.string.switch_sedentary_reminder),
                            status);
                    sendBleCmd(event, content);
                }
            });
        }
    }

    private String getStatusOfCheched(boolean isChecked) {
        return isChecked ? getString(R.string.open) : getString(R.string.close);
    }

    private void initDominantHand() {
        // The row is shown only for Xyp or YcXy bands, and only non-YcXy bands also post the
        // payload-free command.
        if (!BandTypes.isXypBand() && !BandTypes.isYcXyBand()) {
            dominantHand.setVisibility(View.GONE);
        } else {
            setDominantHand(-1);
            if (!BandTypes.isYcXyBand()) {
                BleCmdPoster.postBleCmd(new CodePayloadEvent(36, null));
            }
        }
    }

    private void initDeviceLanguage() {
        // The language row is shown only for En bands while the app language is not simplified.
        if (!LanguageUtils.isSimplified() && BandTypes.isEnBand()) {
            setDeviceLanguage(-1);
            BleCmdPoster.postBleCmd(new CodePayloadEvent(43, null));
        } else {
            deviceLanguage.setVisibility(View.GONE);
        }
    }

    /**
     * Example: stored time system 1, user picks 0, so mSwicthPosition becomes 0 and a non-YcXy
     * band gets code 8194 with bytes {7, 0}; the progress dialog then waits for
     * BleTimeStyleSendEvent.
     */
    public void setChooceDialog(String title, String[] items, int checkedItem, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(R.mipmap.ic_launcher).setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on any pick, including re-picking the checked item, which
                // changes nothing.
                dialog.dismiss();
                String content = null;
                if (which != checkedItem) {
                    mSwicthPosition = which;
                    int cmd = -1;
                    byte[] bytes = null;
                    if (type == TIME_SYSTEM_TYPE) {
                        cmd = 8194;
                        bytes = new byte[]{7, (byte) mSwicthPosition};
                        content = getString(R.string.switch_time_style);
                    } else if (type == DOMINANT_HAND_TYPE) {
                        cmd = 20;
                        bytes = new byte[]{(byte) which};
                        content = getString(R.string.switch_dominant_hand);
                    }
                    if (BandTypes.isYcXyBand()) {
                        if (type == TIME_SYSTEM_TYPE) {
                            switchYcTimeSystem(which);
                        } else if (type == DOMINANT_HAND_TYPE) {
                            switchYcDominantHand(which);
                        }
                    } else {
                        BleCmdPoster.postBleCmd(new CodePayloadEvent(cmd, bytes));
                    }
                    // Shown on both paths; it closes through the matching send handler or a
                    // connection-state change.
                    showProgress(content);
                }
            }
        });
        builder.show();
    }

    /**
     * The YC command carries the metric unit in byte 0 and the time system in byte 1, so the
     * current unit setting is re-sent with every time-system change.
     */
    private void switchYcTimeSystem(int which) {
        BleCommand bleCommand = new BleCommand();
        bleCommand.setCmd(25);
        byte[] data = new byte[2];
        data[0] = (byte) YcMetricUnitConverter.myMetriceUnitForYc(AppSettings.isSwitchImperialUnit());
        int sysForYc = YcTimeSystemConverter.myTimeSystemForYc(which);
        data[1] = (byte) sysForYc;
        bleCommand.setData(data);
        YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
    }

    /**
     * Byte 0 is the converted dominant hand and byte 1 the converted dial style from AppSettings,
     * so the dial setting is re-sent along with the hand.
     */
    private void switchYcDominantHand(int which) {
        BleCommand bleCommand = new BleCommand();
        bleCommand.setCmd(24);
        byte[] data = new byte[2];
        int valueForYc = YcDominantHandConverter.myDominantHandForYc(which);
        data[0] = (byte) valueForYc;

        valueForYc = YcDialConverter.myDialForYc(AppSettings.getBandUiStyle());
        data[1] = (byte)valueForYc;
        bleCommand.setData(data);
        YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
    }

    /**
     * Every use of this helper opens a progress dialog that only a later event handler closes.
     */
    private void sendBleCmd(CodePayloadEvent event, String content) {
        BleCmdPoster.postBleCmd(event);
        showProgress(content);
    }

    /**
     * Queues without a progress dialog, unlike sendBleCmd.
     */
    private void sendYcBleCmd(BleCommand bleCommand) {
        YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
    }

    /**
     * Example: a stored 5 returns 1 and a stored -1 returns 0, so the result is always a valid
     * index into mTimeSystems.
     */
    public int getTimeSystemCode() {
        int swicth = AppSettings.getTimeSystem();
        if (swicth < 0) {
            swicth = 0;
        }
        if (swicth >= mTimeSystems.length) {
            swicth = mTimeSystems.length - 1;
        }
        return swicth;
    }

    // Reverts the switch and reports true when no band is connected
    private boolean setCheckableforBleConnectState(boolean isChecked, SwitchButton sbtn) {
        if (!BleStatusHelper.isConnected()) {
            // setCheckedNoEvent puts the switch back to its previous state without running the
            // listener again.
            sbtn.setCheckedNoEvent(isChecked ? false : true);
            return true;
        }
        return false;
    }

    private void setWeatherLocationCity() {
        if (LanguageUtils.isSimplified()) {
            // A stored city is emitted directly; when it is empty, one location fix is requested
            // and its city is emitted instead. The formatted name is applied on the main thread,
            // and bindUntilEvent drops it after destroy.
            Observable
                    .create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(final Subscriber<? super String> subscriber) {
                            String weatherLocationCity = AppSettings.getWeatherLocationCity();
                            if (TextUtils.isEmpty(weatherLocationCity)) {
                                LocationHelper.getInstance().startLocation(new AMapLocationListener() {
                                    @Override
                                    public void onLocationChanged(AMapLocation aMapLocation) {
                                        // The listener removes itself on the first callback, so
                                        // the subscriber gets at most one city.
                                        LocationHelper.getInstance().stopLocation(this);
                                        String city = aMapLocation.getCity();
                                        subscriber.onNext(city);
                                        subscriber.onCompleted();
                                    }
                                });
                            } else {
                                subscriber.onNext(weatherLocationCity);
                                subscriber.onCompleted();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String city) {
                            setLocationCity(CityNameFormatter.formatLocationCity(city));
                        }
                    });
        }
    }

    private void setLocationCity(String locationCity) {
        // An empty formatted name leaves the previous label text in place.
        if (!TextUtils.isEmpty(locationCity)) {
            tvLocation.setText(locationCity);
        }
    }

    private void setTimeSystem(String timeSystem) {
        tvTimeSystem.setText(timeSystem);
    }

    private void initPushWeatherState() {
        boolean isPushWeather = AppSettings.isPushWeatherInfo();
        sbtnWeather.setCheckedNoEvent(isPushWeather);
        sbtnWeather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (setCheckableforBleConnectState(isChecked, sbtnWeather)) {
                    return;
                }
                // Only the stored flag changes here; no band command is sent from this switch.
                AppSettings.setPushWeatherInfo(isChecked);
            }
        });
    }

    private void initHeartRateTimingTest() {
        boolean isHeartRateTiming = AppSettings.getHeartRateTimingMeasure();
        sbtnHeartRateTimingMeasure.setCheckedNoEvent(isHeartRateTiming);
        sbtnHeartRateTimingMeasure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (setCheckableforBleConnectState(isChecked, sbtnHeartRateTimingMeasure)) {
                    return;
                }

                AppSettings.setHeartRateTimingMeasure(isChecked);

                // Turning on sets the interval command to 2 and queries with 0; turning off sets
                // the interval to 0 and posts EnableEvent(false).
                if (isChecked) {
                    HeartRateCmd.send24HourHreatRateIntervalCmd(2);
                    HeartRateCmd.sendQuery24HourHreatRateCmd((byte) 0);
                } else {
                    HeartRateCmd.send24HourHreatRateIntervalCmd(0);
                    EventBus.getDefault().post(new EnableEvent(false));
                }
            }
        });
    }


    private void setQuickViewState() {
        boolean isQickView = AppSettings.isDeviceQuickView();
        sbtnQuickView.setCheckedNoEvent(isQickView);
    }

    private void setSedentaryReminder() {
        boolean isSedentaryReminder = AppSettings.isSedentaryReminder();
        sbtnSedentaryReminder.setCheckedNoEvent(isSedentaryReminder);
    }

    private void setDominantHand(int type) {
        // A negative type means show the stored hand instead of a reported one.
        if (type < 0) {
            type = AppSettings.getDominantHand();
        }
        tvDominantHand.setText(mDominantHands[type]);
    }

    private void setDeviceLanguage(int type) {
        String language = null;
        // A negative type shows the stored language name; otherwise the name is looked up by
        // index.
        if (type < 0) {
            language = LanguagePrefs.getDeviceLanguage();
        } else {
            language = LanguagePrefs.getLanguageOfType(getContext(), type);
        }
        tvDeviceLanguage.setText(language);
    }

    private void setGsensorCalibrationVisibility() {
        // INVISIBLE keeps the row's space, unlike GONE; the connection state is read only once,
        // when the view is set up.
        if (!LanguageUtils.isSimplified() || !BleStatusHelper.isConnected()
                || BandTypes.isYcBand()) {
            gsensorCalibration.setVisibility(View.INVISIBLE);
        } else {
            gsensorCalibration.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress(String msg) {
        // hideProgress closes this dialog through DialogUtils.dismissCrpDialog.
        DialogUtils.showCrpAlertDialog(getContext(), 3, msg);
    }

    public void hideProgress() {
        DialogUtils.dismissCrpDialog();
    }
}
