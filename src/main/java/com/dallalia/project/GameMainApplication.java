/*
 * Application entry point that runs the YH_Application parent setup first, then the shared
 * GameApplicationBase setup.
 */
package com.dallalia.project;

import android.content.Context;

import prj.iyinghun.platform.sdk.YH_Application;

/**
 * 游戏入口
 *
 */
public class GameMainApplication extends YH_Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this instance as the static application and initialises BuglyUtils.
        GameApplicationBase.onApplicationCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
