/*
 * Listens for broadcasts and, on the boot-completed action, starts an RxJava timer that fires at
 * once and then every five minutes. Each tick only writes a log line; other actions are logged and
 * then ignored.
 */
package com.accenture.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.accenture.common.presentation.util.LogUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "BootCompleteReceiver";
    static {
        LogUtils.setDebug(TAG,true);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d(TAG,"onReceive: action");
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            LogUtils.d(TAG,"onReceive: ACTION_BOOT_COMPLETED");
            Observable.interval(0, 5, TimeUnit.MINUTES)
                    .subscribe(next -> {
                        LogUtils.d(TAG,"onReceive: ");
                    });
        }
    }
}
