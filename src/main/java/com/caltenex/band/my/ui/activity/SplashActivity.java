/*
 * Shows the splash layout for at least about a second, then opens HomeActivity when a user phone
 * number is stored and LoginActivity when not. onStart records the time and sends the route as a
 * delayed message to a static handler that holds the activity weakly. onDestroy drops pending
 * messages, so none fires after the activity is gone.
 */
package com.caltenex.band.my.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.utils.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class SplashActivity extends CrpBaseActivity {

    private static final int RETENTION_TIME = 1000;
    private static final int LOGIN_SUCCESS = 100;
    private static final int LOGIN_FAILURE = 200;

    private final SplashHandler handler = new SplashHandler(this);

    private Long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When relaunched onto a running task the splash just closes; finishing in onCreate makes
        // Android go straight to onDestroy, so onStart's routing never runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            MobclickAgent.enableEncrypt(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(AppSettings.getUserPhoneNumber())) {
            onLoginFailure();
        } else {
            onLoginSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void onLoginSuccess() {
        sendMessage(LOGIN_SUCCESS);
    }

    public void onLoginFailure() {
        sendMessage(LOGIN_FAILURE);
    }

    private void sendMessage(int what) {
        // The delay is what remains of 1000 ms since onStart: 300 ms elapsed gives 700, and 1200
        // ms gives -200, clamped to 0 below.
        int delayed = RETENTION_TIME - (int) (System.currentTimeMillis() - startTime);
        Message message = Message.obtain();
        message.what = what;
        if (delayed < 0) {
            delayed = 0;
        }
        handler.sendMessageDelayed(message, delayed);
    }

    private static class SplashHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        SplashHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The stored token is set on every message, before either route is taken.
            AppSettings.setToken("111111");
            SplashActivity activity = (SplashActivity) activityRef.get();
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    activity.skipActivity(HomeActivity.class);
                    break;

                case LOGIN_FAILURE:
                    activity.skipActivity(LoginActivity.class);
                    break;

                default:
                    break;
            }
        }
    }

    private void skipActivity(Class clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        // finish comes before overridePendingTransition, which then sets the animation for this
        // switch.
        finish();

        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

}
