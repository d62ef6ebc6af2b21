/*
 * Pulls the last month of sport and sleep records from the server for a token, turns each returned
 * entry into a local record, stores it through the DAOs and posts a DataSyncEvent when each stream
 * completes. getDeviceLastMonthData is the entry point, and it does nothing for an empty token or
 * when LanguageUtils.isSimplified() is false. Each request runs on the IO scheduler, delivers on
 * the main thread and is bound to the activity so that it stops at DESTROY. The sport and sleep
 * requests run independently, so their events (1 for sport, 2 for sleep) can arrive in either
 * order.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.db.dao.SleepRecordDao;
import com.caltenex.band.my.db.dao.SportRecordDao;
import com.caltenex.band.my.db.dao.achievement.SleepRecordDaoImpl;
import com.caltenex.band.my.db.dao.achievement.SportRecordDaoImpl;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.event.DataSyncEvent;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.model.bean.DeviceSportDataInfo;
import com.caltenex.band.my.presenter.ObtainDeviceDataPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ObtainDeviceDataPresenterImpl implements ObtainDeviceDataPresenter {

    /**
     * Parses the string built as date + " " + updated_at, so the server's date part must be
     * year-month-day and its time part hour:minute for string2Date to match.
     */
    private static final String datePattern = "yyyy-MM-dd HH:mm";

    /**
     * Both DAOs are created in the constructor and used from the subscribers' onNext on the main
     * thread to persist one record per server entry.
     */
    private SleepRecordDao sleepRecordDao;
    private SportRecordDao sportRecordDao;

    /**
     * Supplies the bindUntilEvent transformer that ends both network subscriptions at DESTROY, so
     * it must be non-null before a sync starts.
     */
    private CrpBaseActivity activity;

    public ObtainDeviceDataPresenterImpl(CrpBaseActivity activity) {
        this.activity = activity;
        sportRecordDao = new SportRecordDaoImpl();
        sleepRecordDao = new SleepRecordDaoImpl();
    }

    @Override
    public void getDeviceLastMonthData(String token) {
        // A null or empty token means no request is made and no DataSyncEvent is posted.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        boolean isCN = LanguageUtils.isSimplified();
        // Outside simplified Chinese the method also returns early, so listeners get no sync
        // events.
        if (!isCN) {
            return;
        }

        // Sport is started first, but neither request waits for the other.
        syncSportData(token);
        syncSleepData(token);
    }

    private void syncSleepData(String token) {
        RetrofitClient.getApiStores()
                .getUserSleepInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<DeviceSleepDataInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<DeviceSleepDataInfo>() {
                    @Override
                    public void onCompleted() {
                        // Posted only from onCompleted; an error ends the stream through onError,
                        // which posts nothing.
                        EventBus.getDefault().post(new DataSyncEvent(2));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DeviceSleepDataInfo deviceSleepDataInfo) {
                        int code = deviceSleepDataInfo.getCode();
                        // Only code 0 is stored; any other code leaves the database unchanged, but
                        // onCompleted still posts event 2.
                        if (code == 0) {

                            List<DeviceSleepDataInfo.DataBean> data = deviceSleepDataInfo.getData();

                            if (data != null) {
                                for (DeviceSleepDataInfo.DataBean bean : data) {
                                    double shallow = bean.getShallow();
                                    double deep = bean.getDeep();

                                    String dateStr = bean.getDate();
                                    String time = bean.getUpdated_at();
                                    // Joins the date, a space and the update time into one string
                                    // in the shape datePattern expects.
                                    String dateTime = TextUtils.concat(dateStr, " ", time).toString();

                                    Date date = DateUtils2.string2Date(dateTime, datePattern);

                                    List<DeviceSleepDataInfo.DataBean.DetailBean> detail = bean.getDetail();

                                    SleepRecord sleepRecord = new SleepRecord();
                                    sleepRecord.setDate(date);
                                    // Deep and shallow arrive as doubles and are truncated toward
                                    // zero by the cast, so 90.7 is stored as 90.
                                    sleepRecord.setDeep((int) deep);
                                    sleepRecord.setShallow((int) shallow);

                                    // The per-segment detail is wrapped in
                                    // SleepTimeDistributionInfo and stored as a JSON string; when
                                    // detail is null the record is saved without it.
                                    if (detail != null) {
                                        SleepTimeDistributionInfo sleepTimeDistributionInfo = new SleepTimeDistributionInfo();
                                        sleepTimeDistributionInfo.setDetail(detail);

                                        String detailJson = JsonUtils.bean2Json(sleepTimeDistributionInfo);
                                        LogUtils.d("detail: " + detailJson);
                                        sleepRecord.setDetail(detailJson);
                                    }

                                    // Each server entry produces one addSleepRecord call, made on
                                    // the main thread.
                                    sleepRecordDao.addSleepRecord(sleepRecord);
                                }
                            }
                        }
                    }
                });
    }

    private void syncSportData(String token) {
        RetrofitClient.getApiStores()
                .getUserSportInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<DeviceSportDataInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<DeviceSportDataInfo>() {

                    @Override
                    public void onCompleted() {
                        // Event 1 marks the end of the sport stream however many entries were
                        // stored, including none.
                        EventBus.getDefault().post(new DataSyncEvent(1));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DeviceSportDataInfo deviceSportDataInfo) {

                        int code = deviceSportDataInfo.getCode();
                        // As with sleep, only code 0 writes records, while a non-zero code still
                        // completes and posts event 1.
                        if (code == 0) {

                            List<DeviceSportDataInfo.DataEntity> data = deviceSportDataInfo.getData();
                            if (data != null) {

                                for (DeviceSportDataInfo.DataEntity dataEntity : data) {
                                    int calorie = dataEntity.getCalorie();
                                    // Metre arrives as a non-integer type and is truncated by the
                                    // cast, so 1523.9 becomes a distance of 1523.
                                    int distance = (int) dataEntity.getMetre();
                                    int steps = dataEntity.getStep();

                                    String dateStr = dataEntity.getDate();
                                    String time = dataEntity.getUpdated_at();
                                    String dateTime = TextUtils.concat(dateStr, " ", time).toString();

                                    Date date = DateUtils2.string2Date(dateTime, datePattern);

                                    SportRecord sportRecord = new SportRecord();
                                    sportRecord.setCalory(calorie);
                                    sportRecord.setDistance(distance);
                                    sportRecord.setSteps(steps);
                                    sportRecord.setDate(date);

                                    // One SportRecord is written per entry, carrying calories,
                                    // distance, steps and the parsed date.
                                    sportRecordDao.addSportRecord(sportRecord);
                                }
                            }
                        }
                    }
                });
    }
}
