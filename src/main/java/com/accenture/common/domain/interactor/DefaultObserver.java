/*
 * A DisposableObserver whose callbacks all do nothing; subclasses override only the ones they
 * need, and errors are ignored unless onError is overridden.
 */
package com.accenture.common.domain.interactor;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class DefaultObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {}

    @Override
    public void onError(Throwable exception) {}

    @Override
    public void onComplete() {}
}
