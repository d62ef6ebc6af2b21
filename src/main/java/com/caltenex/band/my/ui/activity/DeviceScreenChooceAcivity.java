/*
 * Lets the user pick one of three band home screen styles and sends the choice to the band.
 * onCreate binds the views and registers for EventBus, then initView fills the three choices and
 * the preview from DeviceScreenResourcePresenter and shows the style saved in AppSettings. For
 * bands other than the YcXy type, initView also asks a connected band for its current style. Taps
 * go through onClick and setScreenStyle to switchDial, which sends the new style and shows a
 * progress dialog. The main-thread event handlers hide that dialog, store a confirmed style, or
 * restore the saved one when the connection state changes, so mBandStyle can be ahead of
 * AppSettings until the band confirms.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.BandUiStyleStore;
import com.caltenex.band.my.ble.yc.converter.YcDialConverter;
import com.caltenex.band.my.ble.yc.converter.YcDominantHandConverter;
import com.caltenex.band.my.ble.device2.YcCommandQueue;
import com.caltenex.band.my.event.DeviceScreenUiSendEvent;
import com.caltenex.band.my.event.RawDataEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.presenter.impl.DeviceScreenResourcePresenter;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.CrpAlertDialog;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceScreenChooceAcivity extends CrpBaseActivity {

    /**
     * Style codes shared by the click handler, setScreenStyle and setDeviceViewState; each code
     * minus one is the index into mScreenShowResource, so 1 picks preview 0 and 3 picks preview 2.
     */
    public static final int MODEN_PORTAIT = 2;
    public static final int CLASSIC_PORTAIT = 1;
    public static final int CLASSIC_LANDSCAPE = 3;

    @BindView(R.id.tb_screen_chooce_title)
    TitleBar tbScreenChooceTitle;
    @BindView(R.id.iv_classic_portrait)
    ImageView ivUiStyle1;
    @BindView(R.id.iv_modern_portrait)
    ImageView ivUiStyle2;
    @BindView(R.id.iv_classic_landscape)
    ImageView ivUiStyle3;
    @BindView(R.id.iv_device_show)
    ImageView ivDeviceShow;
    @BindView(R.id.screen_ble_state_bar)
    BleStateBar bleStateBar;
    @BindView(R.id.screen_cover)
    View screenCover;
    @BindView(R.id.iv_classic_portrait_shadow)
    ImageView ivUiStyle1Shadow;
    @BindView(R.id.iv_modern_portrait_shadow)
    ImageView ivUiStyle2Shadow;
    @BindView(R.id.iv_classic_landscape_shadow)
    ImageView ivUiStyle3Shadow;
    @BindView(R.id.modern_portrait_area)
    FrameLayout modernPortraitArea;
    @BindView(R.id.tv_ui_style1)
    TextView tvUiStyle1;
    @BindView(R.id.tv_ui_style2)
    TextView tvUiStyle2;
    @BindView(R.id.tv_ui_style3)
    TextView tvUiStyle3;

    /**
     * Style currently highlighted; it stays 0 until the first setDeviceViewState, and
     * setScreenStyle treats 0 as nothing drawn yet, so it sends nothing.
     */
    private int mBandStyle = 0;
    /**
     * Preview images indexed by style minus one; initView replaces this array with the
     * presenter's, which needs at least three entries for the indexes setDeviceViewState uses.
     */
    private int[] mScreenShowResource = new int[3];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_chooce);
        ButterKnife.bind(this);
        // Registered before initView so a reply to the request that initView may post already has
        // this subscriber.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the main-thread handlers from touching views of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        initTitle();

        DeviceScreenResourcePresenter screenResourcePresenter = new DeviceScreenResourcePresenter();
        // Read before setScreenStyle below, since setDeviceViewState indexes this array.
        mScreenShowResource = screenResourcePresenter.getDeviceShowResource();
        initHomeTypeImage(screenResourcePresenter.getDeviceHomeImageResource());
        initHomeTypeText(screenResourcePresenter.getDeviceHomeTextResource());

        setScreenStyle(AppSettings.getBandUiStyle());
        setBleStateBarState(BleStatusHelper.getBleConnectionStatus());

        getDeviceScreenUi();
    }

    private void initTitle() {
        tbScreenChooceTitle.setTitleContent(getString(R.string.device_dial_chooce));
        tbScreenChooceTitle.setLeftAreaContext(R.drawable.btn_back_selector,"");
        tbScreenChooceTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    private void initHomeTypeImage(int[] imageInts){
        // Index 0 goes to the classic portrait image, 1 to modern and 2 to classic landscape,
        // matching the style codes minus one.
        ivUiStyle1.setImageResource(imageInts[0]);
        ivUiStyle2.setImageResource(imageInts[1]);
        ivUiStyle3.setImageResource(imageInts[2]);
    }

    private void initHomeTypeText(int[] textInts){
        tvUiStyle1.setText(textInts[0]);
        tvUiStyle2.setText(textInts[1]);
        tvUiStyle3.setText(textInts[2]);
    }

    /**
     * get device home ui from device.
     */
    private void getDeviceScreenUi() {
        // YcXy bands are not asked for their style, so the screen keeps the style from
        // AppSettings.
        if (BandTypes.isYcXyBand()) {
            return;
        }

        if (BleStatusHelper.isConnected()) {
            // The dialog stays until a handler below calls hideProgress; when the band is not
            // connected nothing is sent and no dialog appears.
            showProgress(getString(R.string.get_device_ui));
            BleCmdPoster.postBleCmd(new CodePayloadEvent(41, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent bleConnectionChangeEvent) {
        // map the band's connection state to a state bar state
        int bleStateTag = 1002;

        // 1001 becomes 1004, 1003 stays 1003, 1008 becomes 1000, and every other state keeps the
        // default 1002.
        switch (bleConnectionChangeEvent.state) {
            case 1001:
                bleStateTag = 1004;
                break;
            case 1003:
                bleStateTag = 1003;
                break;
            case 1008:
                bleStateTag = 1000;
                break;
            default:
        }

        // In the 1002 case an open progress dialog and the pending selection are left untouched.
        if (bleStateTag != 1002) {
            hideProgress();
            // Drops any unconfirmed selection by showing the style last saved in AppSettings
            // again. A stored 0 falls back to CLASSIC_PORTAIT, as on opening.
            setDeviceViewState(Math.max(AppSettings.getBandUiStyle(), CLASSIC_PORTAIT));
        }

        setBleStateBarState(bleStateTag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScreenUiSyncEvent(RawDataEvent rawDataEvent) {
        // Hidden for every raw data event, even one with null or empty data.
        hideProgress();
        byte[] data = rawDataEvent.data;

        if (data != null && data.length > 0) {
            // The first byte is taken as the style code; for example 3 highlights classic
            // landscape, while a value outside 1 to 3 takes the default branch of
            // setDeviceViewState.
            setDeviceViewState(data[0]);
            // The whole payload is handed to BandUiStyleStore, not only the first byte.
            BandUiStyleStore.saveBandUiStyle(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScreenUiSendEvent(DeviceScreenUiSendEvent deviceScreenUiSendEvent) {
        hideProgress();
        // mBandStyle was set when the selection was sent, so the style is stored only once this
        // event arrives; until then a connection change can restore the older stored value.
        AppSettings.setBandUiStyle(mBandStyle);
    }

    @OnClick({R.id.modern_portrait_area, R.id.classic_portrait_area, R.id.classic_landscape_area})
    public void onClick(View view) {
        // While disconnected, taps do nothing: no style is sent and the highlight stays.
        if (BleStatusHelper.isConnected()) {

            int uiStype = 0;

            switch (view.getId()) {
                case R.id.modern_portrait_area:
                    uiStype = MODEN_PORTAIT;
                    break;
                case R.id.classic_portrait_area:
                    uiStype = CLASSIC_PORTAIT;
                    break;
                case R.id.classic_landscape_area:
                    uiStype = CLASSIC_LANDSCAPE;
                    break;
                default:
            }

            setScreenStyle(uiStype);
        }
    }

    /**
     * set screen style.
     *
     * @param bandStyle screen style.
     */
    private void setScreenStyle(int bandStyle) {
        // The first call, from initView with mBandStyle at 0, only draws the view. A stored 0
        // falls back to CLASSIC_PORTAIT. Later calls send only when the style changes: with
        // mBandStyle 1, tapping modern sends 2, and tapping classic portrait again returns early.
        if (mBandStyle <= 0 || bandStyle != mBandStyle) {

            if (bandStyle <= 0) {
                bandStyle = CLASSIC_PORTAIT;
            }

            if (mBandStyle > 0) {
                // Sent before setDeviceViewState moves the highlight, so the view shows the new
                // style without waiting for the band's reply.
                switchDial((byte) bandStyle);
            }

        } else {
            return;
        }

        setDeviceViewState(bandStyle);
    }

    private void setDeviceViewState(int style) {
        // Stored first so the next comparison in setScreenStyle, and onDeviceScreenUiSendEvent,
        // see the style now shown.
        mBandStyle = style;
        int positon = style - 1;

        switch (style) {
            case CLASSIC_PORTAIT:
                ivUiStyle1Shadow.setVisibility(View.VISIBLE);
                ivUiStyle2Shadow.setVisibility(View.INVISIBLE);
                ivUiStyle3Shadow.setVisibility(View.INVISIBLE);
                break;
            case MODEN_PORTAIT:
                ivUiStyle1Shadow.setVisibility(View.INVISIBLE);
                ivUiStyle2Shadow.setVisibility(View.VISIBLE);
                ivUiStyle3Shadow.setVisibility(View.INVISIBLE);
                break;
            case CLASSIC_LANDSCAPE:
                ivUiStyle1Shadow.setVisibility(View.INVISIBLE);
                ivUiStyle2Shadow.setVisibility(View.INVISIBLE);
                ivUiStyle3Shadow.setVisibility(View.VISIBLE);
                break;
            default:
                // An unknown style shows preview 0 and leaves the shadows as they were, but
                // mBandStyle still keeps the raw value.
                positon = 0;
                break;
        }

        ivDeviceShow.setImageResource(mScreenShowResource[positon]);
    }

    /**
     * set ble state bar state.
     *
     * @param bleState ble state.
     */
    private void setBleStateBarState(int bleState) {
        bleStateBar.setStateBarState(bleState, getString(R.string.device_dial_chooce));
        // Only state 1002 hides screenCover; every other state shows it over the screen.
        if (bleState == 1002) {
            screenCover.setVisibility(View.GONE);
        } else {
            screenCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置表盘背景
     */
    private void switchDial(byte screenStyle) {
        // Values 1 to 3 from setScreenStyle always pass this check; a negative byte sends nothing
        // and shows no dialog.
        if (screenStyle >= 0) {
            if (BandTypes.isYcXyBand()) {
                BleCommand bleCommand = new BleCommand();
                bleCommand.setCmd(24);
                // Command 24 carries two bytes, the dominant hand from AppSettings and then the
                // dial, each through its Yc converter, and is queued in YcCommandQueue rather than
                // posted.
                bleCommand.setData(new byte[]{YcDominantHandConverter.myDominantHandForYc(AppSettings.getDominantHand()), YcDialConverter.myDialForYc(screenStyle)});
                YcCommandQueue.getInstance().insertCmdQueue(bleCommand);
            } else {
                // Other bands get code 25 with the raw style byte as the only payload byte.
                BleCmdPoster.postBleCmd(new CodePayloadEvent(25, new byte[]{screenStyle}));
            }
            // Shown on both paths; it stays until one of the event handlers calls hideProgress.
            showProgress(getString(R.string.set_device_ui_hint));
        }
    }

    public void showProgress(String msg) {
        DialogUtils.showCrpAlertDialog(this, CrpAlertDialog.PROCESS_TYPE, msg);
    }

    public void hideProgress() {
        DialogUtils.dismissCrpDialog();
    }
}
