/*
 * Hands every submitted Runnable to one process-wide pool of at most three daemon threads, built
 * once through a holder-class singleton. Tasks beyond three running ones wait in an unbounded FIFO
 * queue.
 */
package com.accenture.common.data.executor;

import com.accenture.common.domain.executor.ThreadExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the use cases' work on a shared pool of background threads.
 */
public class JobExecutor implements ThreadExecutor {

    private static final int POOL_SIZE = 3;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private final ThreadPoolExecutor threadPoolExecutor;

    private JobExecutor() {
        // Core and maximum size are equal and the queue has no bound, so the pool never grows past
        // three threads and surplus tasks queue instead of being rejected for capacity.
        threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new JobThreadFactory());
        // Even core threads end after ten idle seconds, so an idle app keeps no job threads; the
        // next task starts one again.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * The holder class builds the instance on first access; class initialisation makes that
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final JobExecutor instance = new JobExecutor();
    }

    public static JobExecutor getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void execute(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    private static class JobThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "job_" + counter.getAndIncrement());
            // Daemon threads do not keep the JVM alive once only they remain.
            thread.setDaemon(true);
            return thread;
        }
    }
}
