/*
 * onCreate sets up the title, shows the rows that suit the connected band type, loads every switch
 * from its stored flag, and then attaches one shared listener to all of them. The listener writes
 * the flag for the switch that changed. When an app switch is turned on, it also checks whether
 * this app has notification-listener access and opens the system settings page if it does not.
 * Call and text switches skip that check. Nothing is read back from the switches later, so
 * AppSettings is the only place the choices live.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Which phone messages reach the band: calls and texts (MessageReceiver) and each app that
 * NotificationSender tells apart. English bands take Facebook, Twitter, WhatsApp, Instagram and
 * Skype; the others take QQ; "other apps" needs firmware that can show them. Each switch is one
 * AppSettings flag, saved as soon as it changes.
 */
public class MessageManageActivity extends CrpBaseActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Secure-settings key whose value lists the enabled notification listener components;
     * checkNotificationAccess reads it to tell whether this app has notification access.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    @BindView(R.id.tb_message_manage_title)
    TitleBar tbMessageManageTitle;
    @BindView(R.id.sbtn_call)
    SwitchButton sbtnCall;
    @BindView(R.id.sbtn_sms)
    SwitchButton sbtnSms;
    @BindView(R.id.sbtn_wechat)
    SwitchButton sbtnWechat;
    @BindView(R.id.sbtn_qq)
    SwitchButton sbtnQq;
    @BindView(R.id.sbtn_facebook)
    SwitchButton sbtnFacebook;
    @BindView(R.id.sbtn_twitter)
    SwitchButton sbtnTwitter;
    @BindView(R.id.sbtn_whatsapp)
    SwitchButton sbtnWhatsapp;
    @BindView(R.id.sbtn_instagram)
    SwitchButton sbtnInstagram;
    @BindView(R.id.sbtn_skype)
    SwitchButton sbtnSkype;
    @BindView(R.id.sbtn_other)
    SwitchButton sbtnOther;
    @BindView(R.id.qq_notification)
    View qqNotification;
    @BindView(R.id.en_notification_area)
    View enNotificationArea;
    @BindView(R.id.other_notification)
    View otherNotification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manage);
        ButterKnife.bind(this);

        initTitle();
        // Only visibility changes here: hidden rows keep their switches, which initSwitch still
        // loads and wires like the visible ones.
        setViewOfBandType();
        initSwitch();
    }

    private void initTitle() {
        tbMessageManageTitle.setTitleContent(getString(R.string.device_notification));
        tbMessageManageTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbMessageManageTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    private void setViewOfBandType() {
        if (BandTypes.isEnBand()) {
            qqNotification.setVisibility(View.GONE);
            enNotificationArea.setVisibility(View.VISIBLE);
        } else {
            qqNotification.setVisibility(View.VISIBLE);
            enNotificationArea.setVisibility(View.GONE);
        }
        // Independent of the band-type check above, so the other-apps row can show on either kind
        // of band.
        otherNotification.setVisibility(BandTypes.hasSendOtherMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored states are set before the listener, so showing them saves nothing.
     */
    private void initSwitch() {
        sbtnCall.setChecked(AppSettings.isPhoneNotification());
        sbtnSms.setChecked(AppSettings.isSmsNotification());
        sbtnWechat.setChecked(AppSettings.isWechatNotification());
        sbtnQq.setChecked(AppSettings.isQqNotification());
        sbtnFacebook.setChecked(AppSettings.isFacebookNotification());
        sbtnTwitter.setChecked(AppSettings.isTwitterNotification());
        sbtnWhatsapp.setChecked(AppSettings.isWhatsappNotification());
        sbtnInstagram.setChecked(AppSettings.isInstagramNotification());
        sbtnSkype.setChecked(AppSettings.isSkypeNotification());
        sbtnOther.setChecked(AppSettings.isOtherNotification());

        // One listener serves all ten switches; onCheckedChanged tells them apart by view id.
        sbtnCall.setOnCheckedChangeListener(this);
        sbtnSms.setOnCheckedChangeListener(this);
        sbtnWechat.setOnCheckedChangeListener(this);
        sbtnQq.setOnCheckedChangeListener(this);
        sbtnFacebook.setOnCheckedChangeListener(this);
        sbtnTwitter.setOnCheckedChangeListener(this);
        sbtnWhatsapp.setOnCheckedChangeListener(this);
        sbtnInstagram.setOnCheckedChangeListener(this);
        sbtnSkype.setOnCheckedChangeListener(this);
        sbtnOther.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case writes exactly one AppSettings flag; call and text return at once, while the
        // eight app switches break out to the access check below.
        switch (buttonView.getId()) {
            case R.id.sbtn_call:
                AppSettings.setPhoneNotification(isChecked);
                // Calls and texts come as broadcasts, not notifications.
                return;
            case R.id.sbtn_sms:
                AppSettings.setSmsNotification(isChecked);
                return;
            case R.id.sbtn_wechat:
                AppSettings.setWechatNotification(isChecked);
                break;
            case R.id.sbtn_qq:
                AppSettings.setQqNotification(isChecked);
                break;
            case R.id.sbtn_facebook:
                AppSettings.setFacebookNotification(isChecked);
                break;
            case R.id.sbtn_twitter:
                AppSettings.setTwitterNotification(isChecked);
                break;
            case R.id.sbtn_whatsapp:
                AppSettings.setWhatsappNotification(isChecked);
                break;
            case R.id.sbtn_instagram:
                AppSettings.setInstagramNotification(isChecked);
                break;
            case R.id.sbtn_skype:
                AppSettings.setSkypeNotification(isChecked);
                break;
            case R.id.sbtn_other:
                AppSettings.setOtherNotification(isChecked);
                break;
            // An unknown id saves nothing and skips the access check.
            default:
                return;
        }
        // Only switching on needs access, so turning a switch off never opens settings. The flag
        // is already saved at this point, so it stays on even if the user leaves the settings page
        // without granting access.
        if (isChecked) {
            checkNotificationAccess();
        }
    }

    /**
     * App messages reach NotificationService only with notification access, so switching one on
     * without it opens the system page that grants it.
     */
    private void checkNotificationAccess() {
        // Returns null when the key has no value, which TextUtils.isEmpty treats the same as no
        // access.
        String listeners = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        // A plain substring test: access counts as granted when the package name appears anywhere
        // in the listed components.
        if (TextUtils.isEmpty(listeners) || !listeners.contains(getPackageName())) {
            // Opens again each time an app switch goes on while access is still missing.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }
}
