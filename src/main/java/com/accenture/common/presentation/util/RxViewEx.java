/*
 * Wraps a View in a ViewClickObservableEx returned as an Observable, after Guava's checkNotNull
 * throws NullPointerException for a null view.
 */
package com.accenture.common.presentation.util;

import android.view.View;

import com.google.common.base.Preconditions;

import io.reactivex.rxjava3.core.Observable;

public class RxViewEx {
    public static Observable<Object> clicks(View view) {
        Preconditions.checkNotNull(view, "view == null");
        return new ViewClickObservableEx(view);
    }
    @SuppressWarnings("unused")
	private RxViewEx() {
    }
}
