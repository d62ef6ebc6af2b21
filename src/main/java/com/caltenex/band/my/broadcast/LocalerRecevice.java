/*
 * Exits the application through CrpApplication and then kills its own process, whatever broadcast
 * arrives; the exit call has to come first because nothing runs after killProcess.
 */
package com.caltenex.band.my.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltenex.band.my.app.CrpApplication;

public class LocalerRecevice extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        CrpApplication.getInstance().exit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
