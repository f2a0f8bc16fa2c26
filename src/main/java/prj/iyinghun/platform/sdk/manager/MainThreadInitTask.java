/*
 * A Runnable that starts the manager's init. It is posted so that init runs on the thread that
 * executes it, normally the main thread.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;

import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Runs the platform init on the main thread, with the orientation SdkInfo holds.
 */
final class MainThreadInitTask implements Runnable {
    private final AppStatusManager manager;
    private final Activity activity;
    private final ICallback callback;

    MainThreadInitTask(AppStatusManager manager, Activity activity, ICallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The orientation is read from SdkInfo when the task runs, not when it is created; debug
        // is always false and extra is always "".
        manager.init(activity, SdkInfo.getInstance().getOrientation(), false, "", callback);
    }
}
