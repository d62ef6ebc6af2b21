/*
 * Shows the band's data pages (sport, sleep, and the heart rate, blood pressure and blood oxygen
 * pages the bound band supports) in a swipeable pager under a pull-to-refresh layout, with a title
 * and a status line above them. The page list is rebuilt from BandTypes after binding and firmware
 * events. The current page's numeric type drives the title, the status line, the sync request sent
 * on a pull and the history screen that is opened. EventBus events about connection state, refresh
 * state, binding and measurements update the status line or switch pages. A pull starts a sync
 * through the YC command queue or through posted command events, and the refresh ends through
 * connection events or a 3 second timer.
 */
package com.caltenex.band.my.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.BloodOxygenRecord;
import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.BleConnectionState;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.PastDataSync;
import com.caltenex.band.my.db.dao.BloodOxygenRecordDao;
import com.caltenex.band.my.db.dao.BloodPressureRecordDao;
import com.caltenex.band.my.db.dao.DynamicRateRecordDao;
import com.caltenex.band.my.db.dao.RealRateRecordDao;
import com.caltenex.band.my.db.dao.SleepRecordDao;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.dao.achievement.BloodOxygenRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.BloodPressureRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.DynamicRateRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.RealRateRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.event.BloodMeasureEvent;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BooleanEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.FirmwareVersionEvent;
import com.caltenex.band.my.event.MeasureStartEvent;
import com.caltenex.band.my.event.PullRefreshStateEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.presenter.impl.DeviceDataUploadPresenterImpl;
import com.caltenex.band.my.ui.activity.HomeActivity;
import com.caltenex.band.my.ui.activity.RunActivity;
import com.caltenex.band.my.ui.activity.UserHistoryDataActivity;
import com.caltenex.band.my.ui.adapter.DeviceDataFragmentAdapter;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.header.MaterialHeader;
import com.caltenex.band.my.ui.view.DeviceDataView;
import com.caltenex.band.my.ui.widgets.PtrHandlerAdapter;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.DensityUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Its event handlers run on the main thread and touch views bound in onCreateView, so the fragment
 * is registered on EventBus only between onCreateView and onDestroyView.
 */
public class DeviceDataFragment extends CrpBaseFragment implements
        DeviceDataView {

    /**
     * Request code for the enable-Bluetooth dialog; onActivityResult matches the result against
     * it.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @BindView(R.id.ptr_device_data)
    PtrFrameLayout ptrDeviceData;
    @BindView(R.id.tv_device_data_name)
    TextView tvDeviceDataName;
    @BindView(R.id.tv_device_data_status)
    TextView tvDeviceDataStatus;
    @BindView(R.id.device_data_viewpager)
    ViewPager deviceDataViewpager;
    @BindView(R.id.device_data_indicator)
    CircleIndicator deviceDataIndicator;

    private DeviceSportFragment mDeviceSportFragment;
    private DeviceSleepFragment mDeviceSleepFragment;
    private DeviceDataUploadPresenter mDataUploadPresenter;

    private DeviceDataFragmentAdapter mDeviceDataFragmentAdapter;
    Unbinder unbinder;

    /**
     * The record DAOs are created once per fragment and handed to the child pages, so the pages
     * and this fragment's status line read through the same instances.
     */
    public SportRecordDao mSportRecordDao = new SportRecordDaoImpl();
    public SleepRecordDao mSleepRecordDao = new SleepRecordDaoImpl();
    public RealRateRecordDao mRealRateRecordDao = new RealRateRecordDaoImpl();
    public BloodPressureRecordDao mBloodPressureRecordDao = new BloodPressureRecordDaoImpl();
    public DynamicRateRecordDao mDynamicRateRecordDao = new DynamicRateRecordDaoImpl();
    private BloodOxygenRecordDao mBloodOxygenRecordDao = new BloodOxygenRecordDaoImpl();

    /**
     * 是否已重置刷新
     */
    private boolean isRefreshUiReset = true;
    /**
     * 是否显示蓝牙开启请求
     */
    private boolean isShowBluetooth = true;
    /**
     * Set once the page list has been rebuilt for a firmware event, so repeated firmware events
     * don't rebuild it again; cleared when the band is unbound.
     */
    private boolean isSyncFirmwareVersion = false;
    /**
     * True between onSaveInstanceState and the next onResume; while it is set, a firmware event
     * only marks isRefreshViewPager and the rebuild waits for onResume.
     */
    private boolean isOnSave = false;
    /**
     * 刷新ViewPager
     */
    private boolean isRefreshViewPager = false;
    /**
     * The adapter holds this same list instance, so updateDeviceDataFragment refills it in place
     * and notifyDataSetChanged makes the pager see the new pages. Its order (sport, sleep, band
     * pages, blood oxygen last) is what the measurement handlers' index math relies on.
     */
    private List<Fragment> mFragemntList = new ArrayList<>();
    /**
     * Pending 3 second timeout from syncPastDynamicRate; every call to ptrRefreshComplete cancels
     * it.
     */
    private Subscription mSubscription;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static DeviceDataFragment newInstance() {
        Bundle args = new Bundle();
        DeviceDataFragment fragment = new DeviceDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_data, container, false);
        // Binds the @BindView fields, which stay valid until unbind in onDestroyView; the EventBus
        // registration that follows shares that lifetime.
        unbinder = ButterKnife.bind(this, view);
        //注册EventBus
        EventBus.getDefault().register(this);
        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException here. The presenter must exist before updateDeviceDataFragment passes
        // it to the pages.
        mDataUploadPresenter = new DeviceDataUploadPresenterImpl((HomeActivity) getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the status line on every resume, since the connection may have changed while
        // the fragment was paused.
        updateBleConnectStatus();
        // Runs the page rebuild that a firmware event put off while state was saved.
        if (isRefreshViewPager) {
            refreshViewPager();
            isRefreshViewPager = false;
        }

        // From here on, firmware events rebuild the pages at once.
        isOnSave = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters together with the view, so no handler touches views after unbind.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //通过反射将mChildFragmentManager置空
        try {
            // Clearing the support library's private child manager field makes
            // getChildFragmentManager build a new manager if this fragment is attached again,
            // instead of reusing the one from the previous attachment.
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // The field is looked up by name; if it is absent or inaccessible, detaching throws.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs when the user enabled Bluetooth; nothing else reacts to the result here.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            LogUtils.d("bluetooth start");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state as saved, so firmware events put the page rebuild off until onResume.
        isOnSave = true;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initLazyView();
    }

    /**
     * 初始化懒加载布局
     */
    protected void initLazyView() {
        // Pages must be built before the adapter is created, because the adapter takes
        // mFragemntList as it stands. The title comes last so getCurrentFragmentType reads a
        // filled list and an attached pager.
        updateDeviceDataFragment();
        initViewpager();
        initPtrFrameLayout();
        setDeviceDataTitle();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewpager() {
        // Pages live under the child fragment manager, which onDetach clears.
        mDeviceDataFragmentAdapter = new DeviceDataFragmentAdapter(getChildFragmentManager(),
                mFragemntList);
        deviceDataViewpager.setAdapter(mDeviceDataFragmentAdapter);
        // Keeps up to three pages on each side of the current one alive, so neighbouring pages are
        // not recreated on every swipe.
        deviceDataViewpager.setOffscreenPageLimit(3);
        deviceDataIndicator.setViewPager(deviceDataViewpager);
        deviceDataViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Title and status line both depend on the page type, so both are recomputed for
                // the newly selected page.
                setDeviceDataTitle();
                updateSyncTime();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化下拉刷新布局
     */
    private void initPtrFrameLayout() {
        // The header colours come from a resource array; -1 and -2 below are MATCH_PARENT and
        // WRAP_CONTENT.
        MaterialHeader header = new MaterialHeader(getContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        // Top padding of 15 dp and bottom padding of 10 dp, converted to pixels.
        header.setPadding(0, DensityUtils.dp2px(15.0F), 0, DensityUtils.dp2px(10.0F));
        header.setPtrFrameLayout(ptrDeviceData);

        ptrDeviceData.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull progress and draw its own
        // animation.
        ptrDeviceData.addPtrUIHandler(header);
        ptrDeviceData.setDurationToClose(200);
        ptrDeviceData.setDurationToCloseHeader(600);
        // The content stays in place while the header slides in.
        ptrDeviceData.setPinContent(true);
        ptrDeviceData.setDurationToClose(100);
        // Horizontal drags are left to the ViewPager instead of starting a pull.
        ptrDeviceData.disableWhenHorizontalMove(true);
        ptrDeviceData.setPtrHandler(new PtrHandlerAdapter() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content,
                                             View header) {
                // Pull to refresh works only on the sport, sleep and dynamic rate pages (the ones
                // syncData serves). It also requires that the previous refresh has finished
                // resetting and that the band is connected.
                boolean isCanPull = deviceDataViewpager.getCurrentItem() <= 1 || getCurrentFragmentType() == 4;
                // Indexes 0 and 1 are sport and sleep, because updateDeviceDataFragment always
                // adds those two first.
                return isCanPull && isRefreshUiReset && BleStatusHelper.isConnected();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // syncData picks the request from the current page type.
                syncData();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment is shown again, since the connection may have changed while it
        // was hidden.
        if (!hidden) {
            updateBleConnectStatus();
        }
    }

    @OnClick({R.id.btn_device_data_details, R.id.btn_run})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_data_details:
                // Opens the history screen for the current page type.
                skipUserDataParticulars();
                break;
            case R.id.btn_run:
                startActivity(new Intent(getContext(), RunActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 处理EventBus 刷新状态事件
     *
     * @param event 事件类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshStateEvent(PullRefreshStateEvent event) {
        // status stays null for UI_RESET, because setBleConnectState writes the status line itself
        // there and a null status is skipped below.
        String status = null;
        switch (event.state) {
            case REFRESH_PREPARE:
                status = getString(R.string.pull_refresh_orepare);
                break;
            case REFRESH_COMPLETE:
                status = getString(R.string.pull_refreshable);
                break;
            case REFRESH_BEGIN:
                // Blocks new pulls in checkCanDoRefresh until UI_RESET arrives.
                isRefreshUiReset = false;
                status = getString(R.string.ble_state_synchronizing);
                break;
            case UI_RESET:
                // LEISURE shows the last sync time for the current page rather than a status word.
                setBleConnectState(DeviceDataView.BleConnectState.LEISURE);
                isRefreshUiReset = true;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(status)) {
            setTitleBleConnectStatus(status);
        }
    }

    /**
     * 处理EvenBus  设备绑定成功事件
     *
     * @param booleanEvent 用于判断绑定手环是否成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBoundDevice(BooleanEvent booleanEvent) {
        // On a successful bind only the status line changes; the page list is not rebuilt here.
        if (booleanEvent.enabled) {
            updateBleConnectState();
        } else {
            // After an unbind the flag is cleared so the next firmware event rebuilds again. Any
            // running pull is ended, and the page list is rebuilt for the band types now reported.
            isSyncFirmwareVersion = false;
            ptrDeviceData.refreshComplete();
            notifyDeviceDataFragmentChanged();
        }
        // Both cases go back to index 0, the sport page, which every list built by
        // updateDeviceDataFragment contains.
        deviceDataViewpager.setCurrentItem(0);
    }

    /**
     * 处理EventBus 固件版本事件
     *
     * @param firmwareVersionEvent 固件版本事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareVersionEvent(FirmwareVersionEvent firmwareVersionEvent) {
        // A rebuild while state is saved is put off; onResume runs it.
        if (isOnSave) {
            isRefreshViewPager = true;
        } else {
            refreshViewPager();
        }
    }

    private void refreshViewPager() {
        // Only the first firmware event after fragment creation or an unbind rebuilds the pages;
        // later ones are ignored until the flag is cleared.
        if (!isSyncFirmwareVersion) {
            isSyncFirmwareVersion = true;
            notifyDeviceDataFragmentChanged();
        }
    }

    /**
     * 处理EventBus 心率测量开始事件
     *
     * @param measureStartEvent 测量开始事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceRateMeasureEvent(MeasureStartEvent measureStartEvent) {
        // 心率View的下标为Fragment的size-1，
        // 血压+动态心率手环时为Fragment的size-2
        int fragmentSize = mFragemntList.size() - 1;
        // Worked example: a blood pressure plus heart rate band without blood oxygen has sport,
        // sleep, dynamic rate and blood pressure pages. Size 4 gives index 2, the dynamic rate
        // page. Other bands without blood oxygen have three pages, which also gives index 2, their
        // single rate page. A blood oxygen page comes last, one place further on.
        int index = BandTypes.isBpHrBand() ? fragmentSize - 1 : fragmentSize;
        // Worked example with blood oxygen on a blood pressure plus heart rate band: five pages,
        // size minus one is 4, index 3, minus 1 gives 2, still the dynamic rate page.
        deviceDataViewpager.setCurrentItem(BandTypes.isSupportBloodOxygen() ? index - 1 : index);
    }

    /**
     * 处理EventBus 血压测量开始事件
     *
     * @param bloodMeasureEvent 血压测量开始事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceBloodMeasureEvent(BloodMeasureEvent bloodMeasureEvent) {
        // Blood pressure is taken to be the last page, or the one before a blood oxygen page.
        deviceDataViewpager.setCurrentItem(mFragemntList.size() - (BandTypes.isSupportBloodOxygen() ? 2 : 1));
    }

    /**
     * 处理EventBus 蓝牙连接状态事件
     *
     * @param bleConnectStateEvent 蓝牙连接状态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent bleConnectStateEvent) {
        // Codes not listed below keep this default, so they show the connecting state.
        BleConnectState bleState = BleConnectState.CONNECTING;
        switch (bleConnectStateEvent.state) {
            case 1003:
                bleState = BleConnectState.DISCONNECTED;
                break;
            case 1001:
                bleState = BleConnectState.CONNECTING;
                break;
            case 1004:
                BluetoothConnectService bluetoothConnectService = BluetoothConnectService
                        .getInstance();
                // Without a service instance the sync is treated as unfinished and SYNCING is
                // shown.
                boolean isSyncOk = bluetoothConnectService != null && bluetoothConnectService.isSyncSleepOk();
                bleState = isSyncOk ? BleConnectState.LEISURE : BleConnectState.SYNCING;
                break;
            case 1005:
            case 1006:
            case 1007:
                // These codes end any running pull. If the refresh UI hasn't reset yet, the status
                // line is left alone here and the UI_RESET handler sets it later.
                if (ptrRefreshComplete()) {
                    bleState = BleConnectState.LEISURE;
                } else {
                    return;
                }
                break;
            case 1008:
                bleState = BleConnectState.UNOPENED;
                break;
            default:
                break;
        }
        setBleConnectState(bleState);
    }

    /**
     * 完成刷新状态重置
     */
    private boolean ptrRefreshComplete() {
        // Returns true only when the refresh UI had already reset; otherwise it ends a refresh
        // still showing and returns false.
        boolean isComplete = false;
        if (isRefreshUiReset) {
            isComplete = true;
        } else if (ptrDeviceData.isRefreshing()) {
            ptrDeviceData.refreshComplete();
        }
        // The dynamic rate timeout is cancelled on every call, so once a connection event has
        // ended the refresh the timer no longer fires.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        return isComplete;
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // Sport and sleep pages (types 0 and 1) are synced on every band; the dynamic rate page
        // (type 4) only on non-YC bands.
        int type = getCurrentFragmentType();
        if (BandTypes.isYcBand()) {
            // YC bands queue a command chosen by page type through the shared YC command queue.
            BleCommand ycBleCommand = null;
            switch (type) {
                case 0:
                    ycBleCommand = new BleCommand(null, 2);
                    break;
                case 1:
                    ycBleCommand = new BleCommand(null, 3);
                    break;
                default:
                    break;
            }
            insertTTCmdQueue(ycBleCommand);
        } else {
            switch (type) {
                case 0:
                    // Other bands post a command event, then call PastDataSync for past steps or
                    // sleep.
                    sendSyncDataEvent(8196);
                    PastDataSync.getPastSteps();
                    break;
                case 1:
                    sendSyncDataEvent(8197);
                    PastDataSync.getPastSleep();
                    break;
                case 4:
                    syncPastDynamicRate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 同步过去的心跳
     */
    private void syncPastDynamicRate() {
        // No command event is posted for this page; only the past-data request and the timeout
        // below.
        PastDataSync.getPastDynamicRate();
        // If no connection status event ends the refresh first, this timer ends it after 3
        // seconds. Binding to DESTROY_VIEW keeps the timer from firing on a destroyed view.
        mSubscription = Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Runs on the main thread, as the timer's scheduler sets, so it may touch
                        // the pull layout.
                        ptrRefreshComplete();
                    }
                });
    }

    /**
     * 将命令插入YC命令队列中
     *
     * @param ycBleCommands 命令
     */
    private void insertTTCmdQueue(BleCommand... ycBleCommands) {
        // Commands are queued in argument order on the YcCommandQueue singleton.
        if (ycBleCommands != null) {
            YcCommandQueue commandQueue = YcCommandQueue.getInstance();
            for (BleCommand ycBleCommand : ycBleCommands) {
                commandQueue.insertCmdQueue(ycBleCommand);
            }
        }
    }

    /**
     * 发送同步数据事件
     *
     * @param typeCmd 类型
     */
    public void sendSyncDataEvent(int typeCmd) {
        // The event carries only the command code, with a null payload.
        CodePayloadEvent event = new CodePayloadEvent(typeCmd, null);
        BleCmdPoster.postBleCmd(event);
    }

    /**
     * 设置手环连接状态
     *
     * @param state 手环连接状态
     */
    private void setBleConnectState(DeviceDataView.BleConnectState state) {
        // Any state without a case leaves connectStatus null, and setTitleBleConnectStatus then
        // ignores it.
        String connectStatus = null;
        switch (state) {
            case UNOPENED:
                connectStatus = getString(R.string.bluetooth_unopened);
                break;
            case UNBOUND:
                connectStatus = getString(R.string.ble_state_unpaired);
                break;
            case DISCONNECTED:
                connectStatus = getString(R.string.ble_state_disconnected);
                break;
            case CONNECTING:
                connectStatus = getString(R.string.ble_state_connecting);
                break;
            case SYNCING:
                connectStatus = getString(R.string.ble_state_synchronizing);
                break;
            case LEISURE:
                // LEISURE returns early: the sync time text replaces the status word.
                updateSyncTime();
                return;
            default:
                break;
        }
        setTitleBleConnectStatus(connectStatus);
    }

    private void setTitleBleConnectStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            // Writes only when the text differs, so repeated events don't reset the TextView.
            String currentStatus = tvDeviceDataStatus.getText().toString();
            if (!TextUtils.equals(status, currentStatus)) {
                tvDeviceDataStatus.setText(status);
            }
        }
    }

    /**
     * 更新手环连接状态
     */
    private void updateBleConnectStatus() {
        // A connected band shows the current page's sync time; otherwise the detailed connection
        // state is shown.
        if (BleStatusHelper.isConnected()) {
            updateSyncTime();
        } else {
            updateBleConnectState();
        }
    }

    /**
     * 更新同步时间
     */
    private void updateSyncTime() {
        // Without a connection the status line is left unchanged.
        if (!BleStatusHelper.isConnected()) {
            return;
        }

        String dateTime = null;
        int type = getCurrentFragmentType();
        switch (type) {
            case 0:
                // On YC bands the status reads syncing until the band reports the step sync done;
                // only then is the last record's time shown. Sleep below follows the same rule.
                if (BandTypes.isYcBand() && !BleConnectionState.isStepSyncOk()) {
                    setBleConnectState(DeviceDataView.BleConnectState.SYNCING);
                    return;
                } else {
                    SportRecord sportRecord = mSportRecordDao.getLatelySportRecord();
                    if (sportRecord != null) {
                        // getBetweenTime turns the record date into the shown text; the sleep page
                        // passes true, every other page passes false.
                        dateTime = DateUtils2.getBetweenTime(sportRecord.getDate(), false);
                    }
                }
                break;
            case 1:
                if (BandTypes.isYcBand() && !BleConnectionState.isSleepSyncOk()) {
                    setBleConnectState(DeviceDataView.BleConnectState.SYNCING);
                    return;
                } else {
                    SleepRecord sleepRecord = mSleepRecordDao.getLatelySleepRecord();
                    if (sleepRecord != null) {
                        dateTime = DateUtils2.getBetweenTime(sleepRecord.getDate(), true);
                    }
                }
                break;
            case 2:
                RateRecord rateRecord = mRealRateRecordDao.getLastRateRecord();
                if (rateRecord != null) {
                    dateTime = DateUtils2.getBetweenTime(rateRecord.getDate(), false);
                }
                break;
            case 3:
                BloodPressureRecord bloodRecord = mBloodPressureRecordDao.getLastBloodRecord();
                if (bloodRecord != null) {
                    dateTime = DateUtils2.getBetweenTime(bloodRecord.getDate(), false);
                }
                break;
            case 4:
                DynamicRateRecord dynamicRateRecord = mDynamicRateRecordDao.getLastDynamicRateRecord();
                if (dynamicRateRecord != null) {
                    // The dynamic rate page uses the record's end date.
                    dateTime = DateUtils2.getBetweenTime(dynamicRateRecord.getEndDate(), false);
                }
                break;
            case 5:
                BloodOxygenRecord record = mBloodOxygenRecordDao.getLastRecord();
                if (record != null) {
                    dateTime = DateUtils2.getBetweenTime(record.getDate(), false);
                }
                break;
            default:
                LogUtils.d("not match fragment type");
                break;
        }

        // The connection is checked again after the database reads, and the state word is shown if
        // it dropped. With no record, dateTime is null, which TextView shows as empty text.
        if (BleStatusHelper.isConnected()) {
            tvDeviceDataStatus.setText(dateTime);
        } else {
            updateBleConnectState();
        }
    }

    /**
     * 设置首页标题名称
     */
    private void setDeviceDataTitle() {
        // Dynamic and real heart rate pages share the heart rate title; an unknown type leaves
        // name null, which clears the title.
        String name = null;
        int type = getCurrentFragmentType();
        switch (type) {
            case 0:
                name = getString(R.string.sport);
                break;
            case 1:
                name = getString(R.string.sleep);
                break;
            case 2:
                name = getString(R.string.heart_rate);
                break;
            case 3:
                name = getString(R.string.blood_pressure);
                break;
            case 4:
                name = getString(R.string.heart_rate);
                break;
            case 5:
                name = getString(R.string.blood_oxygen);
                break;
            default:
                LogUtils.d("not match fragment type");
                break;
        }
        tvDeviceDataName.setText(name);
    }

    /**
     * 更新手环连接状态
     */
    private void updateBleConnectState() {
        int bleStatus = BleStatusHelper.getBleConnectionStatus();
        switch (bleStatus) {
            case BleStatusHelper.STATUS_UNKNOWN:
                // The enable-Bluetooth dialog is offered at most once per fragment instance; later
                // checks only show the unopened state.
                if (isShowBluetooth) {
                    openBluetooth();
                    isShowBluetooth = false;
                }
                setBleConnectState(DeviceDataView.BleConnectState.UNOPENED);
                break;
            case BleStatusHelper.STATUS_NOT_BOUND:
                setBleConnectState(DeviceDataView.BleConnectState.UNBOUND);
                break;
            case BleStatusHelper.STATUS_CONNECTED:
                setBleConnectState(DeviceDataView.BleConnectState.LEISURE);
                break;
            case BleStatusHelper.STATUS_DISCONNECTED:
                setBleConnectState(DeviceDataView.BleConnectState.DISCONNECTED);
                // Disconnected and stopped-service states also start the connection service,
                // besides updating the text.
                BleStatusHelper.startBluetoothConnectService(getContext());
                break;
            case BleStatusHelper.STATUS_CONNECTING:
                setBleConnectState(DeviceDataView.BleConnectState.CONNECTING);
                break;
            case BleStatusHelper.STATUS_SERVICE_STOPPED:
                setBleConnectState(DeviceDataView.BleConnectState.CONNECTING);
                BleStatusHelper.startBluetoothConnectService(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void skipUserDataParticulars() {
        Intent intent = new Intent();
        intent.setClass(getContext(), UserHistoryDataActivity.class);
        // type is -1 when no pages exist; the history screen receives it unchanged under
        // user_data_type.
        int type = getCurrentFragmentType();
        intent.putExtra("user_data_type", type);
        startActivity(intent);
    }

    /**
     * 开启蓝牙,请求开启蓝牙回调
     */
    private void openBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result comes back to onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Before initViewpager the adapter is null; the rebuilt list is still kept, and the adapter
     * takes it when it is created.
     */
    private void notifyDeviceDataFragmentChanged() {
        updateDeviceDataFragment();
        if (mDeviceDataFragmentAdapter != null) {
            mDeviceDataFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 动态改变DeviceDataFragment界面
     */
    private void updateDeviceDataFragment() {
        // The list is rebuilt in place. Sport and sleep pages are created once and reused, while
        // the band-specific pages are created anew on each rebuild.
        mFragemntList.clear();

        if (mDeviceSportFragment == null) {
            mDeviceSportFragment = DeviceSportFragment.newInstance(mDataUploadPresenter,
                    mSportRecordDao);
        }
        // The page's listener is set again on every rebuild, not only on creation.
        mDeviceSportFragment.setYcStepChangeListener();
        mFragemntList.add(mDeviceSportFragment);

        if (mDeviceSleepFragment == null) {
            mDeviceSleepFragment = DeviceSleepFragment.newInstance(mDataUploadPresenter,
                    mSleepRecordDao);
        }
        mDeviceSleepFragment.setYcSleepChangeListener();
        mFragemntList.add(mDeviceSleepFragment);

        //血压frament
        if (BandTypes.isBpBand()) {
            // The band checks are exclusive: the first matching type decides the middle pages, and
            // a band matching none gets only sport and sleep, plus blood oxygen if supported.
            mFragemntList.add(DeviceBloodPressureFragment.newInstance(
                    mDataUploadPresenter, mBloodPressureRecordDao));
        } else if (BandTypes.isRealRateBand()) {  //静态心率
            mFragemntList.add(DeviceRealRateFragment.newInstance(mRealRateRecordDao));
        } else if (BandTypes.isDynamicRateBand()) {  //动态心率
            mFragemntList.add(DeviceDynamicRateFragment.newInstance(
                    mDataUploadPresenter, mDynamicRateRecordDao));
        } else if (BandTypes.isBpHrBand()) { //血压+动态心率
            // The combined band gets dynamic rate before blood pressure, and the rate-measure
            // index math counts on that order.
            mFragemntList.add(DeviceDynamicRateFragment.newInstance(
                    mDataUploadPresenter, mDynamicRateRecordDao));
            mFragemntList.add(DeviceBloodPressureFragment.newInstance(
                    mDataUploadPresenter, mBloodPressureRecordDao));
        }

        // Blood oxygen always goes last, which is why the measurement handlers subtract one more
        // when it is supported.
        if (BandTypes.isSupportBloodOxygen()) {
            mFragemntList.add(DeviceBloodOxygenFragment.newInstance(
                    mDataUploadPresenter, mBloodOxygenRecordDao));
        }
    }

    /**
     * 获取前台ViewPager的Fragment的类型
     * @return 数据类型
     */
    private int getCurrentFragmentType() {
        // Returns -1 when there are no pages; otherwise the type of the page at the pager's
        // current index: 0 sport, 1 sleep, 2 real rate, 3 blood pressure, 4 dynamic rate, 5 blood
        // oxygen. The pager must already be bound.
        int type = -1;
        if (mFragemntList.size() > 0) {
            int index = deviceDataViewpager.getCurrentItem();
            Fragment fragment = mFragemntList.get(index);
            if (fragment instanceof DeviceSportFragment) {
                type = 0;
            } else if (fragment instanceof DeviceSleepFragment) {
                type = 1;
            } else if (fragment instanceof DeviceBloodPressureFragment) {
                type = 3;
            } else if (fragment instanceof DeviceDynamicRateFragment) {
                type = 4;
            } else if (fragment instanceof DeviceRealRateFragment) {
                type = 2;
            } else if (fragment instanceof DeviceBloodOxygenFragment) {
                type = 5;
            }
        }
        return type;
    }
}
