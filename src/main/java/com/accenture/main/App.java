/*
 * Application entry point that sets up process-wide services in onCreate. These are a logging
 * crash handler, a static reference to the app, the shared context holder, push messaging and the
 * base URL for network calls. The URL key is the part of the package version name before the first
 * hyphen. It is stored in shared preferences on first launch, so later launches reuse the stored
 * value rather than reading the package again.
 */
package com.accenture.main;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.net.BaseApi;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;

public class App extends Application {

    private static final String TAG = "App";

    static {
        LogUtils.setDebug(TAG,true);
    }
    private static App app;
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so crashes during the rest of startup are logged; the handler logs and
        // then passes the crash on to the previous default handler.
        setExceptionHandler();

        this.app = this;
        // 初始化上下文
        ContextUtils.getInstance().setContext(this);

        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);

        String versionName = SharedPreferencesUtil.getInstance(this).getSP("sp_version_name");
        if (versionName.isEmpty()) {
            // For example, a version name of uat-1.5.75 splits to uat, which is passed to setUrl
            // and saved.
            versionName = getBuildVersionName().split("-")[0];
            BaseApi.BaseUrl.setUrl(versionName);
            SharedPreferencesUtil.getInstance(this).putSP("sp_version_name", versionName);
        } else {
            BaseApi.BaseUrl.setUrl(versionName);
        }
    }

    public String getBuildVersionName() {
        // Stays empty if the package lookup throws.
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(),0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    private void setExceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            LogUtils.d(TAG,"uncaughtException: e=" + e);
            e.printStackTrace();
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }
    /**
     * Returns null until onCreate has run.
     */
    public static App getApp() {
        return app;
    }
}
