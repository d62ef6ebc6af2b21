package com.caltenex.band.my.ui.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.caltenex.band.my.R;

/**
 * 验证码倒计时：60 秒内按钮显示剩余秒数且不可点击，结束后恢复为"获取验证码"并可再次点击。
 * <p>
 * The caller disables the view before asking for a code and starts the countdown once the code
 * is sent; cancel stops the ticks and leaves the text to the caller.
 */
public class AuthCodeCountdown extends CountDownTimer {

    private static final long COUNTDOWN_MILLIS = 60 * 1000L;
    private static final long INTERVAL_MILLIS = 1000L;

    private final TextView mTextView;

    public AuthCodeCountdown(TextView textView) {
        super(COUNTDOWN_MILLIS, INTERVAL_MILLIS);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Rounded up, so the first tick shows 60 and the last 1.
        long seconds = (millisUntilFinished + 999) / 1000;
        mTextView.setText(seconds + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mTextView.getContext().getString(R.string.obtain_auth_code));
        mTextView.setClickable(true);
    }
}
