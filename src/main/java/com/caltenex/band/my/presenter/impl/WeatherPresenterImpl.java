/*
 * Pushes weather to the band. pushWeatherInfo checks the language, the band type and the
 * weather-push setting, and skips an automatic push already made today. It then resolves a city
 * (the saved one, or a single location fix from the map SDK) inside an Observable and hands it to
 * fetchWeather. On code 0, fetchWeather sends the multi-day forecast as command 0x2009 and, only
 * for firmware 2002, a packed payload for today under BleConstant.PM_PUSH. The forecast goes
 * through BleCmdPoster, while today's payload is posted straight to EventBus.
 */
package com.caltenex.band.my.presenter.impl;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.caltenex.band.my.ble.service.BluetoothConnectService;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.location.LocationHelper;
import com.caltenex.band.my.model.bean.WeatherInfo;
import com.caltenex.band.my.presenter.WeatherPresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.ChineseConverter;
import com.caltenex.band.my.utils.CityNameFormatter;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.WeatherUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 天气
 */
public class WeatherPresenterImpl implements WeatherPresenter {

    @Override
    public void pushWeatherInfo(boolean autoPush) {
        boolean simplified = LanguageUtils.isSimplified();
        // Returns with no push unless simplified Chinese is active, the band is not an EN band and
        // weather push is enabled.
        if (!simplified ||
                BandTypes.isEnBand() ||
                !AppSettings.isPushWeatherInfo()) {
            return;
        }

        // Only automatic pushes check the last push time; a manual call with autoPush false always
        // goes on. DateUtils.isToday compares the stored milliseconds with today's date in the
        // local time zone.
        if (autoPush) {
            long weatherPushDate = AppSettings.getWeatherPushDate();
            boolean today = DateUtils.isToday(weatherPushDate);
            if (today) {
                return;
            }
        }

        // Declared final so the inner subscriber can pass it to fetchWeather.
        final String token = AppSettings.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                String savedCity = AppSettings.getWeatherLocationCity();
                // With no saved city, the Observable emits only once the location listener fires,
                // so the chain waits for that callback.
                if (TextUtils.isEmpty(savedCity)) {
                    LocationHelper.getInstance().startLocation(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            // Stops location updates inside the first callback, so only one city
                            // is emitted per push.
                            LocationHelper.getInstance().stopLocation(this);

                            // The located city name is normalised by CityNameFormatter and
                            // converted to simplified characters before the request.
                            String city = CityNameFormatter.formatLocationCity(aMapLocation.getCity());
                            city = ChineseConverter.t2s(city);

                            subscriber.onNext(city);
                            subscriber.onCompleted();
                        }
                    });
                } else {
                    subscriber.onNext(savedCity);
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Unsubscribes after completion to release the chain.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(String city) {
                        // Runs on an IO thread because of observeOn(Schedulers.io()); each emitted
                        // city starts one weather request.
                        fetchWeather(token, city);
                    }
                });
    }

    private void fetchWeather(String token, String city) {
        // An empty city, such as a location result with no city name, ends the push without a
        // request.
        if (TextUtils.isEmpty(city)) {
            return;
        }

        RetrofitClient.getApiStores().getWeatherInfo(token, city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeatherInfo>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(WeatherInfo weatherInfo) {
                        if (weatherInfo == null) {
                            return;
                        }

                        int code = weatherInfo.getCode();
                        // Only code 0 pushes anything; the forecast is posted before today's data.
                        if (code == 0) {
                            pushFutureWeather(weatherInfo);
                            pushTodayWeather(weatherInfo);
                        }
                    }
                });
    }

    private void pushFutureWeather(WeatherInfo weatherInfo) {
        List<WeatherInfo.WeatherBean.FutureBean> futureBeanList =
                weatherInfo.getWeather().getFuture();
        // A null forecast list sends no 0x2009 command, but today's data can still be sent.
        if (futureBeanList != null) {
            byte[] future = WeatherUtils.formatWeatherData(futureBeanList);
            // Forecast uses command 0x2009 through BleCmdPoster.
            BleCmdPoster.postBleCmd(new CodePayloadEvent(0x2009, future));
        }
    }

    private void pushTodayWeather(WeatherInfo weatherInfo) {
        // 固件版本2002支持推送今日天气
        BluetoothConnectService bluetoothConnectService = BluetoothConnectService.getInstance();
        // Only an exact firmware version of 2002 receives today's weather; every other version
        // gets just the forecast.
        if (bluetoothConnectService.runFirmwareVersion == 2002) {
            String highTemp = weatherInfo.getWeather().getSk().getTemp();
            String weatherStatus = weatherInfo.getWeather().getSk().getWeather_id();
            int pm25 = weatherInfo.getWeather().getSk().getPm25();
            String lunar = weatherInfo.getWeather().getSk().getLunar();
            String festival = weatherInfo.getWeather().getSk().getFestival();

            String cityName = weatherInfo.getWeather().getToday().getCity();
            cityName = CityNameFormatter.formatLocationCity(cityName);

            // 如果有空值就退出
            if (TextUtils.isEmpty(weatherStatus) ||
                    TextUtils.isEmpty(highTemp) ||
                    TextUtils.isEmpty(cityName)) {
                return;
            }

            try {
                // "unicodebigunmarked" is Java's UTF-16 big-endian with no byte-order mark, so a
                // two-character city name becomes 4 bytes.
                byte[] cityNameBytes = cityName.getBytes("unicodebigunmarked");
                byte[] festivalBytes = buildFestivalBytes(lunar, festival);

                // 重新排布，  1: 有pm  2:天气状况  3：温度  4：pm1 5：pm2（仅有pm时）  其后节日占4个字符，最后是城市名
                int startIndex = 3;
                byte[] data;

                // A pm25 of zero or below counts as no reading. Example: no pm, 4-character
                // festival (8 bytes) and 2-character city (4 bytes) give 3 + 8 + 4 = 15 bytes.
                if (pm25 <= 0) {
                    data = new byte[3 + festivalBytes.length + cityNameBytes.length];
                    data[0] = 0;
                } else {
                    startIndex = 5;

                    data = new byte[5 + festivalBytes.length + cityNameBytes.length];

                    data[0] = 1;
                    byte[] pm25Bytes = ByteUtils.int2twoBytes(pm25);
                    System.arraycopy(pm25Bytes, 0, data, 3, 2);
                }

                int statusWeather = WeatherUtils.getWeatherStatus(weatherStatus);
                data[1] = (byte) statusWeather;
                // The temperature text must parse as a whole number; a negative value such as -5
                // is stored in the byte in two's-complement form.
                int temp = Integer.valueOf(highTemp);
                data[2] = (byte) temp;
                System.arraycopy(festivalBytes, 0, data, startIndex, festivalBytes.length);
                // The city bytes follow the festival bytes directly, so the receiver finds the
                // city by skipping the fixed 8 festival bytes.
                System.arraycopy(cityNameBytes, 0, data, startIndex + festivalBytes.length, cityNameBytes.length);

                // Unlike the forecast, this payload is posted straight to EventBus rather than
                // through BleCmdPoster.
                EventBus.getDefault().post(new CodePayloadEvent(BleConstant.PM_PUSH, data));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    private byte[] buildFestivalBytes(String lunar, String festival) {

        // With no festival the lunar date text is used in its place.
        if (TextUtils.isEmpty(festival)) {
            festival = lunar;
        }

        // Names longer than four UTF-16 characters are cut to the first four.
        if (!TextUtils.isEmpty(festival) && festival.length() > 4) {
            festival = festival.substring(0, 4);
        }

        int length = 4;
        StringBuilder stringBuilder = new StringBuilder();
        int festivalLength = 0;
        if (!TextUtils.isEmpty(festival)) {
            festivalLength = festival.length();
        }

        // 如果节日不足四个字，前面补空格
        for (int i = festivalLength; i < length; i++) {
            stringBuilder.append(" ");
        }

        stringBuilder.append(festivalLength > 0 ? festival : "");

        byte[] festivalBytes = null;
        try {
            festivalBytes = stringBuilder.toString().getBytes("unicodebigunmarked");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Four characters in UTF-16 big-endian give the fixed 8 bytes that pushTodayWeather's
        // layout relies on.
        return festivalBytes;
    }
}
