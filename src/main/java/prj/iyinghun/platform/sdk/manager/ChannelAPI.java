/*
 * Base class for a channel, implementing every SDK interface with empty methods so a channel
 * subclass overrides only the calls it supports. Four fields choose which object answers each
 * interface group. They all start as this object, so a subclass can send one group to another
 * ChannelAPI by reassigning a field, and callers reach each group only through the getters.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Base of a channel implementation. Every call does nothing here, so a channel overrides only what
 * it handles. The four fields are the parts YH_Common calls; a wrapper may point them at another
 * channel object.
 */
public abstract class ChannelAPI implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update, IAppStatus.Permission {
    /**
     * Each delegate starts as this object; reassigning one redirects only that group.
     */
    protected ChannelAPI iAppStatus = this;
    protected ChannelAPI iUpdate = this;
    protected ChannelAPI iYH_Update = this;
    protected ChannelAPI iPermission = this;

    /**
     * The getter names differ from the fields: getIAppsUpdate returns iUpdate and
     * getIAppsYH_Update returns iYH_Update.
     */
    public ChannelAPI getIAppStatus() {
        return iAppStatus;
    }

    public ChannelAPI getIAppsUpdate() {
        return iUpdate;
    }

    public ChannelAPI getIAppsYH_Update() {
        return iYH_Update;
    }

    public ChannelAPI getIPermission() {
        return iPermission;
    }

    /**
     * An extra hook outside IAppStatus, with no effect unless overridden.
     */
    public void showSvipWindow(Activity activity) {
    }

    /**
     * Both init overloads are empty, so a channel that overrides neither never invokes the
     * callback and the caller waits indefinitely.
     */
    @Override
    public void init(Activity activity, int orientation, boolean debug, String extra, ICallback callback) {
    }

    @Override
    public void init(Activity activity, InitConfig config, ICallback callback) {
    }

    /**
     * As with init, the callback is only called if a subclass overrides this.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
    }

    /**
     * The two onLoginRsp overloads are independent; overriding one does not route calls of the
     * other.
     */
    @Override
    public void onLoginRsp(String data, ICallback callback) {
    }

    @Override
    public void onLoginRsp(String data, HashMap<String, Object> extra, ICallback callback) {
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
    }

    /**
     * An empty buy reports no payment result at all.
     */
    @Override
    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
    }

    @Override
    public void showGameSpirit(Activity activity) {
    }

    /**
     * An empty exit calls no callback; a channel needing the exit result must override it.
     */
    @Override
    public void exit(Activity activity, ICallback callback) {
    }

    @Override
    public void showRealName(Activity activity, ICallback callback) {
    }

    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
    }

    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> userInfo) {
    }

    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
    }

    /**
     * The lifecycle methods do nothing by default, so channels that need activity events override
     * them individually.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Update group: role and purchase reporting, reached through getIAppsUpdate.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> orderInfo) {
    }

    /**
     * YH_Update group, reached through getIAppsYH_Update.
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> gameInfo) {
    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
    }

    /**
     * Permission group, reached through getIPermission; the empty default neither requests
     * anything nor calls back.
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
