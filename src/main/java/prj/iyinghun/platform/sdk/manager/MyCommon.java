/*
 * Static helpers used across the SDK. They build the msg JSON results sent to callbacks, show
 * toasts, sign request parameters with the configured key, check must-have permissions from the
 * permission config, and test whether the app is in the foreground.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.SdkInfo;

/**
 * Small helpers shared by the SDK: result messages, toasts, request signing and app state checks.
 */
public final class MyCommon {

    /**
     * Every callback result built here has at least the "msg" key.
     */
    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return json;
    }

    /**
     * The payment result shape that YH_Common.buy reads back: msg, yh_order_id, code and class.
     */
    public static JSONObject jsonData(String msg, String orderId, int code, String errorClass) {
        // Starts from the msg-only object, so the result has four keys.
        JSONObject json = jsonMsg(msg);
        try {
            json.put("yh_order_id", orderId);
            json.put("code", code);
            json.put("class", errorClass);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return json;
    }

    public static void showText(Context context, String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * md5 of the non-null parameters sorted by key as "k1=v1&k2=v2..." followed by the sign key
     * (the YH_SIGN_KEY meta-data). The platform server checks the same rule.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by natural string order, making the text independent of the caller's
        // map order. Example: {b=2, a=1, sign=x, c=null} gives "a=1&b=2" before the key is
        // appended.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            // Null values and any existing "sign" entry are left out, so signing a map that
            // already holds its sign gives the same result.
            if (entry.getValue() == null || "sign".equals(entry.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key is appended directly, without a separator, after the last pair.
        text.append(SdkInfo.getInstance().getSignKey(YH_Application.context));
        return Cryptography.md5(text.toString());
    }

    /**
     * True when every permission listed under "must" in permission_config.json is granted.
     */
    public static boolean hasMustPermission(Activity activity) {
        try {
            // Text that fails to parse, or has no "must" array, leads to true, because nothing is
            // checked.
            JSONArray must = new JSONObject(SdkInfo.getInstance().getPermissionConfig(activity)).optJSONArray("must");
            for (int i = 0; must != null && i < must.length(); i++) {
                // Returns at the first permission not granted.
                if (activity.checkSelfPermission(must.getString(i)) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return true;
    }

    /**
     * Whether this app's process is in the foreground among the running processes.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or a null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Process names are compared with the package name, so only the main process matches;
            // a process named "pkg:remote" does not.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the top task's top activity belongs to this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppOnForeground2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    /**
     * The value of key in a JSON object text, "" when absent or unreadable.
     */
    public static String getJsonDataValue(String json, String key) {
        try {
            // Invalid or null text and a missing key all give "".
            return new JSONObject(json).optString(key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The channel's real-name info of the current user, as a JSON text.
     */
    public static String getRealNameInfo() {
        JSONObject json = new JSONObject();
        try {
            // On any failure the object so far, possibly empty, is still turned into text.
            UserInfo.ChannelRealNameInfo info = UserInfo.getInstance().getChannelRealNameInfo();
            json.put("name", info.getReal_name());
            json.put("idCard", info.getIdCard());
            // The boolean is sent as "1" or "0".
            json.put("isRealName", info.isRealName() ? "1" : "0");
            json.put("age", info.getAge());
            json.put("isAdult", info.getIsAdult());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return json.toString();
    }
}
