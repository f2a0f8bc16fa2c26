/*
 * Looks up a permission by its constant name through reflection on Manifest.permission, using one
 * lazily made instance.
 */
package com.dallalia.project.util;

import android.Manifest;

/**
 * Maps the permission names the game uses ("READ_PHONE_STATE") to Android's permission values.
 */
public class PermissionMgr {
    private static PermissionMgr _instance = null;

    public static synchronized PermissionMgr Instance() {
        if (_instance == null) {
            _instance = new PermissionMgr();
        }
        return _instance;
    }

    /**
     * The android.Manifest.permission constant of that name, null when there is none.
     */
    public String GetPermissionEnum(String name) {
        try {
            // Reads the static field, so "CAMERA" gives "android.permission.CAMERA"; an unknown
            // name, a null name or any reflection error gives null.
            Object value = Manifest.permission.class.getField(name).get(null);
            return value instanceof String ? (String) value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
