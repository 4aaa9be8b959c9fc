/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): a disk cache, one file per key in a directory.
 */
package com.amap.api.col.jm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class u {
    private final File dir;

    private u(File dir) {
        this.dir = dir;
    }

    public static u a(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new u(dir);
    }

    private File file(String key) {
        return new File(dir, bv.b(key));
    }

    public byte[] a(String key) {
        File f = file(key);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public String b(String key) {
        byte[] data = a(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void a(String key, String value) {
        a(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void a(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            as.a("cache write failed: " + e);
        }
    }

    /** Empties the cache. */
    public void a() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
