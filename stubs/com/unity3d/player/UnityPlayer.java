// Stand-in for the Unity engine's player class: holds the current activity and records the
// messages the Java side sends to Unity scripts, so a host (a test) can read them back.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> MESSAGES = new ArrayList<String[]>();

    /**
     * Prints one line and keeps the call until the host takes it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Reaches no script, unlike Unity, where this call runs the named method on the named
        // GameObject.
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        synchronized (MESSAGES) {
            MESSAGES.add(new String[] {gameObject, method, message});
        }
    }

    /**
     * Host-only: returns the kept calls as {object, method, message}, oldest first, and clears them.
     */
    public static List<String[]> takeMessages() {
        synchronized (MESSAGES) {
            List<String[]> taken = new ArrayList<String[]>(MESSAGES);
            MESSAGES.clear();
            return taken;
        }
    }
}
