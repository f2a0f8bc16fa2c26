/*
 * Gives the app's external files directory, checking the storage state first so that unmounted
 * storage yields null.
 */
package com.dallalia.project.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage paths for the game.
 */
public class PlatformUtils {

    /**
     * The app's files directory on external storage, null when that storage is not mounted.
     */
    public static File GetSDCardFilesDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // null asks for the top files directory, not a typed subfolder.
        return context.getExternalFilesDir(null);
    }
}
