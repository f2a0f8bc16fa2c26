// Stand-in for the MIIT OAID SDK 1.0.22 MdidSdkHelper: answers at once with ids derived from the
// device (Settings.Secure.ANDROID_ID and the package name) instead of asking a vendor service.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * Calls listener.OnSupport(true, supplier) before returning 0. The ids are name-based UUIDs of
     * "oaid:" + ANDROID_ID, "vaid:" + ANDROID_ID and "aaid:" + package name + ANDROID_ID (a
     * missing ANDROID_ID counts as ""). isLogOn is ignored.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        final String oaid = nameUuid("oaid:" + androidId);
        final String vaid = nameUuid("vaid:" + androidId);
        final String aaid = nameUuid("aaid:" + context.getPackageName() + androidId);
        IdSupplier supplier = new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        };
        if (listener != null) {
            listener.OnSupport(true, supplier);
        }
        // This stub always returns 0 with isSupport true, whereas the OAID SDK can return an error
        // code and report no support on devices it does not cover.
        return 0;
    }

    private static String nameUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
