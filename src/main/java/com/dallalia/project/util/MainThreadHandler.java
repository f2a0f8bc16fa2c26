/*
 * Keeps one lazily made instance holding a Handler on the main looper; post queues a Runnable
 * there from any thread.
 */
package com.dallalia.project.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the game's SDK calls on the Android main thread.
 */
public class MainThreadHandler {
    private static MainThreadHandler _instance = null;
    /**
     * Bound to the main looper when the single instance is made, whatever thread calls instance()
     * first.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public static synchronized MainThreadHandler instance() {
        if (_instance == null) {
            _instance = new MainThreadHandler();
        }
        return _instance;
    }

    public void post(Runnable runnable) {
        _handler.post(runnable);
    }
}
