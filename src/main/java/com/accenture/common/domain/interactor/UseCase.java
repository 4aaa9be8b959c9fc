/*
 * Base for the interactors: a subclass supplies buildUseCaseObservable, and execute subscribes to
 * the result on the thread executor, delivers events on the post-execution scheduler and records
 * the subscription in a composite. dispose cancels every subscription the composite still holds,
 * so callers may run execute any number of times and call dispose once when done.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class UseCase<T, P> {

    private final ThreadExecutor threadExecutor;

    private final PostExecutionThread postExecutionThread;

    /**
     * After dispose, CompositeDisposable disposes anything added to it at once, so calling execute
     * on a disposed use case cancels the new subscription immediately.
     */
    private final CompositeDisposable disposables;

    UseCase(){
        this(JobExecutor.getInstance(), UIThread.getInstance());
    }

    UseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.disposables = new CompositeDisposable();
    }

    abstract Observable<T> buildUseCaseObservable(P p);

    public Disposable execute(DisposableObserver<T> DisposableObserver, P params) {
        Preconditions.checkNotNull(DisposableObserver);
        // buildUseCaseObservable runs on the caller's thread, and only the subscription moves to
        // the executor, so any exception it throws reaches the caller directly.
        final Observable<T> observable = this.buildUseCaseObservable(params)
                .subscribeOn(Schedulers.from(threadExecutor))
                .observeOn(postExecutionThread.getScheduler());
        final DisposableObserver<T> subscription = observable.subscribeWith(DisposableObserver);
        addDisposable(subscription);
        // Returns only this subscription, not the whole composite, so disposing the result
        // cancels this call alone.
        return subscription;
    }

    public void dispose() {
        if (!disposables.isDisposed()) disposables.dispose();
    }

    private void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

}
