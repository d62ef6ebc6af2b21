/*
 * Uploads band health readings to the server as form maps: steps, sleep, heart rate, blood
 * pressure and blood oxygen. Each upload reads the bound MAC and the user's phone number from
 * AppSettings and formats the readings as strings. It then computes an lf_postkey with the shared
 * PostKeyGenerator from the phone, the device and the value strings in a fixed order. The map is
 * posted on the io scheduler, results arrive on the main thread, and the subscription ends when
 * the activity is destroyed. Only the step upload keeps state: a last-upload time in AppSettings
 * limits it to once per five minutes. Failures are printed and not retried.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;

import com.caltenex.band.my.entity.BloodPressureRecord;
import com.caltenex.band.my.entity.DynamicRateRecord;
import com.caltenex.band.my.entity.SleepRecord;
import com.caltenex.band.my.entity.SportRecord;
import com.caltenex.band.my.model.bean.DeviceSleepDataInfo;
import com.caltenex.band.my.model.bean.UploadResultInfo;
import com.caltenex.band.my.presenter.DeviceDataUploadPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.sleepview.bean.SleepTimeDistributionInfo;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DateUtils2;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.PostKeyGenerator;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DeviceDataUploadPresenterImpl implements DeviceDataUploadPresenter {
    private CrpBaseActivity activity;
    /**
     * Shared by every upload. The key is built from the arguments in the order passed to
     * getPostKey, which differs from the map's order in some methods, so that argument order is
     * part of each request.
     */
    private PostKeyGenerator postKeyGenerator = new PostKeyGenerator();

    public DeviceDataUploadPresenterImpl(CrpBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uploadStep(SportRecord sportRecord) {
        if (sportRecord == null) {
            return;
        }

        // Step counts outside 0 to 99,999 are dropped; 100,000 is not sent.
        if (sportRecord.getSteps() < 0 || sportRecord.getSteps() >= 100000) {
            return;
        }

        Long lastUploadStepTime = AppSettings.getLastUploadStepTime();
        final long currentTime = System.currentTimeMillis();
        // Elapsed time is cut to whole seconds before 300 is subtracted. 299,999 ms gives 299 s,
        // so -1 and a return; 300,000 ms gives 0, which is not below zero, so the upload goes
        // ahead.
        if ((currentTime - lastUploadStepTime) / 1000 - 5 * 60 < 0) {
            return;
        }

        String deviceId = AppSettings.getBoundMacAddr();
        final String phoneNumber = getPhoneNumber();
        // One decimal place: 8234 steps become "8234.0", and a distance of 5230 becomes 5.23,
        // formatted as "5.2".
        DecimalFormat decFormat = new DecimalFormat("0.0");
        // The goal is sent as a plain integer string, without the decimal format used for the
        // other values.
        String targetSteps = String.valueOf(AppSettings.getUserGoalSteps());
        String actualsSteps = decFormat.format(sportRecord.getSteps());
        String mileageStr = decFormat.format(sportRecord.getDistance() / 1000f);
        String energy = decFormat.format(sportRecord.getCalory());

        String postKey = postKeyGenerator.getPostKey(phoneNumber, deviceId,
                targetSteps, actualsSteps, mileageStr, energy);

        Map<String, String> params = new HashMap<>();
        params.put("mobphone", phoneNumber);
        params.put("deviceid", deviceId);
        params.put("targetsteps", targetSteps);
        params.put("actualsteps", actualsSteps);
        params.put("mileage", mileageStr);
        params.put("energy", energy);
        params.put("lf_postkey", postKey);

        RetrofitClient.getApiStores().uploadUserSteps(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UploadResultInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {
                        // The time is stored only when a reply arrives, and it is the time taken
                        // before the request. An error leaves the old time, so the next call can
                        // upload at once.
                        AppSettings.setLastUploadStepTime(currentTime);
                    }
                });

    }

    @Override
    public void uploadSleep(SleepRecord sleepRecord) {
        if (sleepRecord == null) {
            return;
        }

        //睡眠数据已置零时不上传
        if (DateUtils2.isSleepDataReset()) {
            return;
        }

        String deviceId = AppSettings.getBoundMacAddr();
        String phoneNumber = getPhoneNumber();
        String deepSleep = String.valueOf(sleepRecord.getDeep());
        String lightSleep = String.valueOf(sleepRecord.getShallow());
        // Length is deep plus shallow, so 120 and 300 give "420"; awake time is not added.
        String sleepLength = String.valueOf(sleepRecord.getDeep() + sleepRecord.getShallow());
        String soberNum = String.valueOf(countAwakeSegments(sleepRecord.getDetail()));

        // Key order here is phone, device, length, deep, light, awake count, unlike the map's
        // order.
        String postKey = postKeyGenerator.getPostKey(phoneNumber, deviceId,
                sleepLength, deepSleep, lightSleep, soberNum);

        Map<String, String> params = new HashMap<>();
        params.put("mobphone", phoneNumber);
        params.put("deviceid", deviceId);
        params.put("sleeplength", sleepLength);
        params.put("deepsleep", deepSleep);
        params.put("lightsleep", lightSleep);
        params.put("sobernum", soberNum);
        params.put("lf_postkey", postKey);

        RetrofitClient.getApiStores().uploadUserSleep(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UploadResultInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {

                    }
                });
    }

    @Override
    public void uploadHreatRate(DynamicRateRecord rateRecord) {
        if (rateRecord != null) {
            // A null record sends nothing; otherwise the fields are turned into strings and passed
            // to uploadHeartRate.
            String highest = String.valueOf(rateRecord.getMaxHeartRate());
            String lowest = String.valueOf(rateRecord.getMinHeartRate());
            String average = String.valueOf(rateRecord.getAverage());
            // Start date in epoch seconds, truncated: 5,999 ms gives "5".
            String dateTime = String.valueOf(rateRecord.getStartDate().getTime() / 1000);

            uploadHeartRate(highest, lowest, average, dateTime);
        }
    }

    private void uploadHeartRate(String highest, String minimum, String average, String dateTime) {
        String deviceId = AppSettings.getBoundMacAddr();
        String phoneNumber = getPhoneNumber();
        // Key order is highest, average, minimum, dateTime, while the parameter list is highest,
        // minimum, average, dateTime.
        String postKey = postKeyGenerator.getPostKey(phoneNumber, deviceId,
                highest, average, minimum, dateTime);

        Map<String, String> params = new HashMap<>();
        params.put("mobphone", phoneNumber);
        params.put("deviceid", deviceId);
        params.put("highest", highest);
        params.put("average", average);
        params.put("minimum", minimum);
        params.put("datetime", dateTime);
        params.put("lf_postkey", postKey);

        RetrofitClient.getApiStores().uploadUserHeartRate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UploadResultInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {

                    }
                });
    }

    @Override
    public void uploadBloodPressure(BloodPressureRecord bloodPressureRecord) {
        if (bloodPressureRecord == null) {
            return;
        }

        String deviceId = AppSettings.getBoundMacAddr();
        String phoneNumber = getPhoneNumber();
        String sbp = String.valueOf(bloodPressureRecord.getSbp());
        String dbp = String.valueOf(bloodPressureRecord.getDbp());
        // The timestamp is the upload time, because the record supplies no time.
        String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postKey = postKeyGenerator.getPostKey(phoneNumber, deviceId, sbp, dbp, dateTime);

        Map<String, String> params = new HashMap<>();
        params.put("mobphone", phoneNumber);
        params.put("deviceid", deviceId);
        params.put("sbp", sbp);
        params.put("dbp", dbp);
        params.put("datetime", dateTime);
        params.put("lf_postkey", postKey);

        RetrofitClient.getApiStores().uploadUserBloodPressure(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UploadResultInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {

                    }
                });

    }

    @Override
    public void uploadBloodOxygen(int bloodOxygen) {
        String deviceId = AppSettings.getBoundMacAddr();
        String phoneNumber = getPhoneNumber();
        String saturation = String.valueOf(bloodOxygen);
        // Any int is sent as it is, with no range check, stamped with the upload time.
        String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
        String postKey = postKeyGenerator.getPostKey(phoneNumber, deviceId, saturation, dateTime);

        Map<String, String> params = new HashMap<>();
        params.put("mobphone", phoneNumber);
        params.put("deviceid", deviceId);
        params.put("saturation", saturation);
        params.put("datetime", dateTime);
        params.put("lf_postkey", postKey);

        RetrofitClient.getApiStores().uploadUserBloodOxygen(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<UploadResultInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {

                    }
                });
    }

    /**
     * Counts detail entries of type 0 in the sleep JSON: types [1, 0, 2, 0] give 2, and an empty
     * or null string gives 0 without parsing.
     */
    private int countAwakeSegments(String sleepDistrib) {
        int counter = 0;
        if (!TextUtils.isEmpty(sleepDistrib)) {
            SleepTimeDistributionInfo sleepDistributionInfo = JsonUtils.json2Bean(sleepDistrib, SleepTimeDistributionInfo.class);
            List<DeviceSleepDataInfo.DataBean.DetailBean> details = sleepDistributionInfo.getDetail();

            for (DeviceSleepDataInfo.DataBean.DetailBean detail : details) {
                if (detail.getType() == 0) {
                    counter += 1;
                }
            }
        }

        return counter;
    }

    private String getPhoneNumber() {
        return AppSettings.getUserPhoneNumber();
    }

}
