/*
 * Sends each log line unchanged as a JavaLog message to the same _PlatformSDK object that receives
 * platform events; one lazily made instance serves all callers.
 */
package com.dallalia.project.unitylog;

import com.unity3d.player.UnityPlayer;

/**
 * Forwards Java log lines to the game's log on the Unity side.
 */
public class UnityLogModel {
    private static UnityLogModel _instance = null;

    public static synchronized UnityLogModel instance() {
        if (_instance == null) {
            _instance = new UnityLogModel();
        }
        return _instance;
    }

    public void log(String msg) {
        UnityPlayer.UnitySendMessage("_PlatformSDK", "JavaLog", msg);
    }
}
