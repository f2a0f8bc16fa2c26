/*
 * Reads BUGLY_APPID from the manifest meta-data and starts crash reporting with it, debug mode
 * off; any failure is only logged.
 */
package com.dallalia.project.crashreport;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts Tencent Bugly crash reporting with the app id of the manifest's BUGLY_APPID meta-data.
 */
public class BuglyUtils {

    public static void Init(Application app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives the text "null"; a missing meta-data bundle throws and is caught
            // below.
            String appId = String.valueOf(info.metaData.get("BUGLY_APPID"));
            CrashReport.initCrashReport(app, appId, false);
        } catch (Throwable e) {
            Log.w("dallalia", "Bugly init failed", e);
        }
    }
}
