/*
 * Decides whether a notification from another app should reach the band and, if so, sends its
 * text. getMessageType maps the source package to a band-specific message id and negates it when
 * the matching user setting is off. sendNewMessageNotification drops this app's own notifications,
 * null notifications and non-positive ids, then picks the text. WhatsApp and Skype use the
 * notification body, and everything else falls back to tickerText. For Yc bands it queues a
 * BleCommand on YcCommandQueue; for other bands it posts a byte packet through BleCmdPoster.
 */
package com.caltenex.band.my.service.notification;

import android.app.Notification;
import android.text.TextUtils;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.EmojiUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NotificationUtils;
import com.caltenex.band.my.utils.PushDataUtils;
import com.yc.pedometer.b.d;

import java.io.UnsupportedEncodingException;

public class NotificationSender {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String KAKAO_PACKAGE = "com.kakao.talk";
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String SKYPE_ROVER_PACKAGE = "com.skype.rover";
    public static final String SKYPE_PACKAGE = "com.skype.raider";

    /**
     * Works in two steps: the first switch turns the package into a local index, and the second
     * turns that index into the band id and reads the matching setting. Unlisted packages get id
     * 8, governed by the other-apps setting. Example on an En band: Messenger gives index 1, then
     * id 2 under the Facebook setting, and the result is -2 if that setting is off.
     */
    public static int getMessageType(String packageName) {
        int userType = -1;
        boolean notificationEnabled = AppSettings.isOtherNotification();
        if (BandTypes.isEnBand()) {
            // packageName must be non-null; a switch on a null String throws NullPointerException.
            switch (packageName) {
                case WECHAT_PACKAGE:
                    userType = 0;
                    break;
                case MESSENGER_PACKAGE:
                    userType = 1;
                    break;
                case FACEBOOK_PACKAGE:
                    userType = 2;
                    break;
                case TWITTER_PACKAGE:
                    userType = 3;
                    break;
                case WHATSAPP_PACKAGE:
                    userType = 4;
                    break;
                case INSTAGRAM_PACKAGE:
                    userType = 5;
                    break;
                case SKYPE_ROVER_PACKAGE:
                    userType = 6;
                    break;
                case SKYPE_PACKAGE:
                    userType = 7;
                    break;
            }
            switch (userType) {
                case 0:
                    notificationEnabled = AppSettings.isWechatNotification();
                    userType = 5;//微信id为5
                    break;
                case 1:
                case 2:
                    notificationEnabled = AppSettings.isFacebookNotification();
                    userType = 2;//facebook与messenger id都为2
                    break;
                case 3:
                    notificationEnabled = AppSettings.isTwitterNotification();
                    userType = 3;//Twitter id为3
                    break;
                case 4:
                    notificationEnabled = AppSettings.isWhatsappNotification();
                    userType = 4;//whatsapp id为4
                    break;
                case 5:
                    notificationEnabled = AppSettings.isInstagramNotification();
                    userType = 6;//Instagram id为6
                    break;
                case 6:
                case 7:
                    notificationEnabled = AppSettings.isSkypeNotification();
                    userType = 7;//Skype与Skype Rover id都为7
                    break;
                default:
                    userType = 8;//其它app id为8
                    break;
            }
        } else {
            // Bands that are not En distinguish only WeChat (id 2) and QQ (id 3); every other
            // package gets id 8.
            switch (packageName) {
                case WECHAT_PACKAGE:
                    userType = 0;
                    break;
                case QQ_PACKAGE:
                    userType = 1;
                    break;
            }
            switch (userType) {
                case 0:
                    notificationEnabled = AppSettings.isWechatNotification();
                    userType = 2;
                    break;
                case 1:
                    notificationEnabled = AppSettings.isQqNotification();
                    userType = 3;
                    break;
                default:
                    userType = 8;
                    break;
            }
        }
        // Every id reaching here lies between 2 and 8, so a negated result is always below zero,
        // and -1 is never returned.
        return notificationEnabled ? userType : -userType;
    }

    public static void sendNewMessageNotification(final Notification notification, String packageName) {
        // Skips notifications posted by this app itself, such as the upgrade download progress
        // notification.
        if (TextUtils.equals(packageName, CrpApplication.getContext().getPackageName())) {
            return;
        }
        if (notification == null) {//当通知为空时返回
            return;
        }
        int messageType = getMessageType(packageName);
        if (messageType <= 0) {//负数代表没打开设置
            return;
        }
        String tick = null;
        // Ids 4 and 7 come only from the En-band mapping.
        if (messageType == 4 || messageType == 7) {
            //WhatsApp 与 Skype 从通知内容中读取消息
            tick = NotificationUtils.getNotificationMessageContent(notification);
        }

        try {
            //内容为空时使用 tickerText
            if (TextUtils.isEmpty(tick) && notification.tickerText != null) {
                tick = notification.tickerText.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d("content: " + tick);
        if (!TextUtils.isEmpty(tick)) {
            tick = tick.trim();
            if (BandTypes.isYcBand()) {
                // Only ids 2 and 3 get a specific Yc type; any other id leaves msgType at -1.
                int msgType = -1;
                switch (messageType) {
                    case 2:
                        msgType = 4;
                        break;
                    case 3://qq
                        msgType = d.ae;
                        break;
                }
                LogUtils.d("msgType: " + msgType);
                BleCommand bleCommand = new BleCommand(null, 14);
                bleCommand.setType(msgType);
                bleCommand.setContent(tick);
                YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
            } else {
                sendPushContent(tick, messageType);
            }
        }
    }

    /**
     * Builds a packet whose first byte is the message type, followed by the UTF-8 bytes of the
     * emoji-filtered content as formatted by PushDataUtils. For example, if that formatting yields
     * "hi" and the type is 4, the packet is {4, 0x68, 0x69}.
     */
    private static void sendPushContent(String content, int messageType) {
        if (messageType < 0) {
            return;
        }
        content = EmojiUtils.filterEmoji(content);
        String pushData = PushDataUtils.getPushDataString(content, 62);
        try {
            byte[] pushBytes = pushData.getBytes("UTF-8");
            LogUtils.e("推送内容：" + ByteUtils.byte2hex(pushBytes));
            byte[] sendBytes = new byte[pushBytes.length + 1];
            // The cast is lossless because message ids stay between 2 and 8.
            sendBytes[0] = (byte) messageType;
            System.arraycopy(pushBytes, 0, sendBytes, 1, pushBytes.length);
            BleCmdPoster.postBleCmd(new CommandRequestEvent(sendBytes, messageType));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
