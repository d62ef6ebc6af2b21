/*
 * Runs a live run session: elapsed time is counted on a one-second timer, AMap location fixes are
 * requested every four seconds and filtered by accuracy, and each accepted step is drawn as a
 * polyline segment, added to the distance and appended to a per-run data file. Step and calorie
 * totals come from the band over EventBus: a command is posted, and each parsed reply is turned
 * into a difference against the previous sample. A long press on the pause control stops the timer
 * and location and writes a zero marker, while continue restarts them and takes a new band
 * baseline. While the screen is off during a run, a wake lock and a repeating alarm restart
 * location every minute. Finishing saves a RunRecord and opens the path screen, or deletes the
 * data file when no distance was covered.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.SleepDataParser;
import com.caltenex.band.my.db.dao.RunRecordDao;
import com.caltenex.band.my.db.dao.achievement.RunRecordDaoImpl;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.TypedPayloadNotifyEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.notification.NotificationHelper;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.CircleProgressView;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.DensityUtils;
import com.caltenex.band.my.utils.GpsUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.RunDataUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 跑步 显示运动地图
 */
public class RuningActivity extends CrpBaseActivity implements AMapLocationListener, LocationSource {

    /**
     * Custom broadcast action fired by the repeating alarm set in wake(); the same string is
     * registered for LocationReceiver and placed in pendingIntent, so the two must stay equal.
     */
    private static final String LOCATION_ALARM = "com.anl.band.location.alarm";
    /**
     * 地图模式
     */
    private static final int MAP_MODE = 101;
    /**
     * 普通模式
     */
    private static final int ORDINARY_MODE = 102;
    /**
     * 定位精度阈值，超过该值的定位点不绘制
     */
    private static final int RUN_LOCATION_ACCURACY = 20;
    /**
     * gps 开关状态变化广播
     */
    private static final String LOCATION_STATE_CHANGED_BROADCAST = "android.location.PROVIDERS_CHANGED";

    @BindView(R.id.map)
    MapView map;

    @BindView(R.id.iv_runing_pause)
    ImageView ivRuningPause;

    @BindView(R.id.rl_runing_pause)
    RelativeLayout rlRuningPause;

    @BindView(R.id.cpv_runing_pasue_progress)
    CircleProgressView cpvRuningPasueProgress;

    @BindView(R.id.tv_runing_continue)
    TextView tvRuningContinue;

    @BindView(R.id.tv_runing_finish)
    TextView tvRuningFinish;

    /**
     * 普通选项菜单
     */
    @BindView(R.id.ll_runing_option)
    LinearLayout llRuningOption;

    /**
     * 跑步数据界面
     */
    @BindView(R.id.fl_runing_statistics)
    FrameLayout flRuningStatistics;

    /**
     * 跑步数据
     */
    @BindView(R.id.ll_runing_ordinary)
    LinearLayout llRuningOrdinary;


    @BindView(R.id.ll_runing_map)
    LinearLayout llRuningMap;

    /**
     * 地图模式界面
     */
    @BindView(R.id.fl_runing_map)
    FrameLayout flRuningMap;

    @BindView(R.id.tv_runing_map_gps_state)
    TextView tvRuningMapGpsState;
    @BindView(R.id.tv_runing_gps_state)
    TextView tvRuningGpsState;

    @BindView(R.id.tv_runing_hour)
    TextView tvRuningHour;
    @BindView(R.id.tv_runing_map_hour)
    TextView tvRuningMapHour;
    @BindView(R.id.tv_runing_map_minute)
    TextView tvRuningMapMinute;
    @BindView(R.id.tv_runing_map_second)
    TextView tvRuningMapSecond;

    @BindView(R.id.tv_runing_minute)
    TextView tvRuningMinute;
    @BindView(R.id.tv_runing_second)
    TextView tvRuningSecond;


    /**
     * 距离
     */
    @BindView(R.id.tv_runing_map_distance)
    TextView tvRuningMapDistance;

    /**
     * 距离
     */
    @BindView(R.id.tv_runing_distance)
    TextView tvRuningDistance;

    /**
     * 配速
     */
    @BindView(R.id.tv_runing_speed)
    TextView tvRuningSpeed;
    /**
     * 卡路里
     */
    @BindView(R.id.tv_runing_calorie)
    TextView tvRuningCalorie;

    @BindView(R.id.tv_runing_heart)
    TextView tvRuningHeart;
    @BindView(R.id.tv_runing_step)
    TextView tvRuningStep;


    /**
     * 跑步时间小时
     */
    public int runTimeHour = 0;
    /**
     * 跑步时间分钟
     */
    public int runTimeMinute = 0;
    /**
     * 跑步时间秒钟
     */
    public int runTimeSecond = 0;

    /**
     * Partial wake lock created non-reference-counted in initWakeLock, acquired by wake() when the
     * screen turns off mid-run, and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMap aMap;
    /**
     * True until the first successful fix, which zooms the map to level 16 once; later fixes leave
     * the zoom to the user.
     */
    private boolean isCamera = true;

    /**
     * Latest fix regardless of accuracy, set before the accuracy filter in drawRunPath; the locate
     * button uses it only when no path point exists yet.
     */
    private LatLng lastLatlng;
    private Subscription mSubscribe;
    private Polyline mPolyline;
    /**
     * Last accepted path point; each new accepted fix is joined to it by a polyline segment, and
     * the gap is added to totalRunDistance.
     */
    private LatLng previousLatlng;
    /**
     * Running distance in meters, summed from straight-line gaps between accepted points; it is
     * shown in kilometers and saved with the record.
     */
    private float totalRunDistance = 0.0f;
    private BroadcastReceiver mReceiver;
    private File runDataFile;
    /**
     * Set to false once the run data file is created, so pausing and continuing keeps writing to
     * the same file.
     */
    private boolean isStartRun = true;
    /**
     * True while waiting for the first accepted fix of a segment, both at start and after a
     * completed long-press pause. That fix only sets previousLatlng, so no line or distance spans
     * the pause.
     */
    private boolean isPauseRun = true;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private ScreenMreceiver screenMreceiver;
    private LocationReceiver locationReceiver;
    private int locationType;
    /**
     * Accuracy in meters of the most recent fix; read by setGpsStetus and by the 20 m filter in
     * drawRunPath.
     */
    private float locationAccuracy;

    /**
     * Raw step count from the band's previous sample; each new sample is compared with it to get
     * the steps taken since.
     */
    private int previousRunStep;
    /**
     * Steps and calories accumulated since the run started, built only from sample differences,
     * never from the band's absolute values.
     */
    private int runTotalStep;
    private float previousRunCalorie;
    private float runTotalCalorie;
    /**
     * True when the next band sample serves only as a baseline; it is set at start and on
     * continue, so steps taken while paused are not counted.
     */
    private boolean isStartSyncSport = true;
    private RunRecordDao runRecordDao;
    private Context context;
    /**
     * Start time in milliseconds, set in onCreate; it names the run data file and becomes the
     * record date.
     */
    private long currentTime;


    /**
     * Binding must come before initView because initView uses the bound views, and map.onCreate
     * must receive the saved state before initView asks the map view for its AMap. The EventBus
     * registration enables onDeviceSportDataSyncEvent, and onDestroy undoes it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runing);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        context = this;
        runRecordDao = new RunRecordDaoImpl();
        map.onCreate(savedInstanceState);

        initView();
        registerReceiver();
        initWakeLock();
        initSportData();
        currentTime = System.currentTimeMillis();
    }


    /**
     * Tears down what onCreate set up: the timer, location client, map view, run notification,
     * three broadcast receivers, the alarm and the wake lock.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopTimer();
        mlocationClient.onDestroy();
        map.onDestroy();
        showForegroundNotify(false);
        unregisterReceiver(mReceiver);
        if (screenMreceiver != null) {
            unregisterReceiver(screenMreceiver);
        }
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        alarmManager.cancel(pendingIntent);
        wakeLock.release();
    }


    /**
     * When no band is connected, the step and calorie fields return to their "--" placeholders
     * each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        if (!BleStatusHelper.isConnected()) {
            setRunSportData(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    /**
     * Swallowing the back key leaves the finish button in the pause menu as the way out of a run.
     */
    @Override
    public boolean onKeyDown(int code, KeyEvent keyEvent) {
        if (code == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(code, keyEvent);
    }


    /**
     * Handles the five clickable views. Continue restarts the timer and location, marks the next
     * band sample as a new baseline and requests one, then swaps the pause menu back for the pause
     * control.
     */
    @OnClick({R.id.tv_runing_continue, R.id.tv_runing_finish, R.id.ll_runing_ordinary, R.id.ll_runing_map, R.id.iv_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_location:
                // Centers on the last drawn path point at zoom 16, or on the latest fix before any
                // point has been drawn.
                LatLng latng = previousLatlng != null ? previousLatlng : lastLatlng;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latng, 16));
                break;
            case R.id.ll_runing_ordinary:
                switchRunMode(ORDINARY_MODE);
                break;
            case R.id.tv_runing_finish:
                runningFinish();
                break;
            case R.id.tv_runing_continue:
                startTimer();
                startLocation(false);
                isStartSyncSport = true;
                syncDeviceSportData();
                llRuningOption.setVisibility(View.GONE);
                rlRuningPause.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_runing_map:
                switchRunMode(MAP_MODE);
                break;
            default:
                break;
        }
    }

    /**
     * 跑步结束
     */
    private void runningFinish() {
        // Location stops first, so no further fixes are requested while the result is being saved.
        mlocationClient.stopLocation();
        Intent intent = new Intent();
        // With no distance the run is discarded: its data file, named from currentTime, is
        // deleted, and the plain run screen opens instead of the path screen.
        if (totalRunDistance <= 0) {
            RunDataUtils.deleteRunDataFile(String.valueOf(currentTime));
            intent.setClass(context, RunActivity.class);
        } else {
        /*保存至数据库*/
            RunRecord runRecord = new RunRecord();
            runRecord.setDate(currentTime);
            runRecord.setDistance(totalRunDistance);
            // Duration in seconds from the timer fields, e.g. 1 h 2 min 3 s gives (1 * 60 + 2) *
            // 60 + 3 = 3723.
            runRecord.setConsuming((runTimeHour * 60 + runTimeMinute) * 60 + runTimeSecond);
            long finishTime = System.currentTimeMillis();
            runRecord.setFinishTime(finishTime);

            // Band totals are stored only while a band is connected; otherwise calorie and step
            // are left unset on the record.
            if (BleStatusHelper.isConnected()) {
                runRecord.setCalorie(runTotalCalorie);
                runRecord.setStep(runTotalStep);
            }

            // A result of -1 means the insert failed; the screen then closes without opening the
            // path view, which needs the new id.
            long runRecordId = runRecordDao.addRunRecord(runRecord);
            if (runRecordId == -1) {
                finish();
                return;
            }

            intent.setClass(context, RunPathActivity.class);
            intent.putExtra(RunPathActivity.RUN_DATA_ID, runRecordId);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Starts counting time at once, wires the long-press pause control, configures the map the
     * first time through, and shows the run notification.
     */
    private void initView() {
        startTimer();
        setPauseRunEvent();
        if (aMap == null) {
            aMap = map.getMap();
            setUpMap();
        }
        showForegroundNotify(true);
    }

    /**
     * 显示 前台通知栏
     */
    private void showForegroundNotify(boolean isShow) {
        // Builds a notification whose tap reopens this screen. It uses the Bluetooth service's
        // notification when a service instance exists; otherwise it uses the helper directly, and
        // only for the band type that BandTypes.isYcBand accepts. Passing false runs the same path
        // with run mode off, which is what onDestroy does.
        BluetoothConnectService bluetoothConnectService = BluetoothConnectService.getInstance();
        Intent intent = new Intent(context, RuningActivity.class);
        NotificationHelper.getInstance().setRunMode(isShow);
        if (bluetoothConnectService != null) {
            bluetoothConnectService.showForegroundNotify(intent, -1, true);
        } else if (BandTypes.isYcBand()) {
            NotificationHelper.getInstance()
                    .setContentIntent(intent)
                    .setContentText(-1, true)
                    .show();
        }
    }

    /**
     * 跑步模式切换
     */
    private void switchRunMode(int mode) {
        // Only the statistics panel changes visibility: it is gone in map mode and visible in
        // ordinary mode, while the map panel is animated but its visibility is left as it is.
        Animation animation;
        TranslateAnimation translateAnimation;

        switch (mode) {
            case MAP_MODE:
                animation = AnimationUtils.loadAnimation(context, R.anim.map_push_in);
                // The map panel slides in horizontally from one width to the right, over 1.5 s.
                // Its Y position stays at its place.
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(1500);
                flRuningStatistics.setAnimation(animation);
                flRuningMap.setAnimation(translateAnimation);
                flRuningStatistics.setVisibility(View.GONE);
                break;
            case ORDINARY_MODE:
                animation = AnimationUtils.loadAnimation(context, R.anim.map_push_out);
                flRuningStatistics.setAnimation(animation);
                flRuningStatistics.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Listens for the system broadcast sent when location providers are switched, so the GPS
        // label follows the GPS switch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOCATION_STATE_CHANGED_BROADCAST);
        registerReceiver(mReceiver, intentFilter);
    }

    {
        // This instance initializer runs before onCreate, so mReceiver already exists when
        // registerReceiver() registers it.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case LOCATION_STATE_CHANGED_BROADCAST:
                        setGpsStetus();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sport data events are handled on the main thread. Type 1 is parsed with the flag true and
     * type 2 with false, and any other type is ignored. Element 0 is taken as steps and element 2
     * as calories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSportDataSyncEvent(TypedPayloadNotifyEvent event) {
        byte[] data = event.data;
        if (data == null) {
            LogUtils.e("运动数据为空");
            return;
        }

        LogUtils.i("运动数据: " + ByteUtils.byte2hex(data));

        float[] floats = null;
        switch (event.type) {
            case 1:
                floats = SleepDataParser.parseSportData(data, true);
                break;
            case 2:
                floats = SleepDataParser.parseSportData(data, false);
                break;
            default:
                break;
        }

        if (floats != null) {
            int step = (int) floats[0];
            float calorie = floats[2];

            // The first sample after start or continue is only stored as the baseline. Each later
            // one adds its difference: previous 1000 steps and new 1050 adds 50. The display
            // updates only once the total step count is above zero.
            if (isStartSyncSport) {
                isStartSyncSport = false;
            } else {
                runTotalStep += (step - previousRunStep);
                runTotalCalorie += (calorie - previousRunCalorie);
                if (runTotalStep > 0) {
                    setRunSportData(runTotalCalorie, runTotalStep);
                }
            }

            // Saved on every parsed sample, baseline or not, so the next difference is measured
            // from here.
            previousRunStep = step;
            previousRunCalorie = calorie;
        }
    }

    /**
     * With a band connected, asks it for a first sample that becomes the baseline; otherwise shows
     * the placeholders.
     */
    private void initSportData() {
        if (BleStatusHelper.isConnected()) {
            syncDeviceSportData();
        } else {
            setRunSportData(0, 0);
        }
    }

    /**
     * Posts command code 8196 with no payload for the BLE layer to send; the reply comes back as a
     * TypedPayloadNotifyEvent.
     */
    private void syncDeviceSportData() {
        BleCmdPoster.postBleCmd(new CodePayloadEvent(8196, null));
    }

    /**
     * 设置运动数据
     */
    private void setRunSportData(float calorie, int step) {
        // Negative values are ignored and the previous text stays; zero shows "--"; calories use
        // one decimal, so 12.34 gives "12.3".
        if (calorie < 0 || step < 0) {
            return;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        if (calorie == 0) {
            tvRuningCalorie.setText("--");
        } else {
            tvRuningCalorie.setText(decimalFormat.format(calorie));
        }

        if (step == 0) {
            tvRuningStep.setText("--");
        } else {
            tvRuningStep.setText(String.valueOf(step));
        }
    }

    /**
     * A Timer cannot be restarted after cancel, and a TimerTask cannot be scheduled twice, so
     * stopTimer nulls both and startTimer makes new ones.
     */
    Timer mTimer = new Timer();
    private TimerTask mRunTimerTask = new RunTimerTask(this);

    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mRunTimerTask == null) {
            mRunTimerTask = new RunTimerTask(this);
        }
        // The first tick comes one second after start, then one every second, on the Timer's own
        // thread.
        mTimer.schedule(mRunTimerTask, 1000, 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mRunTimerTask != null) {
            mRunTimerTask.cancel();
            mRunTimerTask = null;
        }
    }

    /**
     * Holds the activity weakly so the timer thread does not keep it alive. run() executes off the
     * main thread, so it only calls updateRunTime, which moves the work to the main thread.
     */
    private static class RunTimerTask extends TimerTask {

        private final WeakReference<Activity> activityRef;

        RunTimerTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            LogUtils.d("RunTimerTask");
            ((RuningActivity) activityRef.get()).updateRunTime();
        }
    }

    /**
     * Moves each tick from the timer thread to the main thread; the lifecycle binding drops ticks
     * that arrive after destroy.
     */
    private void updateRunTime() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Seconds roll into minutes at 60, and minutes into hours at 60; hours
                        // have no limit.
                        runTimeSecond++;
                        if (runTimeSecond >= 60) {
                            runTimeSecond = 0;
                            runTimeMinute++;
                            if (runTimeMinute >= 60) {
                                runTimeMinute = 0;
                                runTimeHour++;
                            }
                        }

                        // Once a baseline exists, asks the band for a sample every 20 s, whenever
                        // the second counter reads 0, 20 or 40.
                        if (!isStartSyncSport && runTimeSecond % 20 == 0) {
                            syncDeviceSportData();
                        }

                        setRunTime(runTimeHour, runTimeMinute, runTimeSecond);
                    }
                });
    }

    /**
     * set运行时间
     */
    public void setRunTime(int runTimeHour, int runTimeMinute, int runTimeSecond) {
        // Each field gets at least two digits, so 5 gives "05", and hours above 99 keep all their
        // digits; the ordinary and map labels receive the same text.
        DecimalFormat decimalFormat = new DecimalFormat("00");


        String hourFormat = decimalFormat.format(runTimeHour);
        String minuteFormat = decimalFormat.format(runTimeMinute);
        String secondFormat = decimalFormat.format(runTimeSecond);

        tvRuningHour.setText(hourFormat);
        tvRuningMapHour.setText(hourFormat);

        tvRuningMinute.setText(minuteFormat);
        tvRuningMapMinute.setText(minuteFormat);

        tvRuningSecond.setText(secondFormat);
        tvRuningMapSecond.setText(secondFormat);


    }

    /**
     * 设置GpsStetus
     */
    public void setGpsStetus() {
        // Three states: GPS off; GPS on with last accuracy at most 20 m; GPS on but less accurate.
        // This runs on each provider broadcast and on each fix, and both GPS labels get the same
        // text.
        boolean gpsIsOPen = GpsUtils.isOpen(context);
        boolean isAvailable = locationAccuracy <= RUN_LOCATION_ACCURACY;
        String gpsState = null;
        if (gpsIsOPen) {
            if (isAvailable) {
                gpsState = "正常";
            } else if (!isAvailable) {
                gpsState = "不可用";
            }
        } else {
            gpsState = "未打开";
        }

        if (!TextUtils.isEmpty(gpsState)) {
            tvRuningGpsState.setText(gpsState);
            tvRuningMapGpsState.setText(gpsState);
        }

    }

    /**
     * 设置跑步距离
     */
    public void setRunDistance() {
        // Meters to kilometers with two decimals, so 1234 m gives "1.23".
        float km = totalRunDistance / 1000;
        DecimalFormat df = new DecimalFormat("0.00");
        String kmStr = df.format(km);
        tvRuningMapDistance.setText(kmStr);
        tvRuningDistance.setText(kmStr);
    }

    /**
     * 设置配速
     */
    private void setRunSpeed(float speed) {
        // The pace text comes from RunDataUtils.formatSpeed, applied to the speed reported with
        // the fix.
        String runSpeed = RunDataUtils.formatSpeed(speed);
        tvRuningSpeed.setText(runSpeed);
    }

    /**
     * Hold progress for the pause control, from 0 to 100, one step per animation tick.
     */
    private int mPauseProgress = 0;

    /**
     * 跑步暂停按键事件
     */
    private void setPauseRunEvent() {
        // A press shows the progress ring, starts filling it and requests a band sample. Releasing
        // before 100 cancels the chain and restores the icon. Returning true keeps the later touch
        // events coming to this listener.
        rlRuningPause.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ivRuningPause.setVisibility(View.GONE);
                        cpvRuningPasueProgress.setVisibility(View.VISIBLE);
                        playPauseAnimation();
                        syncDeviceSportData();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mPauseProgress < 100) {
                            mPauseProgress = 0;
                            if (mSubscribe != null) {
                                mSubscribe.unsubscribe();
                            }
                            ivRuningPause.setVisibility(View.VISIBLE);
                            cpvRuningPasueProgress.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Each 10 ms timer adds one step and schedules the next, so a full hold takes 100 ticks, at
     * least one second. mSubscribe holds the latest step, which is what ACTION_UP cancels.
     */
    private void playPauseAnimation() {


        mSubscribe = Observable
                .timer(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long aLong) {
                        mPauseProgress++;
                        cpvRuningPasueProgress.setProgress(mPauseProgress);
                        if (mPauseProgress >= 100) {
                            rlRuningPause.setVisibility(View.GONE);
                            llRuningOption.setVisibility(View.VISIBLE);
                            mPauseProgress = 0;
                            // A 0,0 pair written to the data file marks the pause point in the
                            // stored path.
                            if (runDataFile != null && runDataFile.exists()) {
                                RunDataUtils.writeLocationLatlng(runDataFile, 0, 0);
                            }

                            // Pausing stops time and location and sets isPauseRun, so the first
                            // fix after continue starts a new segment.
                            stopTimer();
                            mlocationClient.stopLocation();
                            isPauseRun = true;
                        } else {
                            playPauseAnimation();
                        }

                    }
                });
    }

    /**
     * 定位的回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are handled only while AMap has an active listener; a fix with a nonzero error
        // code is logged and otherwise ignored.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);
                if (isCamera) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
                    isCamera = false;
                }
                drawRunPath(aMapLocation);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " +
                        aMapLocation.getErrorInfo();
                LogUtils.e(errText);
            }
        }
    }

    /**
     * 绘制运动路径
     */
    private void drawRunPath(AMapLocation aMapLocation) {
        // Type and accuracy are stored, and the GPS label refreshed, for every fix before
        // filtering.
        locationType = aMapLocation.getLocationType();
        locationAccuracy = aMapLocation.getAccuracy();

        setGpsStetus();

        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();


        lastLatlng = new LatLng(latitude, longitude);

        LogUtils.e("定位精度：" + locationAccuracy + "定位模式：" + locationType);

        // A fix with accuracy above 20 m, or a negative accuracy, is not drawn, counted or written
        // to the file.
        if (locationAccuracy < 0 || locationAccuracy > RUN_LOCATION_ACCURACY) {
            return;
        }

        float speed = aMapLocation.getSpeed();
        LatLng latLng = new LatLng(latitude, longitude);

        if (!isPauseRun) {
            // A fix equal to the previous point is dropped entirely, including the file write.
            if (previousLatlng.equals(latLng)) {
                return;
            }

            // Each accepted step adds its own two-point polyline; mPolyline holds only the latest
            // one.
            mPolyline = aMap.addPolyline(new PolylineOptions().
                    add(previousLatlng, latLng)
                    .width(DensityUtils.dp2px(8))
                    .setDottedLine(false)
                    .geodesic(true)
                    .color(Color.argb(255, 74, 144, 226)));

            // calculateLineDistance gives the distance in meters between the two points.
            totalRunDistance += AMapUtils.calculateLineDistance(previousLatlng, latLng);
            setRunDistance();
            setRunSpeed(speed);
            previousLatlng = latLng;
        } else {
            // The first accepted fix of a segment becomes its start point, with no line drawn. The
            // data file is created only on the run's first segment.
            LogUtils.e("开始绘制运动轨迹");
            isPauseRun = false;
            previousLatlng = latLng;
            if (isStartRun) {
                runDataFile = RunDataUtils.creatRunDataFile(String.valueOf(currentTime));
                isStartRun = false;
            }
        }

        // Every accepted point, including a segment's first, is appended to the run data file.
        RunDataUtils.writeLocationLatlng(runDataFile, latitude, longitude);
    }

    /**
     * AMap calls this once setUpMap enables the my-location layer; the listener it passes receives
     * every successful fix, so the map shows the current position.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        startLocation(false);
    }

    /**
     * AMap calls this when the layer is turned off; the client is destroyed, and a later
     * startLocation builds a new one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point_0));
        // Zero-alpha stroke and fill leave only the custom icon, with no accuracy circle.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
    }

    /**
     * 开始定位并回调
     */
    private void startLocation(boolean isOnceLocation) {
        // The client is created once and reused, while a fresh option is set on every call.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mlocationClient.setLocationListener(this);
        }
        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(isOnceLocation);
        // 设置是否强制刷新WIFI，默认为true，强制刷新。
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms，最低1000ms
        mLocationOption.setInterval(4000);

        mlocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mlocationClient.startLocation();


    }

    /**
     * Prepares the pieces used while the screen is off: the wake lock, a receiver for screen
     * events, a receiver for the alarm action, and its PendingIntent. Nothing is started here.
     */
    private void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RuningActivity.class.getName());
        // Not reference-counted, so one release frees the lock no matter how many times wake()
        // acquired it.
        wakeLock.setReferenceCounted(false);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenMreceiver = new ScreenMreceiver();
        registerReceiver(screenMreceiver, intentFilter);

        IntentFilter alarmIntentFilter = new IntentFilter();
        alarmIntentFilter.addAction(LOCATION_ALARM);
        locationReceiver = new LocationReceiver();
        registerReceiver(locationReceiver, alarmIntentFilter);

        Intent intent = new Intent();
        intent.setAction(LOCATION_ALARM);
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Keeps the CPU running and fires LOCATION_ALARM now and then every 60 s; RTC_WAKEUP wakes the
     * device for each alarm.
     */
    private void wake() {
        wakeLock.acquire();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);
    }


    /**
     * A screen-off during an active run calls wake(); a screen-on is only logged.
     */
    class ScreenMreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtils.e("开屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!isPauseRun) {
                    LogUtils.e("锁屏");
                    wake();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LogUtils.e("解锁");
                // Unlocking stops the repeating alarm and restarts location in the foreground,
                // unless the run is paused.
                alarmManager.cancel(pendingIntent);
                if (!isPauseRun) {
                    startLocation(false);
                }
            }
        }
    }

    /**
     * On each alarm, stops and restarts the location client, reapplying the options from
     * startLocation.
     */
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("定位重新获取");
            if (TextUtils.equals(intent.getAction(), LOCATION_ALARM)) {
                mlocationClient.stopLocation();
                startLocation(false);
            }
        }
    }
}
