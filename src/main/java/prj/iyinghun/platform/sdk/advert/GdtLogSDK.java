/*
 * Keeps one eagerly made instance behind a private constructor; init and setUid only write a debug
 * line, and setUid includes the uid text.
 */
package prj.iyinghun.platform.sdk.advert;

import android.content.Context;

import prj.iyinghun.platform.sdk.common.BnLog;

/**
 * The GDT (Tencent ads) action log. The ad SDK is not part of this build, so calls are only
 * recorded in the log.
 */
public final class GdtLogSDK {
    private static final GdtLogSDK INSTANCE = new GdtLogSDK();

    public static GdtLogSDK getInstance() {
        return INSTANCE;
    }

    private GdtLogSDK() {
    }

    public void init(Context context) {
        BnLog.d("[GdtLogSDK] init");
    }

    public void setUid(String uid) {
        BnLog.d("[GdtLogSDK] setUid : " + uid);
    }
}
