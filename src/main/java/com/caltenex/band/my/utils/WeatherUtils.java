/*
 * Turns forecast records into the band's byte format and maps two-digit weather codes to the
 * band's status values. formatWeatherData walks the list in order and calls getWeatherStatus for
 * each day's code. Both methods are static and keep no state.
 */
package com.caltenex.band.my.utils;

import com.caltenex.band.my.model.bean.WeatherInfo;

import java.util.List;

/**
 * 天气数据转为手环格式
 * <p>
 * Band weather status codes: 0 sunny, 1 cloudy, 2 overcast, 3 rain, 4 thunderstorm, 5 snow,
 * 6 sleet, 7 fog or haze, 8 sand or dust, 0xFF unknown. The server's weather_id is the two-digit
 * national weather code ("00" sunny, "01" cloudy, "02" overcast, "03"-"12" and "19", "21"-"25"
 * rain, "13"-"17" and "26"-"28" snow, "06" sleet, "18" fog, "53" haze, "20" and "29"-"31" dust).
 */
public class WeatherUtils {

    public static final int STATUS_SUNNY = 0;
    public static final int STATUS_CLOUDY = 1;
    public static final int STATUS_OVERCAST = 2;
    public static final int STATUS_RAIN = 3;
    public static final int STATUS_THUNDERSTORM = 4;
    public static final int STATUS_SNOW = 5;
    public static final int STATUS_SLEET = 6;
    public static final int STATUS_FOG = 7;
    public static final int STATUS_DUST = 8;
    public static final int STATUS_UNKNOWN = 0xFF;

    /**
     * 最多推送的预报天数
     */
    private static final int MAX_FUTURE_DAYS = 7;

    private WeatherUtils() {
    }

    /**
     * 预报数据（命令 0x2009）：每天 3 字节，天气状况、最低温度、最高温度（有符号，摄氏度），
     * 从今天起最多 7 天。
     */
    public static byte[] formatWeatherData(List<WeatherInfo.WeatherBean.FutureBean> futureList) {
        // The band takes at most seven days, so a ten-day list gives 7 days and 21 bytes, and an
        // empty list gives an empty array.
        int days = Math.min(futureList.size(), MAX_FUTURE_DAYS);
        byte[] data = new byte[days * 3];
        for (int i = 0; i < days; i++) {
            WeatherInfo.WeatherBean.FutureBean future = futureList.get(i);
            // STATUS_UNKNOWN (0xFF) narrows to the byte 0xFF, so an unmapped code still fits in
            // one byte.
            data[i * 3] = (byte) getWeatherStatus(future.getWeather_id());
            // Narrowing keeps the two's-complement low byte: a low of -5 is sent as 0xFB, which
            // the band reads as signed.
            data[i * 3 + 1] = (byte) future.getLow();
            data[i * 3 + 2] = (byte) future.getHigh();
        }
        return data;
    }

    /**
     * 天气编码转手环天气状况
     */
    public static int getWeatherStatus(String weatherId) {
        int id;
        try {
            // Trimming lets " 07" parse. A leading zero is accepted, so "07" becomes 7 and maps to
            // rain.
            id = Integer.parseInt(weatherId.trim());
        } catch (NumberFormatException e) {
            // Non-numeric input, including an empty or blank string, falls back to unknown rather
            // than throwing.
            return STATUS_UNKNOWN;
        }
        switch (id) {
            case 0:
                return STATUS_SUNNY;
            case 1:
                return STATUS_CLOUDY;
            case 2:
                return STATUS_OVERCAST;
            // Codes 4 and 5 are mapped to thunderstorm, not to the rain group that starts at 3.
            case 4:
            case 5:
                return STATUS_THUNDERSTORM;
            case 6:
                return STATUS_SLEET;
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return STATUS_RAIN;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
                return STATUS_SNOW;
            case 18:
            case 53:
                return STATUS_FOG;
            case 20:
            case 29:
            case 30:
            case 31:
                return STATUS_DUST;
            // Any other number, negative ones included, gives STATUS_UNKNOWN.
            default:
                return STATUS_UNKNOWN;
        }
    }
}
