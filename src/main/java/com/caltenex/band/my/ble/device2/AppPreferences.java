/*
 * Wraps one private SharedPreferences file, named by a library constant, behind a lazily created
 * singleton. The first getInstance call opens the file and creates one shared Editor. Each setter
 * puts a value and commits it synchronously, so a read made right after sees the new value.
 * Getters return fixed defaults for keys that were never written.
 */
package com.caltenex.band.my.ble.device2;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.AppSettings;

/**
 * App数据存储。
 *
 */
public class AppPreferences {
    private static AppPreferences instance;

    /**
     * Static, but assigned only in the constructor, so it is usable only after getInstance has run
     * once.
     */
    private static SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private AppPreferences() {
        preferences = CrpApplication.getContext()
                .getSharedPreferences(com.yc.pedometer.b.d.a,
                        Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }

        return instance;
    }

    public boolean isFirstOpenApp() {
        // Defaults to true, so a fresh install counts as a first open until setFirstOpenAppFinish
        // writes false.
        return preferences.getBoolean("first_open_apk", true);
    }

    public void setFirstOpenAppFinish() {
        editor.putBoolean("first_open_apk", false);
        editor.commit();
    }

    public boolean isBleConnected() {
        return preferences.getBoolean("ble_connected", false);
    }

    public int getLastDayNumber() {
        // Returns 0 until a day is stored; Calendar.DAY_OF_YEAR starts at 1, so the default never
        // equals a real day.
        return preferences.getInt("last_day_number", 0);
    }

    public void setLastDayNumber(int number) {
        editor.putInt("last_day_number", number);
        editor.commit();
    }

    public String getLastDayCallendar() {
        return preferences.getString("last_day_calendar", "20161201");
    }

    public void setLastDayCallendar(String lastDayCallendar) {
        editor.putString("last_day_calendar", lastDayCallendar);
        editor.commit();
    }

    public void saveSmsSenderNumber(String sender) {
        editor.putString("sms_received_number", sender);
        editor.commit();
    }

    /**
     * 存储当前是否切换为英制单位。
     */
    public void saveMetricUnit() {
        boolean switchImperialUnit = AppSettings.isSwitchImperialUnit();
        editor.putBoolean("is_metric_unit_sp", switchImperialUnit);
        editor.commit();
    }

    public String getLocalVersion() {
        // Returns "0" when nothing is stored; FirmwareUpgradeManager passes this value to the SDK
        // as the previous version.
        return preferences.getString("img_local_version_name", "0");
    }
}
