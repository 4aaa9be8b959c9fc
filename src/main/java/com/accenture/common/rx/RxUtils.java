package com.accenture.common.rx;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Rx helpers shared by the presenters.
 */
public class RxUtils {

    private RxUtils() {
    }

    /**
     * Work on the io scheduler, results on the Android main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn moves the whole upstream to io wherever it appears in the chain. observeOn
        // moves only what follows to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
