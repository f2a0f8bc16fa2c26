/*
 * Requests runtime permissions from an activity and reports the outcome once through the caller's
 * callback. The singleton keeps one pending request: its full permission list and callback. The
 * result handler or onResume settles it, clearing the state before calling back. A new request
 * replaces any pending one, and the earlier callback is then never called.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Requests runtime permissions. The callback gets 66 when all are granted and 67 when any is
 * refused. A request left unanswered is checked again on resume.
 */
public final class PermissionManager {
    /**
     * Results with any other request code are ignored.
     */
    public static final int REQUEST_CODE = 10066;
    private static final PermissionManager INSTANCE = new PermissionManager();
    /**
     * The full requested list, not only the missing part, so later checks cover everything asked
     * for.
     */
    private List<String> pending;
    private ICallback pendingCallback;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null list requests the "permissions" of permission_config.json.
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
        // A config that cannot be read leaves the list empty or partly filled; an empty list
        // reports success at once.
        if (permissions == null) {
            permissions = new ArrayList<>();
            try {
                JSONArray list = new JSONObject(SdkInfo.getInstance().getPermissionConfig(activity)).optJSONArray("permissions");
                for (int i = 0; list != null && i < list.length(); i++) {
                    permissions.add(list.getString(i));
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        // Only permissions not yet granted go to the system dialog.
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
            return;
        }
        pending = permissions;
        pendingCallback = callback;
        // The request is asynchronous; the answer arrives in onRequestPermissionsResult.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Nothing pending means a stray result, which is ignored.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        List<String> refused = new ArrayList<>();
        // Pairs names and results by index, stopping at the shorter array.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // An empty result (an interrupted request) falls back to checking the pending list against
        // the current grants.
        if (permissions.length == 0) {
            refused = missing(activity, pending);
        }
        finish(refused);
    }

    /**
     * A request still pending (for example answered in the system settings) is settled here once
     * all its permissions are granted.
     */
    public void onResume(Activity activity) {
        // Settles only on full success; if anything is still missing, the request stays pending.
        if (pendingCallback != null && missing(activity, pending).isEmpty()) {
            finish(new ArrayList<String>());
        }
    }

    private void finish(List<String> refused) {
        // State is cleared before the callback, so a callback that starts a new request keeps it.
        ICallback callback = pendingCallback;
        pending = null;
        pendingCallback = null;
        if (refused.isEmpty()) {
            callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
        } else {
            callback.onFinished(67, MyCommon.jsonMsg("权限申请失败 : " + refused));
        }
    }

    /**
     * Returns the permissions the activity does not hold, in the given order.
     */
    private static List<String> missing(Activity activity, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
