/*
 * Turns the band's music-control actions into system media key presses. getInstance returns one
 * shared controller and stores the AudioManager of the given context, so it must be called before
 * reviseMusicStatus. reviseMusicStatus maps toggleAction, previousAction and nextAction to a key
 * code; toggle chooses pause while music is active and play otherwise. sendMediaKey then
 * dispatches through AudioManager on KitKat and later, or through Instrumentation on older
 * releases.
 */
package com.caltenex.band.my.ble.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.RomChecker;

/**
 * music key controller
 */

public class MusicKeyController {
    private static final String commandExtra = "command";

    private static final String musicServiceAction = "com.android.music.musicservicecommand";
    private static final String mediaToggleCommand = "togglepause";
    private static final String mediaStopCommand = "stop";
    private static final String mediaPauseCommand = "pause";
    private static final String mediaPreviousCommand = "previous";
    private static final String mediaNextCommand = "next";

    /**
     * Action codes accepted by reviseMusicStatus; any other value is silently ignored.
     */
    public static final int toggleAction = 0x00;
    public static final int previousAction = 0x01;
    public static final int nextAction = 0x02;

    /**
     * Replaced on every getInstance call, so the AudioManager of the most recent caller's context
     * is the one used.
     */
    private static AudioManager audioManager;
    private static MusicKeyController instance;

    private MusicKeyController() {
    }

    public static MusicKeyController getInstance(Context context) {
        if (instance == null) {
            instance = new MusicKeyController();
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return instance;
    }

    public void reviseMusicStatus(int action) {
        switch (action) {
            case toggleAction:
                sendToggleKey();
                break;
            case previousAction:
                sendPreviousKey();
                break;
            case nextAction:
                sendNextKey();
                break;
            default:
                break;
        }
    }

    private boolean isMusicPlaying() {
        if (audioManager.isMusicActive()) {
            return true;
        } else {
            return false;
        }
    }

    private void sendNextKey() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    private void sendPreviousKey() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private void sendToggleKey() {
        int keyValue = KeyEvent.KEYCODE_MEDIA_PLAY;
        if (isMusicPlaying()) {
            keyValue = KeyEvent.KEYCODE_MEDIA_PAUSE;
        }
        sendMediaKey(keyValue);
    }

    private void sendMediaKey(int keyValue) {
        LogUtils.d("keyValue: " + keyValue);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            dispatchMediaKeyEvents(keyValue);
        } else {
            sendKeyViaInstrumentation(keyValue);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void dispatchMediaKeyEvents(int keyValue) {
        // A press needs a down event followed by an up event; starting one millisecond back and
        // then incrementing gives the up event a later timestamp than the down event.
        long eventTime = SystemClock.uptimeMillis() - 1;
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyValue, 0);
        audioManager.dispatchMediaKeyEvent(downEvent);
        eventTime++;
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_UP, keyValue, 0);
        audioManager.dispatchMediaKeyEvent(upEvent);

        // When RomChecker.isEMUI() is true, next and previous are also broadcast as commands to
        // the music service action, while play and pause rely on the key events alone.
        if (RomChecker.isEMUI()) {
            String command = null;
            if (keyValue == KeyEvent.KEYCODE_MEDIA_NEXT) {
                command = mediaNextCommand;
            } else if (keyValue == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                command = mediaPreviousCommand;
            }

            if (!TextUtils.isEmpty(command)) {
                Intent musicServiceIntent = new Intent(musicServiceAction);
                musicServiceIntent.putExtra(commandExtra, command);
                CrpApplication.getInstance().sendBroadcast(musicServiceIntent);
            }
        }

    }

    /**
     * sendKeyDownUpSync blocks until the key is handled and cannot be called from the main thread,
     * so each press runs on a new thread; any failure is only logged.
     */
    private void sendKeyViaInstrumentation(final int keyValue) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyValue);
                } catch (Exception e) {
                    LogUtils.e("Instrumentation error: " + e.toString());
                }
            }
        }.start();
    }
}
