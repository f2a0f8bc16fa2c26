/*
 * Collects the app's own package facts into a string map for statistics. Every value is stored as
 * text so the map can be sent as it is.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.YH_Application;

/**
 * The app's own facts (package, name, version, target SDK, first install time) for the START
 * statistics.
 */
public class AppInfo {

    /**
     * Keys: package_name, app_name, version_name, version_code, target_sdk, first_install_time
     * (milliseconds since the epoch).
     */
    @SuppressWarnings("deprecation")
    public static HashMap<String, String> getAppInfo() {
        // The map is returned even on failure: keys put before an exception stay, and the rest are
        // simply absent.
        HashMap<String, String> info = new HashMap<>();
        try {
            // Needs YH_Application.context to be set; when it is null the NullPointerException is
            // caught and an empty map comes back.
            Context context = YH_Application.context;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("package_name", context.getPackageName());
            info.put("app_name", ApkInfo.getAppName(context));
            info.put("version_name", packageInfo.versionName == null ? "" : packageInfo.versionName);
            // The int versionCode becomes decimal text, for example 12 gives "12".
            info.put("version_code", String.valueOf(packageInfo.versionCode));
            info.put("target_sdk", String.valueOf(context.getApplicationInfo().targetSdkVersion));
            info.put("first_install_time", String.valueOf(packageInfo.firstInstallTime));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return info;
    }
}
