/*
 * Supplies the Android main-thread scheduler as the post-execution thread, through one shared,
 * lazily created instance.
 */
package com.accenture.common.domain;

import com.accenture.common.domain.executor.PostExecutionThread;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

public class UIThread implements PostExecutionThread {

    UIThread(){
    }

    /**
     * The holder class is only loaded on the first getInstance call, so class initialisation
     * builds the instance once, even across threads.
     */
    private static class SingletonHolder{
        private static final UIThread instance=new UIThread();
    }

    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static PostExecutionThread getInstance(){
        return SingletonHolder.instance;
    }
}
