/*
 * Builds band command payloads from AppSettings (user profile, step goal, distance unit) and hands
 * each to BleCmdPoster as a CodePayloadEvent through sendBleCmd, which also logs the bytes.
 * Profile and goal are sent only when isPushUserInfo() is on, while the unit command is skipped
 * whenever simplified Chinese is active.
 */
package com.caltenex.band.my.presenter.impl;

import com.caltenex.band.my.ble.utils.BleConstant;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.presenter.PushUserInfoPresenter;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.UnitConverter;

import java.util.Calendar;

public class PushUserInfoPresenterImpl implements PushUserInfoPresenter {

    @Override
    public void sendUserInfo() {
        if (AppSettings.isPushUserInfo()) {
            int weiht = AppSettings.getUserWeight();
            int height = AppSettings.getUserHeight();
            int age = AppSettings.getUserBirthYear();

            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            // Age is the current calendar year minus the stored birth year, with no birthday
            // check, so a birth year 30 years back gives 30.
            age = thisYear - age;
            int sex = AppSettings.getUserGendar();
            // Stored gender 2 (female) is sent as 1, every other value as 0.
            sex = sex == 2 ? 1 : 0;

            // Height and weight are stored in inches and pounds in imperial mode and are
            // converted, because the payload always carries centimetres and kilograms.
            if (AppSettings.isSwitchImperialUnit()) {
                height = UnitConverter.inch2Cms(height);
                weiht = UnitConverter.lb2Kgs(weiht);
            }

            // Sub-command byte 0x02 is followed by height, weight, age and sex, each cast to a
            // single byte, so a value above 255 wraps (300 becomes 44).
            sendBleCmd(0x2002, new byte[]{0x02, (byte) height, (byte) weiht, (byte) age, (byte) sex});
        }
    }

    @Override
    public void sendUserGoalStep() {
        if (AppSettings.isPushUserInfo()) {
            int userGoalSteps = AppSettings.getUserGoalSteps();
            byte[] value = new byte[5];
            // Sub-command 6 is followed by the goal as four bytes from long2fourBytes, giving a
            // 5-byte payload.
            value[0] = 6;
            byte[] goalSteps = ByteUtils.long2fourBytes(userGoalSteps);
            System.arraycopy(goalSteps, 0, value, 1, 4);

            sendBleCmd(0x2002, value);
        }
    }

    @Override
    public void sendMetricSystem() {
        if (LanguageUtils.isSimplified()) {
            return;
        }
        //0:公制 1:英制
        byte[] sign = {0x00};
        // The payload is one byte: 1 for imperial, 0 for metric.
        if (AppSettings.isSwitchImperialUnit()) {
            sign = new byte[]{0x01};
        }
        sendBleCmd(BleConstant.SET_DISTANCE_UNIT, sign);
    }

    private void sendBleCmd(int code, byte[] valuePayload) {
        // Logs the payload as hex before posting it to the BLE command queue.
        LogUtils.i("用户数据：" + ByteUtils.byte2hex(valuePayload));
        BleCmdPoster.postBleCmd(new CodePayloadEvent(code, valuePayload));
    }
}
