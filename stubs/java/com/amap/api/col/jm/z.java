/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): downloads a bundle and hands it, with its version, to the
 * callback (null when the download fails); a() cancels it.
 */
package com.amap.api.col.jm;

import android.content.Context;

import com.amap.api.maps.AMapCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class z implements Runnable {
    private final AMapCallback<y.a> callback;
    private final String url;
    private final String version;
    private volatile boolean cancelled;

    public z(Context context, AMapCallback<y.a> callback, String url, String version) {
        this.callback = callback;
        this.url = url;
        this.version = version;
    }

    public void a() {
        cancelled = true;
    }

    @Override
    public void run() {
        y.a result = null;
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            result = new y.a();
            result.a = out.toByteArray();
            result.b = version;
        } catch (IOException e) {
            as.a("download failed: " + e);
        }
        if (!cancelled) {
            callback.onCallback(result);
        }
    }
}
