package com.caltenex.band.my.ble.yc.presenter;

import com.caltenex.band.my.entity.AlarmRecord;

/**
 * Sends alarms to a YC band.
 */
public interface YcAlarmPresenter {
    /**
     * Sends every stored alarm to the band.
     */
    void sendAllAlarm2Band();

    void sendAlarm2Band(AlarmRecord alarm);
}
