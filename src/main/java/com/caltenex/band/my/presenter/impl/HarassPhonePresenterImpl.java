/*
 * Sends a caller label for an incoming number to the band. A number found in the contacts sends
 * that contact's name. Otherwise the raw number is sent at once, and, when the language is
 * simplified and a network is available, a lookup request may later send a second label parsed
 * from the server reply. Delivery goes to YcCommandQueue or to a byte packet posted through
 * BleCmdPoster, chosen by BandTypes.isYcBand. Lookup subscriptions are collected so that onDestroy
 * can cancel them.
 */
package com.caltenex.band.my.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.caltenex.band.my.event.CommandRequestEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.command.CommandQueue;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.model.bean.HarassPhoneBean;
import com.caltenex.band.my.presenter.HarassPhonePresenter;
import com.caltenex.band.my.retrofit.RetrofitClient;
import com.caltenex.band.my.utils.ContactUtils;
import com.caltenex.band.my.utils.EmojiUtils;
import com.caltenex.band.my.utils.JsonUtils;
import com.caltenex.band.my.utils.LanguageUtils;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NetworkUtils;
import com.caltenex.band.my.utils.PushDataUtils;

import java.io.UnsupportedEncodingException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 骚扰电话
 */
public class HarassPhonePresenterImpl implements HarassPhonePresenter {

    private Context context;
    /**
     * Holds the pending lookups. After onDestroy unsubscribes it, anything added later is
     * unsubscribed immediately, so a destroyed presenter cannot start a new lookup.
     */
    private CompositeSubscription subscriptions;
    /**
     * Public switch checked in sendHarassMessage. While it is true, every label is dropped,
     * including lookup results that arrive late.
     */
    public boolean blocked = false;

    public HarassPhonePresenterImpl(Context context) {
        this.context = context;
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void checkHarassPhone(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo)) {
            return;
        }

        String contactName = null;
        // A failed contact query is only printed, and the call is then treated like an unknown
        // number.
        try {
            contactName = ContactUtils.getContactNameByPhoneNumber(context, mobileNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(contactName)) {
            sendHarassMessage(contactName);
        } else {
            // The raw number goes out before the network lookup, so the band has a label even if
            // the lookup fails or never runs.
            sendHarassMessage(mobileNo);

            if (LanguageUtils.isSimplified() && NetworkUtils.isNetworkConnected()) {
                Subscription subscription = RetrofitClient.getApiStores().queryCallPhone(mobileNo)
                        .map(new Func1<String, HarassPhoneBean>() {
                            @Override
                            public HarassPhoneBean call(String response) {
                                // Keeps the text from the first brace to the last brace,
                                // inclusive. For example, cb({"a":1}); becomes {"a":1}. If either
                                // brace is missing, substring throws inside map and the error goes
                                // to onError, which only prints it.
                                String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                LogUtils.e("骚扰电话:" + jsonString);
                                return JsonUtils.json2Bean(jsonString, HarassPhoneBean.class);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HarassPhoneBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(HarassPhoneBean harassPhoneBean) {
                                if (harassPhoneBean.getErrorCode() == 0) {
                                    String numInfo = harassPhoneBean.getNumInfo();
                                    // Splits on the full-width colon. A string with two colons,
                                    // such as a：b：c, gives three parts and sends b. A string with
                                    // a single colon gives two parts and sends nothing.
                                    if (numInfo.contains("：")) {
                                        String[] infoArray = numInfo.split("：");
                                        if (infoArray.length > 2) {
                                            sendHarassMessage(infoArray[1]);
                                        }
                                    }
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every lookup that is still pending, so late replies no longer reach the band.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 向手环推送来电名称
     */
    private void sendHarassMessage(String contactName) {

        if (TextUtils.isEmpty(contactName)) {
            return;
        }
        if (blocked) {
            return;
        }

        // Emoji are removed before either delivery path, and after the blocked check.
        contactName = EmojiUtils.filterEmoji(contactName);

        if (BandTypes.isYcBand()) {
            // YC bands take the name as the content of a queued BleCommand.
            BleCommand bleCommand = new BleCommand(null, 8);
            bleCommand.setContent(contactName);
            YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
        } else {
            try {
                // Other bands take the PushDataUtils string encoded as UTF-8, behind one zero
                // header byte. For example, 6 encoded bytes become a 7-byte packet posted to
                // PUSH_QUEUE_0.
                String message = PushDataUtils.getPushDataString(contactName, 57);
                byte[] nameBytes = message.getBytes("utf-8");
                byte[] pushInfo = new byte[1 + nameBytes.length];
                // header byte
                pushInfo[0] = 0x00;
                System.arraycopy(nameBytes, 0, pushInfo, 1, nameBytes.length);
                BleCmdPoster.postBleCmd(new CommandRequestEvent(pushInfo, CommandQueue.PUSH_QUEUE_0));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
