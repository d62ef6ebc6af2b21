/*
 * Shows the band's live heart rate, runs a measurement on demand and stores each finished reading.
 * A tap on ll_rate_data checks the connection, switches to the measuring animation and starts a
 * measurement, either by queuing a YC command or by posting a code event. Results come back
 * through the YC RateChangeListener or a HeartRateDataEvent on EventBus, and both end in
 * updateRateData, which refreshes the number and the zone marker and writes to the database.
 * mLastRate is the shared latest value, and it stays -1 until a reading or a stored record exists.
 * EventBus registration and view binding last from onCreateView to onDestroyView, and
 * onLazyInitView must run before the animation is played or stopped.
 */
package com.caltenex.band.my.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RateRecord;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.db.dao.RealRateRecordDao;
import com.caltenex.band.my.db.dao.achievement.RealRateRecordDaoImpl;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.HeartRateDataEvent;
import com.caltenex.band.my.event.MeasureStartEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ui.anim.RateMeasureAnimation;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.utils.RateDegreeUtils;
import com.caltenex.band.my.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.b;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DeviceRealRateFragment extends CrpBaseFragment {

    @BindView(R.id.iv_rate_measure)
    ImageView ivRateMeasure;
    @BindView(R.id.tv_rate_real)
    TextView tvRateReal;
    @BindView(R.id.ll_rate_data)
    LinearLayout llRateData;
    @BindView(R.id.iv_rate_degree)
    ImageView ivRateDegree;
    @BindView(R.id.rate_degree_area)
    RelativeLayout rateDegreeArea;
    @BindView(R.id.tv_rate_fat_buring)
    TextView tvRateFatBuring;
    @BindView(R.id.tv_rate_cardiopulmonary)
    TextView tvRateCardiopulmonary;
    @BindView(R.id.tv_rate_fstamina)
    TextView tvRateFstamina;
    @BindView(R.id.tv_rate_anaerobic)
    TextView tvRateAnaerobic;
    Unbinder unbinder;

    /**
     * Supplied by the constructor or newInstance, otherwise created in onCreateView; read for the
     * last record and written on each accepted reading.
     */
    private RealRateRecordDao mRealRateRecordDao;

    private RateMeasureAnimation mRateMeasureAnimation;
    /**
     * -1 until rateDegreeArea has been laid out and its width read.
     */
    private int mRateDegreeWidth = -1;
    /**
     * Latest heart rate; any value of 0 or below shows as -.- and is neither drawn nor stored.
     */
    private int mLastRate = -1;
    /**
     * Counts accepted YC readings in the current measurement, starting from -1.
     */
    private int mRateMeasureStage = -1;

    /**
     * An instance built this way registers no YC listener. It makes its own dao in onCreateView.
     */
    public DeviceRealRateFragment() {
    }

    /**
     * Keeps the given dao and, on a YC band only, registers mOnRateChangeListener right away.
     */
    public DeviceRealRateFragment(RealRateRecordDao realRateRecordDao) {
        mRealRateRecordDao = realRateRecordDao;
        setYcRateChangeListener();
    }

    public static DeviceRealRateFragment newInstance(RealRateRecordDao realRateRecordDao) {
        Bundle args = new Bundle();

        DeviceRealRateFragment fragment = new DeviceRealRateFragment(realRateRecordDao);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_rate, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        if (mRealRateRecordDao == null) {
            mRealRateRecordDao = new RealRateRecordDaoImpl();
        }
        // Registration follows binding, so event handlers that touch views find them set.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Queues command 17 with type 3 whenever the fragment stops, for every band type; this is
        // the same call made when a YC measurement finishes.
        sendRateMeasure(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind stops events from reaching handlers whose view fields are
        // about to become null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The animation wraps ivRateMeasure, so it can only be built after binding; the last
        // stored rate is shown first, then the zone labels, then the marker once the area's width
        // is known.
        mRateMeasureAnimation = new RateMeasureAnimation(ivRateMeasure);

        getLastRateInfo();
        setRateDegree();
        getRateDegreeWidth();
    }

    public void setYcRateChangeListener() {
        if (BandTypes.isYcBand()) {
            b.getInstance(getContext()).setOnRateListener(mOnRateChangeListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * dao constructor registers it.
     */
    public RateChangeListener mOnRateChangeListener = new RateChangeListener() {
        @Override
        public void onRateChange(final int rate, int sportState) {
            // Only readings with sportState below 1 are counted; the rate is stored at once,
            // before the count decides whether the measurement ends.
            if (sportState < 1) {
                mLastRate = rate;
                // The subscription is bound until DESTROY_VIEW, so a reading that arrives later
                // does not touch released views.
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Finish the measurement once enough readings have arrived
                        mRateMeasureStage++;
                        // Below 7 nothing is emitted, so that reading produces no callback.
                        // The count starts over for the next measurement.
                        if (mRateMeasureStage >= 7) {
                            // Starting from -1, the eighth accepted reading brings the count to 7
                            // and ends the measurement, and resetting to -1 makes the next
                            // measurement need eight again.
                            mRateMeasureStage = -1;
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .compose(DeviceRealRateFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Boolean isMeasureDone) {
                                // Stops the band, shows and saves the last rate, then restores the
                                // result view.
                                if (isMeasureDone) {
                                    sendRateMeasure(3);
                                    updateRateData();
                                    rateMeasureComplete();
                                }
                            }
                        });
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent event) {
        // States 1001, 1003 and 1008 end the measuring display; any other state leaves it as is.
        switch (event.state) {
            case 1001:
            case 1003:
            case 1008:
                rateMeasureComplete();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceRateMeasureEvent(MeasureStartEvent event) {
        // The measuring view is entered on this event as well as on a tap.
        setRateMeasureView(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceRateSyncEvent(HeartRateDataEvent heartRateDataEvent) {
        // The measuring view ends first, so it closes even when the reported value is rejected.
        rateMeasureComplete();

        int heartRate = heartRateDataEvent.getHeartRate();
        // Rates of 0 or below and exactly 0xFF (255) are ignored, keeping the previous mLastRate.
        if (heartRate > 0 && heartRate != 0xFF) {
            mLastRate = heartRate;
            updateRateData();
        }
    }

    private void rateMeasureComplete() {
        setRateMeasureView(false);
        // Each completion, whatever its cause, posts a BleConnectStateEvent with state 1007.
        BleCmdPoster.postEvent(new BleConnectStateEvent(1007));
    }

    private void updateRateData() {
        setRealRateData();
        setRateDistribute();
        // Saves mLastRate, so every call adds a record as long as the rate is positive.
        insertNewRateRecord(mLastRate);
    }

    @OnClick(R.id.ll_rate_data)
    public void startRateMeasure() {
        // Nothing happens when disconnected; when connected but not idle, the sync_other_data
        // message is shown instead of starting.
        if (BleStatusHelper.isConnected()) {
            if (BleStatusHelper.isLeisure()) {
                setRateMeasureView(true);
                openRateMeasure();
            } else {
                ToastUtils.showShort(getContext(), getString(R.string.sync_other_data));
            }
        }
    }

    private void startRateMeasureAnimation() {
        mRateMeasureAnimation.play();
    }

    private void stopRateMeasureAnimation() {
        mRateMeasureAnimation.stop();
    }

    private void getLastRateInfo() {
        // With no stored record mLastRate stays -1 and the text shows -.-.
        RateRecord rateRecord = mRealRateRecordDao.getLastRateRecord();
        if (rateRecord != null) {
            mLastRate = rateRecord.getRealRate();
        }
        setRealRateData();
    }

    private void setRateDegree() {
        // Four zone thresholds indexed 0 to 3, shown truncated, so 123.8 appears as 123.
        Float[] rateDegrees = RateDegreeUtils.getRateDegreeByAge();
        tvRateFatBuring.setText(String.valueOf(rateDegrees[0].intValue()));
        tvRateCardiopulmonary.setText(String.valueOf(rateDegrees[1].intValue()));
        tvRateFstamina.setText(String.valueOf(rateDegrees[2].intValue()));
        tvRateAnaerobic.setText(String.valueOf(rateDegrees[3].intValue()));
    }

    private void setRealRateData() {
        if (mLastRate <= 0) {
            tvRateReal.setText("-.-");
        } else {
            tvRateReal.setText(String.valueOf(mLastRate));
        }
    }

    private void getRateDegreeWidth() {
        // Before the first layout the stored width is -1, so the read is posted to run after
        // rateDegreeArea has been measured.
        if (mRateDegreeWidth > 0) {
            setRateDistribute();
        } else {
            rateDegreeArea.post(new Runnable() {
                @Override
                public void run() {
                    mRateDegreeWidth = rateDegreeArea.getWidth();
                    setRateDistribute();
                }
            });
        }
    }

    private void setRateDistribute() {
        // The marker needs a known width and a positive rate; with the initial -1 width or no
        // reading it is hidden.
        if (mRateDegreeWidth >= 0 && mLastRate > 0) {
            ivRateDegree.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = ivRateDegree.getLayoutParams();
            layoutParams.width = RateDegreeUtils.getRateDegreeWidth(mRateDegreeWidth, mLastRate);
            ivRateDegree.setLayoutParams(layoutParams);

            setDegreeScaleAnimation(ivRateDegree);
        } else {
            ivRateDegree.setVisibility(View.GONE);
        }
    }

    @NonNull
    private void setDegreeScaleAnimation(ImageView ivRateDegree) {
        // Grows the marker horizontally from 0 to full width from its left edge over 1.5 seconds,
        // and fillAfter keeps it at full size afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setFillAfter(true);
        ivRateDegree.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    private void setRateMeasureView(boolean isMeasuring) {
        if (isMeasuring) {
            llRateData.setVisibility(View.GONE);
            startRateMeasureAnimation();
            // Any grow animation still attached to the marker is cancelled before the marker is
            // hidden.
            Animation rateDegreeAnimation = ivRateDegree.getAnimation();
            if (rateDegreeAnimation != null) {
                rateDegreeAnimation.cancel();
            }
            ivRateDegree.setVisibility(View.GONE);
        } else {
            llRateData.setVisibility(View.VISIBLE);
            stopRateMeasureAnimation();
            // Resets the heart image to a fixed drawable after the animation stops.
            ivRateMeasure.setBackgroundResource(R.drawable.graph_heart_61);
        }
    }

    private void openRateMeasure() {
        // YC bands get command 17 with type 2 through the command queue; other bands get code 104
        // with no payload through BleCmdPoster.
        if (BandTypes.isYcBand()) {
            sendRateMeasure(2);
        } else {
            BleCmdPoster.postBleCmd(new CodePayloadEvent(104, null));
        }
    }

    private void sendRateMeasure(int state) {
        // The command carries a null payload and is handed to YcCommandQueue rather than sent
        // here.
        BleCommand bleCommand = new BleCommand(null, 17);
        bleCommand.setType(state);
        YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
    }

    private void insertNewRateRecord(int rate) {
        // Non-positive rates are never stored; each record is stamped with the current time.
        if (rate > 0) {
            RateRecord rateRecord = new RateRecord();
            rateRecord.setDate(new Date());
            rateRecord.setRealRate(rate);
            mRealRateRecordDao.insertRateRecord(rateRecord);
        }
    }
}
