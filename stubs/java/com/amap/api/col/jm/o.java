/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): reads the map's bundled files from the app's assets.
 */
package com.amap.api.col.jm;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class o {
    private final AssetManager assets;

    public o(AssetManager assets) {
        this.assets = assets;
    }

    public b a(String name) {
        return a(null, name, null, null);
    }

    public b a(String url, String path, String mimeType, String encoding) {
        if (path == null) {
            return null;
        }
        try (InputStream in = assets.open(path.startsWith("/") ? path.substring(1) : path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            b file = new b();
            file.d = out.toByteArray();
            file.e = mimeType;
            file.f = encoding;
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** An asset file: its bytes, mime type and encoding. */
    public static class b {
        public byte[] d;
        public String e;
        public String f;
    }
}
