/*
 * Answers WebView resource requests for map scripts, either from entries given by the reader b or
 * from two stores opened under the cache folder: c for script files and d for script data. On the
 * first lookup that finds a cached version, b() and a() load the reader's version e and the cached
 * version f_2, and ba.a on the two fixes once whether assets or the file store c serve scripts.
 * The four-argument writer and a(String) use the data store d. The update method downloads a
 * bundle only when ba.a rates the given version above both e and f_2. It then clears stores by
 * flag, copies every file into c, and records the new version with its md5 last. The flag k stops
 * downloads and copies, and they then report false.
 */
package com.amap.api.col.jm;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.amap.api.maps.AMapCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class aa {
    private Context j;
    private u c;
    private u d;

    /**
     * When false, a(u, String) returns null and the byte writer returns at once; it starts true
     * and nothing in this class assigns it again.
     */
    private boolean a = true;
    private z i;
    private o b  = null;

    /**
     * e holds the trimmed text of the reader's js-version entry. f_2 holds the version stored in
     * c, or "0.0.0" when its md5 check fails. Both are filled lazily, once each.
     */
    private String e   = null;
    private String f_2 = null;
    /**
     * g is the asset-or-cache choice and h marks it as made. k makes downloads and copies report
     * false.
     */
    private boolean g = false;
    private boolean h = false;
    private boolean k = false;

    /**
     * If u.a throws, c and d stay null. The lookups below then return null, and the byte writer
     * skips.
     */
    public aa(Context context, File cacheDir) {
        this.j = context;
        this.k = false;
        boolean supportsFileCache = true;
        if (supportsFileCache) {
            try {
                this.c = u.a(new File(cacheDir, "jsFileCache"));
                this.d = u.a(new File(cacheDir, "jsDataCache"));
            } catch (Exception ex) {
                Log.i("mapcore", "HTTP response cache installation failed:" + ex);
            }
        }

    }

    // Cache key of a response: url, mime type ("_" when missing) and encoding.
    private static String a(String url, String mimeType, String encoding) {
        if (url == null) {
            return null;
        } else {
            // For example, url "/a.js" with no mime type or encoding gives "/a.js_", while
            // "text/javascript" and "utf-8" give "/a.jstext/javascriptutf-8".
            return url + (mimeType == null ? "_" : mimeType) + (encoding == null ? "" : encoding);
        }
    }

    /**
     * Looks up url in the data store d, the same store the byte writer fills.
     */
    public final WebResourceResponse a(String url) {
        return this.a(this.d, url);
    }

    /**
     * Chooses between the reader and the file store and then serves from that source. While f_2 is
     * still null (no file store), assets are used without setting h, so the choice is tried again
     * on the next call.
     */
    public final WebResourceResponse a(String url, String path, String mimeType, String encoding) {
        boolean useAssets;
        if (!this.h) {
            this.b();
            this.a();
            if (this.f_2 != null) {
                // The choice sticks: g is true when ba.a returns zero or more for e against f_2,
                // and h stops later calls from working it out again.
                int checkflag = ba.a(this.e, this.f_2);
                this.g = checkflag >= 0;
                this.h = true;
                if (f.a) {
                    as.a("version assets " + this.e + " fileCacheVersion " + this.f_2);
                    as.a("isNeedUseAssets checkflag " + checkflag + " isNeedUseAssets " + this.g);
                }
                useAssets = this.g;
            } else {
                useAssets = true;
            }
        } else {
            useAssets = this.g;
        }

        if (useAssets) {
            if (this.b == null) {
                // Returns null when no reader is set or the reader yields no entry; a null
                // mimeType or encoding is taken from the entry.
                return null;
            } else {
                o.b assetFile = this.b.a(url, path, mimeType, encoding);
                if (assetFile == null) {
                    return null;
                } else {
                    String type = mimeType != null ? mimeType : assetFile.e;
                    String charset = encoding != null ? encoding : assetFile.f;
                    return new WebResourceResponse(type, charset, new ByteArrayInputStream(assetFile.d));
                }
            }
        } else {
            // In cache mode, path, not url, is looked up in c.
            return this.a(this.c, path);
        }
    }

    /**
     * Reads js-version and js-version-md5 from c at most once. The version is kept only when bv.b
     * of its text, with newlines removed and trimmed, equals the stored md5; otherwise f_2 becomes
     * "0.0.0".
     */
    private void a() {
        if (this.f_2 == null && this.c != null) {
            String md5 = this.c.b("js-version-md5");
            String version = this.c.b("js-version");
            if (version != null) {
                version = version.replace("\n", "");
                version = version.trim();
            }

            String verMd5 = bv.b(version);
            if (md5 != null && md5.equals(verMd5)) {
                this.f_2 = version;
            } else {
                this.f_2 = "0.0.0";
            }
        }

    }

    /**
     * Runs only while no version is known and a reader is set. Until a(o) is called, e stays null
     * and this is tried again on later calls.
     */
    private void b() {
        if (this.e == null && this.b != null) {
            o.b assetFile = this.b.a("js-version");
            if (assetFile != null && assetFile.d != null) {
                this.e = new String(assetFile.d);
                this.e = this.e.trim();
            }
        }

    }

    /**
     * Two-step lookup. First, url maps to a header that holds the mime type and encoding joined by
     * the separator. Then the key built from url, mime type and encoding maps to the bytes. With
     * no header, the bytes are read under url itself and served with an empty mime type and
     * encoding.
     */
    private WebResourceResponse a(u httpCache, String url) {
        if (!this.a) {
            return null;
        } else if (url == null) {
            return null;
        } else if (httpCache == null) {
            return null;
        } else {
            String header = httpCache.b(url);
            if (header == null) {
                byte[] data = httpCache.a(url);
                if (data != null) {
                    return new WebResourceResponse("", "", new ByteArrayInputStream(data));
                }
            } else {
                String[] parts = header.split("_--_--_--_");
                String mimeType = "";
                String encoding = "";
                if (parts.length == 2) {
                    mimeType = parts[0];
                    encoding = parts[1];
                    if (mimeType.equals("_")) {
                        mimeType = "";
                    }

                    if (encoding.equals("_")) {
                        encoding = "";
                    }
                }
                // The raw parts[0] goes into the key, so a stored "_" rebuilds the writer's key.
                // For example, writing "/a.js" with a null mime type and encoding stores the
                // header "__--_--_--__", which splits into "_" and "_". Both become "", and the
                // key is a("/a.js", "_", "") = "/a.js_", the same key the writer used.
                String key = a(url, parts.length == 2 ? parts[0] : mimeType, encoding);
                byte[] data = httpCache.a(key);
                if (data != null) {
                    return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
                }
            }

            return null;
        }
    }

    /**
     * Writes url's header to d first, then the bytes under the composite key. Nothing is stored
     * when url, data or d is null.
     */
    public final void a(String url, String mimeType, String encoding, byte[] data) {
        if (!this.a) {
            return;
        }
        if (url != null && data != null && this.d != null) {
            String header = (mimeType == null ? "_" : mimeType) + "_--_--_--_" + (encoding != null ? encoding : "_");
            this.d.a(url, header);
            String key = a(url, mimeType, encoding);
            this.d.a(key, data);
        }

    }

    /**
     * The asset-or-cache choice is fixed on the first lookup that finds f_2, so setting the reader
     * after that does not change it.
     */
    public final void a(o reader) {
        this.b = reader;
    }

    /**
     * Reports false at once when k is set, when version is null, or when no update is needed.
     * Otherwise it starts a download and reports the outcome later through callback.
     */
    public final void a(String version, final String jsUrl, final int clearCacheFlag, final AMapCallback<Boolean> callback) {
        boolean needUpdate;
        if (this.k) {
            if (callback != null) {
                callback.onCallback(false);
            }
        } else if (version == null) {
            if (callback != null) {
                callback.onCallback(false);
            }
        } else {
            this.b();
            this.a();
            int checkflag = ba.a(version, this.e);
            int checkflag1 = ba.a(version, this.f_2);
            // An update needs ba.a to be positive against both the reader's version and the cached
            // one.
            if (checkflag > 0 && checkflag1 > 0) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }

            if (f.a) {
                as.a("updateJsVersion  version " + version + " assetsJsVersion " + this.e + " fileCacheVersion " + this.f_2);
                as.a("updateJsVersion needUpdate " + needUpdate);
            }

            if (needUpdate) {
                // a() is called on the previous download before a new one replaces it.
                if (this.i != null) {
                    this.i.a();
                }

                if (f.a) {
                    as.a("start download new js version " + jsUrl);
                    as.a("clean js cache reason " + clearCacheFlag);
                }
                this.i = new z(this.j, new AMapCallback<y.a>() {
                    private void a(boolean result) {
                        if (callback != null) {
                            callback.onCallback(result);
                        }
                    }

                    @Override
                    public final void onCallback(y.a zipFile) {
                        if (f.a) {
                            ba.a("JAVA-JS\u6570\u636e\u4e0b\u8f7d\u5b8c\u6210");
                        }
                        if (aa.this.k) {
                            this.a(false);
                        } else if (zipFile != null && zipFile.a != null) {
                            if (f.a) {
                                as.a("3dmap-lite1.2.0", 111, new Object[]{"start unzip new js file "});
                            }
                            Map fileByteMap = x.a(zipFile.a);
                            // A null or empty map from x.a reports false and leaves the stores
                            // untouched.
                            if (fileByteMap != null && fileByteMap.size() != 0) {
                                // Flag 0 clears c, flag 1 clears c and d, and any other value
                                // clears neither.
                                if (clearCacheFlag == 0 && aa.this.c != null) {
                                    aa.this.c.a();
                                } else if (clearCacheFlag == 1) {
                                    if (aa.this.c != null) {
                                        aa.this.c.a();
                                    }
                                    if (aa.this.d != null) {
                                        aa.this.d.a();
                                    }
                                }
                                if (f.a) {
                                    as.a("clear cache finish!! reason " + clearCacheFlag);
                                }
                                Iterator it = fileByteMap.keySet().iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        if (aa.this.k) {
                                            this.a(false);
                                            return;
                                        }
                                        // The version and its md5 are written only after every
                                        // file has been copied, so a copy stopped by k keeps the
                                        // old version record; a null zipFile.b also leaves the
                                        // record unchanged.
                                        if (zipFile.b != null) {
                                            String v = zipFile.b;
                                            String md5 = bv.b(v);
                                            aa.this.c.a("js-version", v);
                                            aa.this.c.a("js-version-md5", md5);
                                            if (f.a) {
                                                as.a("save new js version " + v + " verMd5 " + md5);
                                            }
                                        }
                                        if (f.a) {
                                            ba.a("JAVA-JS\u6570\u636e\u89e3\u538b\u66f4\u65b0\u5b8c\u6210");
                                        }
                                        this.a(true);
                                        return;
                                    }
                                    String key = (String) it.next();
                                    // k is checked before each entry, so a stop request ends the
                                    // copy between files and reports false.
                                    if (aa.this.k) {
                                        this.a(false);
                                        return;
                                    }

                                    byte[] fileBytes = (byte[]) fileByteMap.get(key);
                                    if (fileBytes != null) {
                                        // Names get a leading slash, so "js/main.js" is stored as
                                        // "/js/main.js".
                                        if (!key.startsWith("/")) {
                                            key = "/" + key;
                                        }
                                        if (f.a) {
                                            as.a("save new js file " + key + " len " + fileBytes.length);
                                        }
                                        aa.this.c.a(key, fileBytes);
                                    }
                                }
                            } else {
                                if (f.a) {
                                    as.a("3dmap-lite1.2.0", 112, new Object[]{"js file is null, when udpate js file!!"});
                                }
                                this.a(false);
                            }
                        } else {
                            this.a(false);
                        }
                    }
                }, jsUrl, version);
                az.a().a(this.i);
            } else if (callback != null) {
                callback.onCallback(false);
            }
        }

    }
}
