/*
 * Gates Logcat output under the single tag YINGHUN by a mutable static threshold: a call prints
 * only when its fixed level constant is at least LOG_LEVEL, so a lower threshold prints more. init
 * reads the threshold once from packaged configuration, and the one-argument helpers forward to
 * the tagged versions with an empty tag. catchLog pairs a warning line with an optional stack
 * trace for caught errors.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class BnLog {
    /**
     * With the >= checks, -1 lets every call print, including hideLog and stack traces, while any
     * value above 5 silences everything.
     */
    private static final int LEVEL_ENABLE = -1;
    private static final int LEVEL_CATCH = 1;
    private static final int LEVEL_ERROR = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_DEBUG = 4;
    private static final int LEVEL_INFO = 5;

    //log level
    private static int LOG_LEVEL = LEVEL_ERROR;

    private static final String TAG = "YINGHUN";


    public static void init(Context context){
        try {

            String logLevel = "";
            if (TextUtils.isEmpty(logLevel)) {
                logLevel = ApkInfo.getMetaInfFile(ProxyApplication.context, "bn_channel.txt");
            }
            if (TextUtils.isEmpty(logLevel)) {
                logLevel = ChannelManager.getInstance().getChannelXml(ProxyApplication.context, "BN_LOG_LEVEL");
            }
            // Any failure here, such as a missing value or non-numeric text for parseInt, is
            // swallowed and the current threshold stays in place.
            setLogLevel(Integer.parseInt(logLevel));
        }catch (Throwable e){

        }
    }

    public static void setLogLevel(int level) {
        // Logged before the assignment, so this message is filtered by the previous threshold.
        d("YINGHUN", "setLogLevel : "+level);
        LOG_LEVEL = level;
    }
    public static void i(String message) {
        i("", message);
    }
    public static void d(String message) {
        d("", message);
    }
    public static void w(String message) {
        w("", message);
    }
    public static void e(String message) {
        e("", message);
    }


    public static void i(String tag, String message) {
        // Example: with LOG_LEVEL 4, i (5) and d (4) print while w (3) and e (2) do not; at the
        // default 2 everything prints except hideLog and catch stack traces.
        if (LEVEL_INFO >= LOG_LEVEL) {
            // A non-empty tag becomes a "[tag] " prefix; an empty tag adds nothing, and a null tag
            // is concatenated as the text null.
            Log.i(TAG, (!TextUtils.isEmpty(tag) ? "[" + tag + "] " : tag) + message);
        }
    }
    public static void d(String tag, String message) {
        if (LEVEL_DEBUG >= LOG_LEVEL) {
            Log.d(TAG, (!TextUtils.isEmpty(tag) ? "[" + tag + "] " : tag) + message);
        }
    }
    public static void w(String tag, String message) {
        if (LEVEL_WARNING >= LOG_LEVEL) {
            Log.w(TAG, (!TextUtils.isEmpty(tag) ? "[" + tag + "] " : tag) + message);
        }
    }
    public static void e(String tag, String message) {
        if (LEVEL_ERROR >= LOG_LEVEL) {
            Log.e(TAG, (!TextUtils.isEmpty(tag) ? "[" + tag + "] " : tag) + message);
        }
    }


    public static void hideLog(String message) {
        BnLog.hideLog("", message);
    }
    public static void hideLog(String tag, String message) {
        // Uses the catch level, so it prints only when the threshold is 1 or lower.
        if (LEVEL_CATCH >= LOG_LEVEL) {
            Log.i(TAG, (!TextUtils.isEmpty(tag) ? "[" + tag + "] " : tag) + message);
        }
    }

    public static void catchLog(String message, Throwable error) {
        BnLog.catchLog("",message, error);
    }
    public static void catchLog(Throwable error) {
        BnLog.catchLog("","", error);
    }
    public static void catchLog(String tag, String message, Throwable error) {
        try {
            // The message line is a warning and follows the warning threshold; the stack trace
            // below additionally needs the threshold at 1 or lower.
            if (!TextUtils.isEmpty(message)) {
                BnLog.w(tag, message + ", " + error.getMessage());
            }
            if (LEVEL_CATCH >= LOG_LEVEL) {
                BnLog.w("", Log.getStackTraceString(error));
            }
        }catch (Throwable e) {
        }
    }
}
