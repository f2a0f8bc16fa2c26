/*
 * Keeps a static reference to the running Application and initialises BuglyUtils at startup, so
 * other code can fetch the application through GetApplication.
 */
package com.dallalia.project;

import android.app.Application;
import android.util.Log;

import com.dallalia.project.crashreport.BuglyUtils;

public class GameApplicationBase extends Application {
    /**
     * Stays null until onApplicationCreate has run.
     */
    public static Application _app = null;

    public static Application GetApplication() {
        return _app;
    }

    public static void onApplicationCreate(Application app) {
        _app = app;

        Log.w("dallalia", "onApplicationCreate");
        BuglyUtils.Init(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onApplicationCreate(this);
    }

}
