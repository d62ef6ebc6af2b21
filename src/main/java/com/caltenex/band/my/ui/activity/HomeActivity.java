/*
 * Main screen hosting four tab fragments (device data, device, discover, user), which the bottom
 * bar switches between. The "measure_type" and "measure_data" extras are handled on creation and
 * on every new intent, always selecting the device data tab first. Each resume asks the presenter
 * for a newer app version and, at most once every ten minutes, asks the band for its 24-hour
 * heart-rate data. The activity registers with the application and EventBus on creation and
 * unregisters on destroy, and the back key moves the task to the background instead of closing.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.sender.HeartRateCmd;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.BooleanEvent;
import com.caltenex.band.my.event.BloodMeasureEvent;
import com.caltenex.band.my.event.MeasureStartEvent;
import com.caltenex.band.my.presenter.impl.AppUpgradePresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.fragment.DeviceDataFragment;
import com.caltenex.band.my.ui.fragment.DeviceFragment;
import com.caltenex.band.my.ui.fragment.DiscoverFragment;
import com.caltenex.band.my.ui.fragment.UserFragment;
import com.caltenex.band.my.ui.widgets.bottomBar.BottomBar;
import com.caltenex.band.my.ui.widgets.bottomBar.BottomBarTab;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeActivity extends CrpBaseActivity {

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long TIMING_MEASURE_PERIOD = 10 * 60 * 1000;
    /**
     * Index of the device data tab in both mFragments and the bottom bar.
     */
    public static final int DEVICE_DATA_POSITION = 0;
    @BindView(R.id.bottomBar)
    BottomBar bottomBar;
    /**
     * Set when the activity is created and again at each query, so onResume sends the query at
     * most once per 10 minutes.
     */
    private long startMeasureTime = System.currentTimeMillis();
    /**
     * Same order as the tabs added in initBottomBar, so one position indexes both.
     */
    private SupportFragment[] mFragments;
    private AppUpgradePresenterImpl checkUpgradePresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        //订阅
        EventBus.getDefault().register(this);

        CrpApplication.getInstance().addActivity(this);

        // Fragments are created before the bottom bar because tab selection indexes mFragments,
        // and both exist before processExtraData selects a tab.
        initFragment();
        initBottomBar();

        //处理测量结果
        processExtraData();

        checkUpgradePresenter = new AppUpgradePresenterImpl(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent first so processExtraData reads the new extras through
        // getIntent.
        setIntent(intent);
        super.onNewIntent(intent);
        processExtraData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpgradePresenter.checkNetVersion();
        //同步心率测量数据
        syncHeartRateTimingMeasureData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅
        EventBus.getDefault().unregister(this);
        CrpApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressedSupport() {
        //返回不关闭，只取消到后台
        moveTaskToBack(true);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        List<SupportFragment> fragments = new ArrayList<>();
        fragments.add(DeviceDataFragment.newInstance());
        fragments.add(DeviceFragment.newInstance());
        fragments.add(DiscoverFragment.newInstance());
        fragments.add(UserFragment.newInstance());

        mFragments = new SupportFragment[fragments.size()];
        mFragments = fragments.toArray(mFragments);
        // Index 0 makes the device data fragment the one shown; the others are loaded hidden.
        loadMultipleRootFragment(R.id.fl_tab_container, 0, mFragments);
    }

    /**
     * 初始化底部按钮
     */
    private void initBottomBar() {
        bottomBar.addItem(new BottomBarTab(this, R.drawable.btn_bottom_device_data_selector, ""))
                .addItem(new BottomBarTab(this, R.drawable.btn_bottom_device_selector, ""))
                .addItem(new BottomBarTab(this, R.drawable.btn_bottom_discover_selector, ""))
                .addItem(new BottomBarTab(this, R.drawable.btn_bottom_user_selector, ""));

        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Shows the selected tab's fragment and hides the previous one.
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {
                //not use
            }

            @Override
            public void onTabReselected(int position) {
                //not use
            }
        });
    }

    /**
     * 通过事件判断设备已经绑定
     *
     * @param event 绑定状态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void boundDevice(BooleanEvent event) {
        // Only an enabled event switches to the device data tab; a disabled one is ignored.
        if (event.enabled) {
            bottomBar.setCurrentItem(DEVICE_DATA_POSITION);
        }
    }

    /**
     * 处理额外数据
     */
    private void processExtraData() {
        int measureType = getIntent().getIntExtra("measure_type", -1);
        byte[] measureData = getIntent().getByteArrayExtra("measure_data");

        // Selected even when no measurement extra is present.
        bottomBar.setCurrentItem(DEVICE_DATA_POSITION);
        // A missing extra gives -1, and nothing is posted.
        switch (measureType) {
            case 1://开始心率测量
                BleCmdPoster.postEvent(new MeasureStartEvent());
                break;
            case 2://设置血压测量
                BleCmdPoster.postEvent(new BloodMeasureEvent(measureData));
                break;
            default:
                break;
        }
    }

    /**
     * 同步心率定时测量数据
     */
    private void syncHeartRateTimingMeasureData() {
        // The first query happens more than ten minutes after creation; e.g. a resume at 11
        // minutes gives 660000 > 600000, sends the query and restarts the count.
        long elapsedTime = System.currentTimeMillis() - startMeasureTime;
        if (elapsedTime > TIMING_MEASURE_PERIOD) {
            startMeasureTime = System.currentTimeMillis();
            HeartRateCmd.sendQuery24HourHreatRateCmd((byte) 0x00);
        }
    }
}
