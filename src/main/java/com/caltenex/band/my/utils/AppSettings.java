/*
 * Persists account, profile, bound-band, sync and notification settings in one private
 * SharedPreferences file, behind static getter and setter pairs with one key per value. Each
 * public method calls one of eight typed private helpers, which look up the preferences through
 * CrpApplication.getContext() on every call; apart from constants, the class holds no fields.
 * Writes use apply(), so a getter called right after a setter already returns the new value while
 * the file is written in the background. A missing key falls back to an empty string, 0, false,
 * true or a named constant, as each getter chooses.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltenex.band.my.app.CrpApplication;

/**
 * App设置存储
 * <p>
 * One SharedPreferences file ("crp_app_settings") for the account, profile, bound band and band
 * options. Every getter reads the key its setter writes. Values the band reports are written here
 * by ble.utils.BandUiStyleStore (firmware version, battery, time system, quick view, dial style).
 */
public class AppSettings {

    /**
     * The file name is stored on the device; changing it makes every setting read its default, as
     * if nothing had been saved.
     */
    private static final String PREFS_NAME = "crp_app_settings";

    // 账号
    private static final String KEY_TOKEN = "token";
    /**
     * The key strings, not the constant names, are what gets stored: renaming a string orphans the
     * old value, while renaming a constant changes nothing on disk. Each key must keep a single
     * value type, because SharedPreferences throws ClassCastException when a key written as one
     * type is read as another.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_PHONE_NUMBER = "user_phone_number";
    private static final String KEY_USER_NICKNAME = "user_nickname";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_MOBILE_BAND = "mobile_band";
    private static final String KEY_BOUND_MOBILE = "bound_mobile";
    private static final String KEY_QQ_BAND = "qq_band";
    private static final String KEY_QQ_NICKNAME = "qq_nickname";
    private static final String KEY_WECHAT_BAND = "wechat_band";
    private static final String KEY_WECHAT_NICKNAME = "wechat_nickname";
    private static final String KEY_WEIBO_BINDING = "weibo_binding";
    private static final String KEY_WEIBO_NICKNAME = "weibo_nickname";
    private static final String KEY_WECHAT_QRTICKET = "wechat_qrticket";
    private static final String KEY_BOUND_WECHAT_OFFICIAL = "bound_wechat_official_status";

    // 个人信息
    private static final String KEY_USER_GENDAR = "user_gendar";
    private static final String KEY_USER_BIRTH_YEAR = "user_birth_year";
    private static final String KEY_USER_HEIGHT = "user_height";
    private static final String KEY_USER_WEIGHT = "user_weight";
    private static final String KEY_USER_GOAL_STEPS = "user_goal_steps";
    private static final String KEY_SWITCH_IMPERIAL_UNIT = "switch_imperial_unit";

    // 手环
    private static final String KEY_BOUND_MAC_ADDR = "bound_mac_addr";
    private static final String KEY_BOUND_DEVICE_SCAN_NAME = "bound_device_scan_name";
    private static final String KEY_CONNECT_DEVICE_NAME = "connect_device_name";
    private static final String KEY_DFU_MAC_ADDR = "dfu_mac_addr";
    private static final String KEY_DEVICE_FIRMWARE_VERSION = "device_firmware_version";
    private static final String KEY_DEVICE_BATTERY = "device_battery";
    private static final String KEY_FIRMWARE_DOWNLOAD_URL = "firmware_download_url";
    private static final String KEY_FIRMWARE_FILE_MD5 = "firmware_file_md5";
    private static final String KEY_FIRMWARE_UPGRADE_PATH = "firmware_upgrade_path";
    private static final String KEY_BAND_UI_STYLE = "band_ui_style";
    private static final String KEY_TIME_SYSTEM = "time_system";
    private static final String KEY_DOMINANT_HAND = "dominant_hand";
    private static final String KEY_DEVICE_QUICK_VIEW = "device_quick_view";
    private static final String KEY_SEDENTARY_REMINDER = "sedentary_reminder";
    private static final String KEY_HEART_RATE_TIMING_MEASURE = "heart_rate_timing_measure";
    private static final String KEY_PUSH_USER_INFO = "push_user_info";
    private static final String KEY_PUSH_WEATHER_INFO = "push_weather_info";
    private static final String KEY_WEATHER_PUSH_DATE = "weather_push_date";
    private static final String KEY_WEATHER_LOCATION_CITY = "weather_location_city";
    private static final String KEY_SEND_ALL_ALARM_OF_TT = "send_all_alarm_of_tt";

    // 同步
    private static final String KEY_SYNC_PAST_STEP_DATE = "sync_past_step_date";
    private static final String KEY_SYNC_PAST_SLEEP_DATE = "sync_past_sleep_date";
    private static final String KEY_LAST_UPLOAD_STEP_TIME = "last_upload_step_time";
    private static final String KEY_CHECK_APP_VERSION_DATE = "check_app_version_date";

    // 消息提醒开关（通知推送到手环）
    private static final String KEY_PHONE_NOTIFICATION = "phone_notification";
    private static final String KEY_SMS_NOTIFICATION = "sms_notification";
    private static final String KEY_WECHAT_NOTIFICATION = "wechat_notification";
    private static final String KEY_QQ_NOTIFICATION = "qq_notification";
    private static final String KEY_FACEBOOK_NOTIFICATION = "facebook_notification";
    private static final String KEY_TWITTER_NOTIFICATION = "twitter_notification";
    private static final String KEY_WHATSAPP_NOTIFICATION = "whatsapp_notification";
    private static final String KEY_INSTAGRAM_NOTIFICATION = "instagram_notification";
    private static final String KEY_SKYPE_NOTIFICATION = "skype_notification";
    private static final String KEY_OTHER_NOTIFICATION = "other_notification";

    /**
     * 默认目标步数
     */
    private static final int DEFAULT_GOAL_STEPS = 8000;
    /**
     * Fallbacks for profile keys that were never saved; unlike the string and long getters, the
     * int profile getters return these instead of an empty string or zero.
     */
    private static final int DEFAULT_GENDAR = 1;
    private static final int DEFAULT_BIRTH_YEAR = 1990;
    private static final int DEFAULT_HEIGHT = 170;
    private static final int DEFAULT_WEIGHT = 60;

    private AppSettings() {
    }

    /**
     * Looked up on every call rather than cached in a field. The platform returns the same
     * instance for the same file name, so repeated lookups share one in-memory map.
     */
    private static SharedPreferences getPreferences() {
        return CrpApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // A key that was never written reads as the empty string, not null. So does one written
        // with null, since the editor treats putString with null as a removal. Callers therefore
        // cannot tell an unset value from one set to the empty string.
        return getPreferences().getString(key, "");
    }

    private static void putString(String key, String value) {
        // apply() updates the in-memory map at once and writes the file asynchronously without
        // reporting failure; commit() would block until the write ends and return whether it
        // succeeded.
        getPreferences().edit().putString(key, value).apply();
    }

    private static int getInt(String key, int defValue) {
        // Unlike getString and getLong, the int and boolean reads take the default from the
        // caller, so each getter picks its own fallback.
        return getPreferences().getInt(key, defValue);
    }

    private static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private static long getLong(String key) {
        // Used for timestamps and sync markers; it returns 0 until the first write, so 0 stands
        // for never set.
        return getPreferences().getLong(key, 0L);
    }

    private static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /* ---------------- 账号 ---------------- */

    public static String getToken() {
        // Cleared together with user id, phone number, nickname and avatar by AccountUtils.logout;
        // a new account field that must not survive logout has to be cleared there as well.
        return getString(KEY_TOKEN);
    }

    public static void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    /**
     * 登录的手机号，为空表示未登录
     */
    public static String getUserPhoneNumber() {
        return getString(KEY_USER_PHONE_NUMBER);
    }

    public static void setUserPhoneNumber(String phoneNumber) {
        putString(KEY_USER_PHONE_NUMBER, phoneNumber);
    }

    public static String getUserNickname() {
        return getString(KEY_USER_NICKNAME);
    }

    public static void setUserNickname(String nickname) {
        putString(KEY_USER_NICKNAME, nickname);
    }

    public static String getUserAvatar() {
        return getString(KEY_USER_AVATAR);
    }

    public static void setUserAvatar(String avatar) {
        putString(KEY_USER_AVATAR, avatar);
    }

    public static boolean getMobileBand() {
        // The binding flags and nicknames for the phone number and social accounts default to
        // false or empty. AccountUtils.logout leaves them as they are, so they keep their values
        // across a logout until set again.
        return getBoolean(KEY_MOBILE_BAND, false);
    }

    public static void setMobileBand(boolean isBand) {
        putBoolean(KEY_MOBILE_BAND, isBand);
    }

    public static String getBoundMobile() {
        return getString(KEY_BOUND_MOBILE);
    }

    public static void setBoundMobile(String mobile) {
        putString(KEY_BOUND_MOBILE, mobile);
    }

    public static boolean getQQBand() {
        return getBoolean(KEY_QQ_BAND, false);
    }

    public static void setQQBand(boolean isBand) {
        putBoolean(KEY_QQ_BAND, isBand);
    }

    public static String getQQNickname() {
        return getString(KEY_QQ_NICKNAME);
    }

    public static void setQQNickname(String nickname) {
        putString(KEY_QQ_NICKNAME, nickname);
    }

    public static boolean getWechatBand() {
        return getBoolean(KEY_WECHAT_BAND, false);
    }

    public static void setWechatBand(boolean isBand) {
        putBoolean(KEY_WECHAT_BAND, isBand);
    }

    public static String getWechatNickname() {
        return getString(KEY_WECHAT_NICKNAME);
    }

    public static void setWechatNickname(String nickname) {
        putString(KEY_WECHAT_NICKNAME, nickname);
    }

    public static boolean getWeiboBinding() {
        return getBoolean(KEY_WEIBO_BINDING, false);
    }

    public static void setWeiboBinding(boolean isBinding) {
        putBoolean(KEY_WEIBO_BINDING, isBinding);
    }

    public static String getWeiboNickname() {
        return getString(KEY_WEIBO_NICKNAME);
    }

    public static void setWeiboNickname(String nickname) {
        putString(KEY_WEIBO_NICKNAME, nickname);
    }

    public static String getWechatQrticket() {
        return getString(KEY_WECHAT_QRTICKET);
    }

    public static void setWechatQrticket(String qrticket) {
        putString(KEY_WECHAT_QRTICKET, qrticket);
    }

    public static boolean getBoundWechatOfficialStatus() {
        return getBoolean(KEY_BOUND_WECHAT_OFFICIAL, false);
    }

    public static void setBoundWechatOfficialStatus(boolean isBound) {
        putBoolean(KEY_BOUND_WECHAT_OFFICIAL, isBound);
    }

    /* ---------------- 个人信息 ---------------- */

    /**
     * 性别：1 男，2 女
     */
    public static int getUserGendar() {
        // There is no range check: any int is stored and returned as given, and a profile that was
        // never saved reads as 1.
        return getInt(KEY_USER_GENDAR, DEFAULT_GENDAR);
    }

    public static void setUserGendar(int gendar) {
        putInt(KEY_USER_GENDAR, gendar);
    }

    public static int getUserBirthYear() {
        return getInt(KEY_USER_BIRTH_YEAR, DEFAULT_BIRTH_YEAR);
    }

    public static void setUserBirthYear(int birthYear) {
        putInt(KEY_USER_BIRTH_YEAR, birthYear);
    }

    /**
     * 身高：公制为厘米，英制为英寸（见 isSwitchImperialUnit）
     */
    public static int getUserHeight() {
        // The stored number carries no unit; the same 170 means centimetres or inches depending on
        // isSwitchImperialUnit at the time it is read.
        return getInt(KEY_USER_HEIGHT, DEFAULT_HEIGHT);
    }

    public static void setUserHeight(int height) {
        putInt(KEY_USER_HEIGHT, height);
    }

    /**
     * 体重：公制为千克，英制为磅（见 isSwitchImperialUnit）
     */
    public static int getUserWeight() {
        return getInt(KEY_USER_WEIGHT, DEFAULT_WEIGHT);
    }

    public static void setUserWeight(int weight) {
        putInt(KEY_USER_WEIGHT, weight);
    }

    public static int getUserGoalSteps() {
        // Reads 8000 until a goal is saved.
        return getInt(KEY_USER_GOAL_STEPS, DEFAULT_GOAL_STEPS);
    }

    public static void setUserGoalSteps(int goalSteps) {
        putInt(KEY_USER_GOAL_STEPS, goalSteps);
    }

    public static boolean isSwitchImperialUnit() {
        return getBoolean(KEY_SWITCH_IMPERIAL_UNIT, false);
    }

    /**
     * Only writes the flag. Stored height and weight keep their numbers, so they are read in the
     * new unit unchanged unless converted and saved again.
     */
    public static void switchImperialUnit(boolean isImperialUnit) {
        putBoolean(KEY_SWITCH_IMPERIAL_UNIT, isImperialUnit);
    }

    /* ---------------- 手环 ---------------- */

    public static String getBoundMacAddr() {
        // Reads as the empty string until an address is first written.
        return getString(KEY_BOUND_MAC_ADDR);
    }

    public static void setBoundMacAddr(String macAddr) {
        putString(KEY_BOUND_MAC_ADDR, macAddr);
    }

    public static String getBoundDeviceScanName() {
        return getString(KEY_BOUND_DEVICE_SCAN_NAME);
    }

    public static void setBoundDeviceScanName(String scanName) {
        putString(KEY_BOUND_DEVICE_SCAN_NAME, scanName);
    }

    public static String getConnectDeviceName() {
        return getString(KEY_CONNECT_DEVICE_NAME);
    }

    public static void setConnectDeviceName(String deviceName) {
        putString(KEY_CONNECT_DEVICE_NAME, deviceName);
    }

    public static String getDfuMacAddr() {
        // Kept under its own key, apart from the bound address, so writing one leaves the other
        // unchanged.
        return getString(KEY_DFU_MAC_ADDR);
    }

    public static void setDfuMacAddr(String macAddr) {
        putString(KEY_DFU_MAC_ADDR, macAddr);
    }

    /**
     * 手环固件版本，由 BandUiStyleStore.saveDeviceFirmwareVersion 写入
     */
    public static String getDeviceFirmwareVersion() {
        return getString(KEY_DEVICE_FIRMWARE_VERSION);
    }

    public static void setDeviceFirmwareVersion(String version) {
        putString(KEY_DEVICE_FIRMWARE_VERSION, version);
    }

    /**
     * 手环电量（百分比），由 BandUiStyleStore.saveDeviceBattery 写入
     */
    public static int getDeviceBattery() {
        // Reads 0 both before any battery value is saved and when 0 is saved, so the two cases
        // cannot be told apart here.
        return getInt(KEY_DEVICE_BATTERY, 0);
    }

    public static void setDeviceBattery(int battery) {
        putInt(KEY_DEVICE_BATTERY, battery);
    }

    public static String getFirmwareDownloadUrl() {
        return getString(KEY_FIRMWARE_DOWNLOAD_URL);
    }

    public static void setFirmwareDownloadUrl(String url) {
        putString(KEY_FIRMWARE_DOWNLOAD_URL, url);
    }

    public static String getFirmwareFileMd5() {
        return getString(KEY_FIRMWARE_FILE_MD5);
    }

    public static void setFirmwareFileMd5(String md5) {
        putString(KEY_FIRMWARE_FILE_MD5, md5);
    }

    public static String getFirmwareUpgradePath() {
        return getString(KEY_FIRMWARE_UPGRADE_PATH);
    }

    public static void setFirmwareUpgradePath(String path) {
        putString(KEY_FIRMWARE_UPGRADE_PATH, path);
    }

    /**
     * 表盘样式，0 表示未设置
     */
    public static int getBandUiStyle() {
        return getInt(KEY_BAND_UI_STYLE, 0);
    }

    public static void setBandUiStyle(int style) {
        putInt(KEY_BAND_UI_STYLE, style);
    }

    /**
     * 时间制式：0 十二小时制，1 二十四小时制
     */
    public static int getTimeSystem() {
        // With nothing saved this reads 0, which the comment above maps to the twelve-hour system.
        return getInt(KEY_TIME_SYSTEM, 0);
    }

    public static void setTimeSystem(int timeSystem) {
        putInt(KEY_TIME_SYSTEM, timeSystem);
    }

    /**
     * 佩戴手：0 左手，1 右手
     */
    public static int getDominantHand() {
        // Reads 0, the left hand, until a value is saved.
        return getInt(KEY_DOMINANT_HAND, 0);
    }

    public static void setDominantHand(int hand) {
        putInt(KEY_DOMINANT_HAND, hand);
    }

    public static boolean isDeviceQuickView() {
        return getBoolean(KEY_DEVICE_QUICK_VIEW, false);
    }

    public static void setDeviceQuickView(boolean isQuickView) {
        putBoolean(KEY_DEVICE_QUICK_VIEW, isQuickView);
    }

    public static boolean isSedentaryReminder() {
        return getBoolean(KEY_SEDENTARY_REMINDER, false);
    }

    public static void setSedentaryReminder(boolean isReminder) {
        putBoolean(KEY_SEDENTARY_REMINDER, isReminder);
    }

    public static boolean getHeartRateTimingMeasure() {
        return getBoolean(KEY_HEART_RATE_TIMING_MEASURE, false);
    }

    public static void setHeartRateTimingMeasure(boolean isTimingMeasure) {
        putBoolean(KEY_HEART_RATE_TIMING_MEASURE, isTimingMeasure);
    }

    /**
     * 是否需要把用户信息（身高、体重、目标）推送到手环
     */
    public static boolean isPushUserInfo() {
        return getBoolean(KEY_PUSH_USER_INFO, false);
    }

    public static void setPushUserInfo(boolean isPush) {
        putBoolean(KEY_PUSH_USER_INFO, isPush);
    }

    public static boolean isPushWeatherInfo() {
        return getBoolean(KEY_PUSH_WEATHER_INFO, false);
    }

    public static void setPushWeatherInfo(boolean isPush) {
        putBoolean(KEY_PUSH_WEATHER_INFO, isPush);
    }

    /**
     * 上次推送天气成功的时间（毫秒）
     */
    public static long getWeatherPushDate() {
        // Reads 0 until a push time is stored, so any elapsed-time check against it sees a very
        // old push.
        return getLong(KEY_WEATHER_PUSH_DATE);
    }

    public static void setWeatherPushDate(long date) {
        putLong(KEY_WEATHER_PUSH_DATE, date);
    }

    public static String getWeatherLocationCity() {
        return getString(KEY_WEATHER_LOCATION_CITY);
    }

    public static void setWeatherLocationCity(String city) {
        putString(KEY_WEATHER_LOCATION_CITY, city);
    }

    /**
     * YC 手环是否已发送全部闹钟
     */
    public static boolean isSendAllAlarmOfTT() {
        return getBoolean(KEY_SEND_ALL_ALARM_OF_TT, false);
    }

    /**
     * The setter's name differs from the getter's, but both use KEY_SEND_ALL_ALARM_OF_TT.
     */
    public static void setSendAllAlarmOfTTStatus(boolean isSend) {
        putBoolean(KEY_SEND_ALL_ALARM_OF_TT, isSend);
    }

    /* ---------------- 同步 ---------------- */

    public static long getSyncPastStepDate() {
        // The step and sleep markers use separate keys, so each setter moves only its own marker.
        return getLong(KEY_SYNC_PAST_STEP_DATE);
    }

    public static void setSyncPastStepDate(long date) {
        putLong(KEY_SYNC_PAST_STEP_DATE, date);
    }

    public static long getSyncPastSleepDate() {
        return getLong(KEY_SYNC_PAST_SLEEP_DATE);
    }

    public static void setSyncPastSleepDate(long date) {
        putLong(KEY_SYNC_PAST_SLEEP_DATE, date);
    }

    public static long getLastUploadStepTime() {
        return getLong(KEY_LAST_UPLOAD_STEP_TIME);
    }

    public static void setLastUploadStepTime(long time) {
        putLong(KEY_LAST_UPLOAD_STEP_TIME, time);
    }

    public static long getCheckAppVersionDate() {
        // Reads 0 until a check time is saved.
        return getLong(KEY_CHECK_APP_VERSION_DATE);
    }

    public static void setCheckAppVersionDate(long date) {
        putLong(KEY_CHECK_APP_VERSION_DATE, date);
    }

    /* ---------------- 消息提醒 ---------------- */
    // MessageManageActivity shows and writes the switches. All are on by default except other apps.

    public static boolean isPhoneNotification() {
        // The default applies only while the key is absent; once a switch is turned off, false is
        // stored and read back whatever the default.
        return getBoolean(KEY_PHONE_NOTIFICATION, true);
    }

    public static void setPhoneNotification(boolean isNotify) {
        putBoolean(KEY_PHONE_NOTIFICATION, isNotify);
    }

    public static boolean isSmsNotification() {
        return getBoolean(KEY_SMS_NOTIFICATION, true);
    }

    public static void setSmsNotification(boolean isNotify) {
        putBoolean(KEY_SMS_NOTIFICATION, isNotify);
    }

    public static boolean isWechatNotification() {
        return getBoolean(KEY_WECHAT_NOTIFICATION, true);
    }

    public static void setWechatNotification(boolean isNotify) {
        putBoolean(KEY_WECHAT_NOTIFICATION, isNotify);
    }

    public static boolean isQqNotification() {
        return getBoolean(KEY_QQ_NOTIFICATION, true);
    }

    public static void setQqNotification(boolean isNotify) {
        putBoolean(KEY_QQ_NOTIFICATION, isNotify);
    }

    public static boolean isFacebookNotification() {
        return getBoolean(KEY_FACEBOOK_NOTIFICATION, true);
    }

    public static void setFacebookNotification(boolean isNotify) {
        putBoolean(KEY_FACEBOOK_NOTIFICATION, isNotify);
    }

    public static boolean isTwitterNotification() {
        return getBoolean(KEY_TWITTER_NOTIFICATION, true);
    }

    public static void setTwitterNotification(boolean isNotify) {
        putBoolean(KEY_TWITTER_NOTIFICATION, isNotify);
    }

    public static boolean isWhatsappNotification() {
        return getBoolean(KEY_WHATSAPP_NOTIFICATION, true);
    }

    public static void setWhatsappNotification(boolean isNotify) {
        putBoolean(KEY_WHATSAPP_NOTIFICATION, isNotify);
    }

    public static boolean isInstagramNotification() {
        return getBoolean(KEY_INSTAGRAM_NOTIFICATION, true);
    }

    public static void setInstagramNotification(boolean isNotify) {
        putBoolean(KEY_INSTAGRAM_NOTIFICATION, isNotify);
    }

    public static boolean isSkypeNotification() {
        return getBoolean(KEY_SKYPE_NOTIFICATION, true);
    }

    public static void setSkypeNotification(boolean isNotify) {
        putBoolean(KEY_SKYPE_NOTIFICATION, isNotify);
    }

    public static boolean isOtherNotification() {
        return getBoolean(KEY_OTHER_NOTIFICATION, false);
    }

    public static void setOtherNotification(boolean isNotify) {
        // Writing true here is the only way this switch reads as on, since its fallback is false.
        putBoolean(KEY_OTHER_NOTIFICATION, isNotify);
    }
}
