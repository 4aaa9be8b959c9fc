/*
 * Base presenter driven by an Android lifecycle: once registered as an observer, each lifecycle
 * event calls a hook that subclasses may override. Only destroy does work by default, disposing
 * every subscription gathered through addDisposable.
 */
package com.accenture.common.presentation.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class Presenter implements LifecycleObserver {

    protected LifecycleProvider<Lifecycle.Event> provider;

    /**
     * Final and created once, so after dispose it stays disposed for the rest of this presenter's
     * life.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected Presenter(LifecycleProvider<Lifecycle.Event> provider) {
        this.setProvider(provider);
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void create() {

    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void start() {

    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void resume() {

    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void pause() {

    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void stop() {

    }

    /**
     * A subclass that overrides destroy must call super, or its subscriptions outlive ON_DESTROY.
     */
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void destroy() {

        this.dispose();
    }

    public LifecycleProvider<Lifecycle.Event> getProvider() {
        return this.provider;
    }

    public void setProvider(final LifecycleProvider<Lifecycle.Event> provider) {
        this.provider = provider;
    }

    /**
     * Repeat calls do nothing because of the isDisposed check; anything added afterwards is
     * disposed at once by the container instead of being kept.
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @SuppressWarnings("all")
    public void addDisposable(final Disposable disposable) {
        // A null argument fails here with NullPointerException rather than later inside the
        // container.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }
}
