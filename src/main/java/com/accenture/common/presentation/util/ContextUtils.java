/*
 * After four hours without a new Observable subscription, starts the activity for the
 * "com.accenture.main.login" action. startTimer posts a LoginRunnable on a Handler and installs a
 * global RxJava hook that reposts it on each Observable subscription, so ongoing Rx activity keeps
 * pushing the deadline back. The runnable acts only when isTimerEnabled is true and the stored
 * context is still alive.
 */
package com.accenture.common.presentation.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 上下文类
 */
public class ContextUtils {

    private static final String TAG = "ContextUtils";
    /**
     * 4 hours = 14,400,000 ms.
     */
    private static final long TIMEOUT = TimeUnit.HOURS.toMillis(4);

    static {
        LogUtils.setDebug(TAG, true);
    }

    private boolean isTimerEnabled = false;
    /**
     * Weak, so the singleton does not keep a Context alive; it is null until setContext runs, so
     * getContext throws NullPointerException before then.
     */
    private WeakReference<Context> contextWeakReference;

    /**
     * Bound to the Looper of the thread that first calls getInstance, which must have one; the
     * runnables run on that thread.
     */
    private final Handler handler = new Handler();

    public Context getContext() {
        return contextWeakReference.get();
    }

    public void setContext(final Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    public boolean isTimerEnabled() {
        return isTimerEnabled;
    }

    public void setTimerEnabled(final boolean timerEnabled) {
        isTimerEnabled = timerEnabled;
    }

    @SuppressWarnings("all")
    public void startTimer() {

        // Calling startTimer again adds another pending runnable and replaces the earlier RxJava
        // hook.
        handler.postDelayed(new LoginRunnable(), TIMEOUT);

        RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // Clears every pending callback on this handler, not just the last LoginRunnable,
                // before posting a fresh one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new LoginRunnable(), TIMEOUT);
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(Object o) {
                observer.onNext(o);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    public static ContextUtils getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ContextUtils instance = new ContextUtils();
    }

    private class LoginRunnable implements Runnable {

        @Override
        public void run() {

            LogUtils.d(TAG, "LoginRunnable run: ");

            if (isTimerEnabled) {

                if (ContextUtils.this.contextWeakReference != null && ContextUtils.this.contextWeakReference.get() != null) {

                    final Intent intent = new Intent("com.accenture.main.login");
                    // setFlags goes first because it replaces all flags; NEW_TASK allows starting
                    // from a non-Activity context, and CLEAR_TASK drops the task's existing
                    // activities.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextUtils.this.contextWeakReference.get().startActivity(intent);
                }
            } else {
                LogUtils.d(TAG, "run: isTimerEnabled=" + isTimerEnabled);
            }
        }
    }
}
