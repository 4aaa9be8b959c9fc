/*
 * Turns clicks on one View into an RxJava stream. Subscribing on the main thread installs a
 * Listener that is both the click listener and the subscriber's Disposable: each click emits the
 * shared CLICK object until it is disposed, and disposing clears the view's click listener. A
 * subscription from any other thread fails at once with an IllegalStateException.
 */
package com.accenture.common.presentation.util;

import android.os.Looper;
import android.view.View;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 把控件的点击变成事件流：订阅时设置 OnClickListener，每次点击发出一个事件，取消订阅时移除监听
 */
final class ViewClickObservableEx extends Observable<Object> {

    private static final Object CLICK = new Object();
    private final View view;

    ViewClickObservableEx(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // onSubscribe must come before onError, as the Observer contract requires.
            observer.onSubscribe(Disposable.empty());
            observer.onError(new IllegalStateException("Expected to be called on the main thread"));
            return;
        }
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        // This replaces any listener already on the view, so a second subscription takes over from
        // the first, and disposing either one clears the listener.
        view.setOnClickListener(listener);
    }

    private static final class Listener extends MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        Listener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                observer.onNext(CLICK);
            }
        }

        @Override
        protected void onDispose() {
            view.setOnClickListener(null);
        }
    }
}
