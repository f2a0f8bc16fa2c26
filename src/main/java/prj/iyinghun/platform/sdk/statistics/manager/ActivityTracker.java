/*
 * Singleton whose methods mirror the SDK's lifecycle and reporting hooks (init, attach, login,
 * role, pay, advert, start time, resume). Each method only writes its arguments to the log; it
 * keeps no state and sends nothing.
 */
package prj.iyinghun.platform.sdk.statistics.manager;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.BnLog;

/**
 * The ad-attribution layer. The ad services are not part of this build, so every event is only
 * recorded in the log.
 */
public final class ActivityTracker {
    /**
     * Eagerly created single instance; the private constructor prevents others.
     */
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    private ActivityTracker() {
    }

    public void init(Context context) {
        BnLog.d("[ActivityTracker] init");
    }

    public void attach(Activity activity) {
        BnLog.d("[ActivityTracker] attach : " + activity);
    }

    public void onLoginSuccess(Activity activity) {
        BnLog.d("[ActivityTracker] onLoginSuccess");
    }

    public void reportCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        BnLog.d("[ActivityTracker] reportCreateRole : " + roleInfo);
    }

    public void reportRole(HashMap<String, Object> roleInfo) {
        BnLog.d("[ActivityTracker] reportRole : " + roleInfo);
    }

    public void reportRoleUpdate(Activity activity, HashMap<String, Object> roleInfo) {
        BnLog.d("[ActivityTracker] reportRoleUpdate : " + roleInfo);
    }

    public void reportPay(Activity activity, AdvertEntity advertEntity, HashMap<String, Object> buyParams) {
        // advertEntity and its buy field must be non-null, because their fields are read to build
        // the log line.
        BnLog.d("[ActivityTracker] reportPay : amount = " + advertEntity.buy.amount
                + " , isSuccess = " + advertEntity.buy.isSuccess + " , params = " + buyParams);
    }

    public void reportAdvert(Activity activity, HashMap<String, Object> data) {
        BnLog.d("[ActivityTracker] reportAdvert : " + data);
    }

    public void reportStartTime() {
        BnLog.d("[ActivityTracker] reportStartTime");
    }

    public void onResume(Activity activity) {
        BnLog.d("[ActivityTracker] onResume : " + activity);
    }
}
