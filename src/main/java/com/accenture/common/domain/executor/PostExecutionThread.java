package com.accenture.common.domain.executor;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * MainThread (UI Thread)
 *
 * <p>This interface represents a execution post for the use cases.
 */
public interface PostExecutionThread {
    /**
     * Scheduler on which use case results are delivered to observers.
     */
    Scheduler getScheduler();
}
