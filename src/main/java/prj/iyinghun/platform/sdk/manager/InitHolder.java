/*
 * Stores the arguments of one init call so that later tasks and callbacks can finish it.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The arguments of one init call, for the tasks and callbacks that finish it.
 */
final class InitHolder {
    /**
     * All fields are package-private and mutable.
     */
    Activity activity;
    /**
     * The YH_Common that started the init.
     */
    YH_Common owner;
    boolean debug;
    String extra;
    ICallback callback;

    InitHolder(Activity activity, YH_Common owner, boolean debug, String extra, ICallback callback) {
        this.activity = activity;
        this.owner = owner;
        this.debug = debug;
        this.extra = extra;
        this.callback = callback;
    }
}
