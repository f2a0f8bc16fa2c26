/*
 * Delegates to AppStatusManager.showUpdateDialog with the activity given at construction.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.AppStatusManager;

/**
 * The "当前游戏有更新" dialog shown after init; it is AppStatusManager.showUpdateDialog. isForce 1
 * lets the player only update or quit; otherwise confirm or cancel calls back with 0.
 */
public class UpdateDialog {
    private final Activity activity;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty updateMsg shows the built-in text.
     */
    public void show(int isForce, String updateMsg, String updateUrl, ICallback cb) {
        // The argument order differs from show's own: updateUrl comes before isForce, and
        // updateMsg comes after it.
        AppStatusManager.getInstance().showUpdateDialog(activity, updateUrl, isForce, updateMsg, cb);
    }
}
