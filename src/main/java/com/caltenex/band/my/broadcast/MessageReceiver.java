/*
 * Pushes incoming call and SMS alerts to the band. Each broadcast first starts the Bluetooth
 * connection service, then branches on the action. Phone-state changes feed a small state tracker
 * that starts a harassment check on ringing and signals the band when ringing ends. Received SMS
 * are formatted and either queued as a YcCommandQueue command or posted over EventBus. Each branch
 * runs only when its AppSettings switch is on.
 */
package com.caltenex.band.my.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.command.CommandQueue;
import com.caltenex.band.my.ble.device2.AppPreferences;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.presenter.impl.HarassPhonePresenterImpl;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ContactUtils;
import com.caltenex.band.my.utils.EmojiUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.PushDataUtils;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

/**
 * 短信和电话推送
 */
public class MessageReceiver extends BroadcastReceiver {
    /**
     * Static so it survives across receiver instances; it holds the call state seen on the
     * previous phone-state broadcast so a later one can tell that ringing has stopped.
     */
    private static int lastCallState = 0;
    /**
     * Holds the checker created for the last ringing call so handleCallOffHook can mark it blocked
     * and destroy it once that call stops ringing.
     */
    private static HarassPhonePresenterImpl harassChecker;
    private StringBuilder smsContent;

    @Override
    public void onReceive(Context context, Intent intent) {
        BleStatusHelper.startBluetoothConnectService(context);
        String action = intent.getAction();

        if (action.contains(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (AppSettings.isPhoneNotification()) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state is read from TelephonyManager, not from the intent extra.
                int callState = tm.getCallState();
                switch (callState) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        LogUtils.e("CALL_STATE_RINGING :" + incomingNumber);
                        harassChecker = new HarassPhonePresenterImpl(context);
                        harassChecker.checkHarassPhone(incomingNumber);
                        break;

                    // No break here, so an answered call also runs the idle branch: going from
                    // ringing to either off-hook or idle counts as the end of ringing.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtils.e("CALL_STATE_OFFHOOK");

                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtils.e("CALL_STATE_IDLE");
                        // Example: RINGING then OFFHOOK calls handleCallOffHook once; the IDLE
                        // that follows sees lastCallState as OFFHOOK and does nothing.
                        if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                            handleCallOffHook();
                        }
                        break;
                    default:

                        break;
                }
                // Updated after the switch so the check above sees the previous state; while phone
                // notifications are off it is not updated at all.
                lastCallState = callState;
            }

        } else if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {

            LogUtils.d("sms");
            if (AppSettings.isSmsNotification()) {
                smsContent = new StringBuilder();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // "pdus" is the standard extra holding raw PDU byte arrays; only the first one
                    // is decoded, so a multi-part message contributes only its first part.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus == null || pdus.length < 1) {
                        return;
                    }
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[0]);
                    String messageBody = message.getMessageBody();
                    String messageAddress = message.getOriginatingAddress();
                    String name = null;
                    // A failed contact lookup is logged and leaves name null, so only the number
                    // is shown.
                    try {
                        name = ContactUtils.getContactNameByPhoneNumber(context, messageAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        smsContent.append(name);
                    }
                    // Result is name, number, colon, body, with no separator between name and
                    // number; a contact saved as "Home" at 123 texting "hi" gives "Home123:hi".
                    smsContent.append(messageAddress).append(":");
                    String messageFilterEmoji = EmojiUtils.filterEmoji(messageBody);
                    smsContent.append(messageFilterEmoji);

                    // Yc bands receive only the emoji-filtered body in command 7, with the sender
                    // number saved separately in AppPreferences; other bands get the full combined
                    // string.
                    if (BandTypes.isYcBand()) {
                        YcCommandQueue commandQueue = YcCommandQueue.getInstance();
                        BleCommand bleCommand = new BleCommand(null, 7);
                        bleCommand.setContent(messageFilterEmoji);

                        AppPreferences appPreferences = AppPreferences.getInstance();
                        appPreferences.saveSmsSenderNumber(messageAddress);
                        commandQueue.insertCmdQueue(bleCommand);
                    } else {
                        sendSmsNotification(smsContent.toString());
                    }
                }
            }
        }
    }

    /**
     * 发送短信通知到手环
     */
    public static void sendSmsNotification(String messageContent) {
        // Null or empty content sends nothing.
        if (!TextUtils.isEmpty(messageContent)) {
            try {
                String messageStr = PushDataUtils.getPushDataString(messageContent, 62);
                LogUtils.e("message content: " + messageStr);
                byte[] messageByte = messageStr.getBytes("utf-8");
                // Payload is a leading byte 1 followed by the UTF-8 bytes; if the processed string
                // is "ab" the array is {1, 0x61, 0x62}.
                byte[] bytes = new byte[messageByte.length + 1];
                bytes[0] = 1;
                System.arraycopy(messageByte, 0, bytes, 1, messageByte.length);
                EventBus.getDefault().post(new CommandRequestEvent(bytes, CommandQueue.PUSH_QUEUE_1));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 来电结束响铃后通知手环
     */
    private void handleCallOffHook() {
        // Non-Yc bands are sent the single byte -1 (0xFF) on PUSH_QUEUE_0; Yc bands get command 9
        // instead.
        byte[] missedMsg = new byte[]{-1};

        // The checker is flagged blocked before the band is notified and destroyed afterwards; the
        // static field still refers to it.
        if (harassChecker != null) {
            harassChecker.blocked = true;
        }

        LogUtils.d("call off hook");
        if (BandTypes.isYcBand()) {
            YcCommandQueue.getInstance().insertCmdQueue(
                    new BleCommand(null, 9));
        } else {
            EventBus.getDefault().post(new CommandRequestEvent(missedMsg, CommandQueue.PUSH_QUEUE_0));
        }

        if (harassChecker != null) {
            harassChecker.onDestroy();
        }
    }

}
