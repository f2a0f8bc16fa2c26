// Stand-in for the MIIT OAID SDK (1.0.10 / 1.0.13) JLibrary: its native loader is not needed here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /**
     * Does nothing.
     */
    public static void InitEntry(Context context) {
    }
}
