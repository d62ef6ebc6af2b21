/*
 * Shows the screen shown before a run starts, with the current GPS state and the local air
 * quality. On creation it binds the views, sets up the title bar, shows the GPS label, listens for
 * location provider changes and asks for one location fix. The location listener sets
 * isGpsAvailable from the fix accuracy, refreshes the label and, on success, asks a presenter for
 * the city's air quality, which comes back through onAqiSuccess. The start button either sends the
 * user to the GPS settings, warns about a weak signal, or starts a countdown that then opens
 * RuningActivity and closes this screen. The timer and the listener reach the activity only
 * through weak references, and onDestroy undoes the receiver, the location request and the timer.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.model.bean.WeatherInfo;
import com.caltenex.band.my.presenter.impl.AqiPresenterImpl;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.view.AqiView;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.CityNameFormatter;
import com.caltenex.band.my.utils.DialogUtils;
import com.caltenex.band.my.utils.GpsUtils;

import java.lang.ref.WeakReference;

/**
 * 跑步界面
 */
public class RunActivity extends CrpBaseActivity implements AqiView {

    @BindView(R.id.tb_run_title)
    TitleBar tbRunTitle;
    @BindView(R.id.tv_run_countdown)
    TextView tvRunCountdown;
    @BindView(R.id.ll_air_area)
    LinearLayout llRunAir;
    @BindView(R.id.tv_run_air)
    TextView tvRunAir;
    @BindView(R.id.tv_run_gps_state)
    TextView tvRunGpsState;
    @BindView(R.id.rl_run_start)
    RelativeLayout rlRunStart;

    /**
     * Starts false, so with GPS switched on the label reads gps_status_disabled until the first
     * fix arrives; only WeakLocationListener changes it.
     */
    private boolean isGpsAvailable = false;
    /**
     * Created with the activity but started only by startCountDown; cancelling it in onDestroy
     * stops further onTick and onFinish calls.
     */
    private CountDownTimer mCountDownTimer = new ActivityCountDownTimer(this);
    /**
     * The same instance is handed to both startLocation and stopLocation, so it is kept in one
     * field.
     */
    private WeakLocationListener mLocationListener = new WeakLocationListener(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);

        // Binding must come before initTitle and setGpsState, because both use bound views.
        ButterKnife.bind(this);
        initTitle();
        setGpsState();
        registerGpsStateReceiver();

        // The result arrives in WeakLocationListener, which stops the request on its first
        // callback.
        getLocationCityAQI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerGpsStateReceiver in onCreate.
        unregisterReceiver(gpsStateReceiver);
        LocationHelper.getInstance().stopLocation(mLocationListener);
        mCountDownTimer.cancel();
    }

    private void initTitle() {
        tbRunTitle.setTitleContent(getString(R.string.run));
        tbRunTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbRunTitle.setRightAreaContext(R.drawable.btn_run_history_selector, "");
        tbRunTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
        tbRunTitle.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick(int viewId) {
                startActivity(new Intent(RunActivity.this, RunHistoryActivity.class));
            }
        });
    }

    private void getLocationCityAQI() {
        LocationHelper.getInstance().startLocation(mLocationListener);
    }

    @OnClick(R.id.btn_run_start)
    public void onClick() {
        // Three cases from two checks: GPS switched off opens a dialog leading to the system GPS
        // settings; GPS on without a usable fix warns of a weak signal but lets the user continue;
        // GPS on with a usable fix starts the countdown at once.
        if (!GpsUtils.isOpen(CrpApplication.getContext())) {
            showConfirmDialog(getString(R.string.open_gps_hint),
                    getString(R.string.open),
                    new CrpAlertDialog.OnCrpClickListener() {
                        @Override
                        public void onClick(CrpAlertDialog dialog) {
                            GpsUtils.gotoGpsSystemSetting(RunActivity.this);
                            dialog.dismiss();
                        }
                    });
        } else if(!isGpsAvailable){
            showConfirmDialog(getString(R.string.gps_weak_signal),
                    getString(R.string.continue_run),
                    new CrpAlertDialog.OnCrpClickListener() {
                        @Override
                        public void onClick(CrpAlertDialog dialog) {
                            startCountDown();
                            dialog.dismiss();
                        }
                    });
        }else if(isGpsAvailable){
            startCountDown();
        }

    }

    /**
     * 确认/取消 提示 dialog
     *
     * @param content        提示内容
     * @param btnTextConfirm 按钮 text
     */
    private void showConfirmDialog(String content, String btnTextConfirm, final CrpAlertDialog.OnCrpClickListener onCrpClickListener) {
        // The cancel button always dismisses through DialogUtils.dismissCrpDialog, while each
        // confirm listener passed in dismisses its own dialog.
        CrpAlertDialog dialog = DialogUtils.showCrpAlertDialog(this,
                CrpAlertDialog.CONFIRM_TYPE,
                content);
        dialog.setConfirmButtonText(btnTextConfirm);
        dialog.setConfirmClickListener(onCrpClickListener);
        dialog.setCancelClickListener(new CrpAlertDialog.OnCrpClickListener() {
            @Override
            public void onClick(CrpAlertDialog dialog) {
                DialogUtils.dismissCrpDialog();
            }
        });
    }

    private void setGpsState() {
        String gpsState = null;

        // A switched-off provider takes priority over the accuracy flag; with GPS on, the label
        // follows isGpsAvailable, so one of the three texts is always chosen.
        if (!GpsUtils.isOpen(CrpApplication.getContext())) {
            gpsState = getString(R.string.gps_status_unopened);
        } else if (isGpsAvailable) {
            gpsState = getString(R.string.gps_status_usable);
        } else if (!isGpsAvailable) {
            gpsState = getString(R.string.gps_status_disabled);
        }

        if (!TextUtils.isEmpty(gpsState)) {
            tvRunGpsState.setText(gpsState);
        }
    }

    private void startCountDown() {
        // Hides everything but the countdown text, which the timer's ticks then fill.
        tbRunTitle.setVisibility(View.GONE);
        llRunAir.setVisibility(View.GONE);
        rlRunStart.setVisibility(View.GONE);
        tvRunGpsState.setVisibility(View.GONE);
        tvRunCountdown.setVisibility(View.VISIBLE);

        mCountDownTimer.start();
    }

    private void playDownTimerAnimation(String tick) {
        // Shrinks from double size to normal size over 200 ms, pivoting at pixel (1, 1), near the
        // view's top-left corner.
        ScaleAnimation animation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, 1.0f, 1.0f);
        animation.setDuration(200);
        tvRunCountdown.setText(tick);
        tvRunCountdown.setAnimation(animation);
    }

    private static class ActivityCountDownTimer extends android.os.CountDownTimer {
        private final WeakReference<Activity> activityRef;

        ActivityCountDownTimer(Activity activity) {
            // Runs 4000 ms with a tick every 1000 ms.
            super(4 * 1000, 1000);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so for example 2998 ms left shows as "2".
            String tickTime = String.valueOf((int) (millisUntilFinished / 1000));
            RunActivity activity = (RunActivity) activityRef.get();
            activity.playDownTimerAnimation(tickTime);
        }

        @Override
        public void onFinish() {
            // Opening the running screen and finishing this one keeps the countdown out of the
            // back stack.
            final RunActivity activity = (RunActivity) activityRef.get();
            Intent intent = new Intent(activity, RuningActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private BroadcastReceiver gpsStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only re-evaluates the label; for example switching GPS off shows
            // gps_status_unopened, but isGpsAvailable keeps its last value.
            if (TextUtils.equals(action, "android.location.PROVIDERS_CHANGED")) {
                setGpsState();
            }
        }
    };

    private void registerGpsStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(gpsStateReceiver, intentFilter);
    }

    @Override
    public void onAqiSuccess(WeatherInfo weatherInfo) {
        // Only this success path makes the air area visible, since onAqiFailure does nothing.
        setAqiStatus(String.valueOf(weatherInfo.getWeather().getSk().getPm25()),
                weatherInfo.getWeather().getSk().getPm25_quality());
    }

    @Override
    public void onAqiFailure(String failureInfo) {

    }


    private void setAqiStatus(String pm25, String pm25Quality) {
        llRunAir.setVisibility(View.VISIBLE);
        // The value and quality text are joined by one space, for example 35 and its quality text
        // become "35 " followed by that text.
        String aqi = pm25 + " " + pm25Quality;
        tvRunAir.setText(aqi);
    }

    private static class WeakLocationListener implements AMapLocationListener {

        private WeakReference<Activity> activityRef;

        public WeakLocationListener(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            RunActivity activity = (RunActivity) activityRef.get();
            // Stopped before the fix is evaluated, so only the first callback of this request
            // updates the screen.
            LocationHelper.getInstance().stopLocation(this);

            /*根据定位的精确度判断gps可用与否*/
            // A failed fix (error code other than 0) has no accuracy and no city: GPS is not
            // usable and no AQI is asked for.
            if (amapLocation.getErrorCode() == 0 && amapLocation.getAccuracy() < 20.0f) {
                // Accuracy is in metres; under 20 counts as usable, so 15.0 gives true while 20.0
                // or 35.5 gives false.
                activity.isGpsAvailable = true;
            } else {
                activity.isGpsAvailable = false;
            }
            activity.setGpsState();

            if (amapLocation.getErrorCode() == 0) {
                // The city name goes through CityNameFormatter before the request; the activity
                // fills both constructor arguments and, as an AqiView, receives the result
                // callbacks.
                String city = CityNameFormatter.formatLocationCity(amapLocation.getCity());
                new AqiPresenterImpl(activity, activity).getLocationCityAQI(city);
            }
        }
    }

}
