/*
 * Sends two signed form POSTs through OkHttpClientInstance: a role report and a partner-account
 * binding. Both start from baseParams, which reads the game, channel and app ids from
 * ChannelManager and the uid from UserInfo. Each then adds its own fields and puts the sign last,
 * over everything added before it. Responses are only logged through LogCallBack, so callers get
 * no result back.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * Reports the game's roles and the partner account bound to the user to the platform.
 */
public final class RoleReporter {
    private static final RoleReporter INSTANCE = new RoleReporter();

    public static RoleReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the short keys of roleInfo (sid, sn, rid, rn, rl) to the names the server expects. A
     * missing key puts null, and post leaves null values out of the form.
     */
    public void reportRole(Activity activity, HashMap<String, Object> roleInfo) {
        HashMap<String, Object> params = baseParams();
        params.put("serverId", roleInfo.get("sid"));
        params.put("serverName", roleInfo.get("sn"));
        params.put("roleId", roleInfo.get("rid"));
        params.put("roleName", roleInfo.get("rn"));
        params.put("roleLevel", roleInfo.get("rl"));
        // The sign must be computed after every other field is in the map; a field put after this
        // line would be sent but not covered by the sign.
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.ROLE_REPORT, params, new LogCallBack("reportRole"));
    }

    /**
     * The partner uid also goes to UserInfo, where the period statistics read it.
     */
    public void bindAccount(Activity activity, String bnuser) {
        // UserInfo is updated before the request is sent, so it holds the new uid even when the
        // binding request fails.
        UserInfo.getInstance().setBnUid(bnuser);
        HashMap<String, Object> params = baseParams();
        params.put("bnuser", bnuser);
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.BIND_ACCOUNT, params, new LogCallBack("bindAccount"));
    }

    /**
     * A fresh map on every call, so the fields and sign of one request never leak into another.
     */
    private static HashMap<String, Object> baseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        return params;
    }

    /**
     * Used for both requests; name only prefixes the log lines, so the two can be told apart in
     * the log.
     */
    private static final class LogCallBack implements OkHttpInterface.CallBack {
        private final String name;

        LogCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String result) {
            BnLog.d(name + " Response : " + result);
        }

        @Override
        public void onFailure(int code, Call call, String msg) {
            BnLog.e(name + " Fail : " + msg);
        }
    }
}
