/*
 * Status strip that inflates widget_blestate_bar into itself and fades a colored bar with a text
 * hint in or out according to a numeric connection code. setStateBarState picks the hint string
 * first, then calls showStateBar, which fades the bar in yellow, or hideStateBar, which fades it
 * out green and sets it GONE once the fade ends. Both show and hide are public and can be called
 * directly; each acts only when the bar's visibility differs from its goal.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;

public class BleStateBar extends LinearLayout {

    private Context mContext;
    @BindView(R.id.state_bar_root)
    LinearLayout stateBarRoot;
    @BindView(R.id.tv_bar_describe)
    TextView tvBarDescribe;

    public BleStateBar(Context context) {
        this(context, null);
    }

    public BleStateBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so views are inflated and bound exactly once per
     * instance.
     */
    public BleStateBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children; ButterKnife.bind must
        // follow so the annotated fields find their views.
        inflater.inflate(R.layout.widget_blestate_bar, this);
        ButterKnife.bind(this);
    }

    /**
     * 设置状态栏状态
     *
     * @param state 状态
     */
    public void setStateBarState(int state, String deviceName) {
        // Codes 1000, 1001, 1003, 1004 and 1005 set their hint and show the bar, 1002 sets its
        // hint and hides the bar, and any other code changes nothing. The hint is written before
        // the fade starts.
        switch (state) {
            case 1000:
                setStateBarHint(mContext.getString(R.string.bluetooth_unopened));
                showStateBar();
                break;
            case 1001:
                setStateBarHint(mContext.getString(R.string.ble_state_bar_unbound_hint));
                showStateBar();
                break;
            case 1003:
                setStateBarHint(mContext.getString(R.string.ble_state_bar_disconnected_hint));
                showStateBar();
                break;
            case 1002:
                setStateBarHint(mContext.getString(R.string.ble_state_connected));
                hideStateBar();
                break;
            case 1004:
                setStateBarHint(mContext.getString(R.string.ble_state_connecting));
                showStateBar();
                break;
            case 1005:
                setStateBarHint(mContext.getString(R.string.ble_state_synchronizing));
                showStateBar();
                break;
            default:
                break;
        }
    }

    private void setStateBarHint(String hint) {
        // Empty hints are ignored, and the text is only replaced while the description view is
        // visible, so a hidden label keeps its old text.
        if (!TextUtils.isEmpty(hint)) {
            if (tvBarDescribe.getVisibility() == View.VISIBLE) {
                tvBarDescribe.setText(hint);
            }
        }

    }

    public void showStateBar() {
        // A fade-out still running is ended first: its end sets GONE, so the bar shows again.
        stateBarRoot.clearAnimation();
        // Only a bar that is not visible fades in; a bar already showing keeps its text, state and
        // color.
        if (stateBarRoot.getVisibility() != View.VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(600);
            stateBarRoot.startAnimation(fadeIn);
            stateBarRoot.setVisibility(View.VISIBLE);
            stateBarRoot.setBackgroundResource(R.color.yellow);
        }
    }

    public void hideStateBar() {
        if (stateBarRoot.getVisibility() != View.GONE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(600);
            // Visibility turns GONE only in onAnimationEnd, so during the 600 ms fade the bar
            // still counts as visible and shows green.
            stateBarRoot.setBackgroundResource(R.color.green);
            stateBarRoot.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    stateBarRoot.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

}
