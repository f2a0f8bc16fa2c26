/*
 * Reports facts about the running Android system: whether MIUI is present, read through reflection
 * on a system property, and the release name and SDK level straight from Build.VERSION.
 */
package prj.iyinghun.platform.sdk.common;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Facts about the Android system: MIUI or not, release name and SDK level.
 */
public class AndroidOSInfo {

    /**
     * True when the system property ro.miui.ui.version.name is set.
     */
    public static boolean isMIUI() {
        try {
            // android.os.SystemProperties is not in the public SDK, so its static get(String) is
            // looked up by reflection.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String version = (String) get.invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return false;
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
