/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): the background thread that runs download tasks.
 */
package com.amap.api.col.jm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class az {
    private static final az INSTANCE = new az();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static az a() {
        return INSTANCE;
    }

    public void a(z task) {
        executor.execute(task);
    }
}
