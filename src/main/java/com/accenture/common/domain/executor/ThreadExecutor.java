package com.accenture.common.domain.executor;

import java.util.concurrent.Executor;

/**
 * This interface represents an executor for the use cases.
 */
public interface ThreadExecutor extends Executor{
}
