/*
 * Sets the contract that a per-build SDK model fills in: login, logout, exit dialog, pay and two
 * ids. It also gives all of them one way back to Lua: DispatchLuaEvent wraps an event name and its
 * data into JSON and sends it to the Unity object.
 */
package com.dallalia.project.platformsdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What Lua calls on the platform SDK of the build, and how results go back: every event is one
 * UnitySendMessage to the "_PlatformSDK" object.
 */
public abstract class PlatformSdkModel {
    private static final String TAG = "PlatformSdk";
    protected static PlatformSdkModel _instance = null;

    public abstract void loginSdk();

    public abstract boolean logoutSdk();

    public abstract boolean showPlatformExitDialog();

    public abstract void pay(String data);

    public abstract int getSdkId();

    public abstract int getPlatformId();

    /**
     * Sends {"event":event,"data":data} to the game's "_PlatformSDK" object.
     */
    public static void DispatchLuaEvent(String event, String data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", event);
            // data goes in as a string, so a JSON payload arrives escaped inside the outer object,
            // e.g. {"event":"pay","data":"{\"ok\":1}"}.
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when a put failed, with the fields put so far.
        UnityPlayer.UnitySendMessage("_PlatformSDK", "DispatchLuaEvent", obj.toString());
    }

    public static void debugLog(String msg) {
        Log.d(TAG, msg);
    }
}
