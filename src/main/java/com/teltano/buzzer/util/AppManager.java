/*
 * Keeps one application-wide AppManager that other screens reach without a Context, and reports
 * the installed app's version name and code.
 */
package com.teltano.buzzer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App-wide facts. GamePlayActivity makes the instance; other screens take it with
 * getAppManager().
 */
public class AppManager {

    /**
     * Null until getAppManager(Context) first runs; each such call replaces it with a new
     * instance.
     */
    private static AppManager appManager;

    private final Context context;

    private AppManager(Context context) {
        // The application context is kept so the static instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static AppManager getAppManager(Context context) {
        appManager = new AppManager(context);
        return appManager;
    }

    public static AppManager getAppManager() {
        return appManager;
    }

    /**
     * For example "1.0 (1)".
     */
    @SuppressWarnings("deprecation")
    public String getVersionNameAndCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty string rather than an exception.
            return "";
        }
    }
}
