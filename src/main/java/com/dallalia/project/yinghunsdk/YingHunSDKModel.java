/*
 * Bridges a script layer to the YH_Platform SDK. Public methods take JSON strings from the caller,
 * turn them into the key/value maps the SDK expects, and post each SDK call onto the main thread
 * through MainThreadHandler. Results come back through the ICallback fields, which map SDK return
 * codes to named events passed to DispatchLuaEvent, mostly with a JSON string payload.
 * InitActivity has to run first, since most SDK calls and the toast helper read the stored
 * _activity. The _initing and _initSucceed flags make TryInitSDK start initialization only when
 * none is pending and none has succeeded, and instance() hands out one shared object.
 */
package com.dallalia.project.yinghunsdk;

import android.app.Activity;
import android.widget.Toast;

import com.dallalia.project.platformsdk.PlatformSdkModel;
import com.dallalia.project.platformsdk.PlatformSdkModel_Default;
import com.dallalia.project.statistics.StatisticsModel;
import com.dallalia.project.util.MainThreadHandler;
import com.dallalia.project.util.PermissionMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class YingHunSDKModel extends PlatformSdkModel_Default {
    /**
     * True from the moment TryInitSDK accepts a request until _initCB reports back, so a second
     * request made in between is refused.
     */
    protected boolean _initing = false;
    /**
     * Set only by _initCB: true after a success code, false after any other code, so a failed init
     * can be retried with TryInitSDK.
     */
    protected boolean _initSucceed = false;
    /**
     * Set by InitActivity and passed to most SDK calls and to show. It stays null until
     * InitActivity runs.
     */
    protected Activity _activity = null;
    /**
     * Raised by RequestRunPermissionsNoCallback and cleared when that request's callback fires,
     * whatever its code, so callers can poll GetIsWaitReqPermFinished.
     */
    protected boolean _isWaitReqPermFinished = false;

    /**
     * Turns the permission request result into an event with an empty payload: code 66 means every
     * permission was granted, and any other code is reported as a failure.
     */
    protected ICallback _reqPermCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject jsonObject) {
            //发送回调
            if (retCode == 66) {
                DispatchLuaEvent("OnRequestPermSucceed", ""); //权限申请成功
                debugLog("权限全部申请成功");
            }
            else {
                DispatchLuaEvent("OnRequestPermFailed", "");  //权限申请失败
                debugLog("权限申请失败");
            }
        }
    };

    /**
     * Clears _initing before branching so that TryInitSDK can be called again after a failure.
     * Code 64 is the only success code; on any other code the SDK's data object goes out as text
     * with OnInitFailed.
     */
    protected ICallback _initCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            _initing = false;
            if (64 == retCode) {
                _initSucceed = true;
                DispatchLuaEvent("OnInitSucceed", ""); //初始化成功
                debugLog("初始化成功");
            } else {
                _initSucceed = false;
                String dataStr = data.toString();
                DispatchLuaEvent("OnInitFailed", dataStr); //初始化失败
                debugLog("初始化失败");
                debugLog(dataStr);
            }
        }
    };

    /**
     * Handles every outcome of the login flow. Codes 0 and 5 both carry "extra" and "sid", wrapped
     * by LoginData2JsonStr, and differ only in the event name. Code 6 sends OnLogoutSucceed with
     * an empty payload, while _logoutCB sends the same event with the SDK data. Any other code is
     * reported as OnLoginFailed.
     */
    protected ICallback _loginCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            if (retCode == 0) {
                String extra = data.optString("extra");
                String sid = data.optString("sid");
                DispatchLuaEvent("OnLoginSucceed", LoginData2JsonStr(extra, sid)); //登录成功
                debugLog("登录成功");
            } else  if (2 == retCode) {
                DispatchLuaEvent("OnLoginCancel", ""); //登录取消
                debugLog("登录取消");
            } else if (5 == retCode) {
                String extra = data.optString("extra");
                String sid = data.optString("sid");
                DispatchLuaEvent("OnSwitchAccount", LoginData2JsonStr(extra, sid)); //切换账号成功
                debugLog("切换账号 登录成功");
            } else if (6 == retCode) {
                DispatchLuaEvent("OnLogoutSucceed", ""); //注销成功
                debugLog("注销账号");
            } else {
                DispatchLuaEvent("OnLoginFailed", data.toString()); //登录失败
                debugLog("登录失败");
            }
        }
    };
    /**
     * Reports the result of HandleLoginRsp. Code 7 is the only success code, and both branches
     * forward the whole data object. The failure log pulls out "msg", which optString turns into
     * an empty string when it is missing.
     */
    protected ICallback _loginRspCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            String dataStr = data.toString();
            if (retCode == 7) {
                DispatchLuaEvent("OnLoginRspSucceed", dataStr); //登录验证数据回传成功
                debugLog("回传 服务器登录验证 的数据 成功");
            } else {
                DispatchLuaEvent("OnLoginRspFailed", dataStr); //登录验证数据回传失败
                debugLog("回传 服务器登录验证 的数据 失败 : " + data.optString("msg"));
            }
        }
    };
    /**
     * Code 21 is the only success code for logoutSdk, and both events carry the SDK data as text.
     */
    protected ICallback _logoutCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            String dataStr = data.toString();
            if (21 == retCode) {
                DispatchLuaEvent("OnLogoutSucceed", dataStr); //注销成功
                debugLog("注销账号 成功");
            } else {
                DispatchLuaEvent("OnLogoutFailed", dataStr); //注销失败
                debugLog("注销账号 失败");
            }
        }
    };

    /**
     * Maps the buy result to four events: 32 succeeded, 34 cancelled, 37 unknown outcome, and any
     * other code failed. Every event carries the full data object, so the script side can read
     * order details in each case.
     */
    protected ICallback _payCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            String dataStr = data.toString();
            if (32 == retCode) {
                DispatchLuaEvent("OnBuySucceed", dataStr); //购买成功
            }
            else if (34 == retCode) {
                DispatchLuaEvent("OnBuyCancel", dataStr);  //购买取消
            }
            else if (37 == retCode) {
                DispatchLuaEvent("OnBuyUnknown", dataStr); //购买结果未知
            }
            else {
                DispatchLuaEvent("OnBuyFailed", dataStr);  //购买失败
            }
        }
    };
    /**
     * Only code 27 dispatches OnExitGame. For any other code nothing is sent, so the script side
     * hears nothing when the exit dialog is dismissed.
     */
    protected ICallback _exitCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            if (27 == retCode) {
                DispatchLuaEvent("OnExitGame", ""); //退出回调
            }
        }
    };
    /**
     * Builds a fixed three-field payload. For example, code 1 with {"msg":"ok","is_real_name":1}
     * gives {"succeed":true,"msg":"ok","isRealName":1}. A missing "is_real_name" becomes 0 through
     * optInt.
     */
    protected ICallback _getUserInfoCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            boolean succeed = retCode == 1;                          //查询是否成功
            String  msg = data.optString("msg");                     //回调信息
            int     isRealName = data.optInt("is_real_name");        //实名认证结果
            JSONObject obj = new JSONObject();
            try {
                obj.put("succeed",      succeed);
                obj.put("msg",          msg);
                obj.put("isRealName",   isRealName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DispatchLuaEvent("OnQueryRealNameResult", obj.toString()); //查询实名结果回调
        }
    };
    /**
     * Two flags are derived from one code, so at most one is true. Code 1 sets rnSucceed, code 2
     * sets rnAlready, and any other code leaves both false, with only msg left to explain.
     */
    protected ICallback _showRealNameCB = new ICallback() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            boolean rnSucceed = retCode == 1;  //表示实名认证已完成
            boolean rnAlready = retCode == 2;  //表示已实名
            String msg = data.optString("msg"); //调用信息
            JSONObject obj = new JSONObject();
            try {
                obj.put("rnSucceed",    rnSucceed);
                obj.put("msg",          msg);
                obj.put("rnAlready",    rnAlready);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DispatchLuaEvent("OnShowRealNameResult", obj.toString()); //调用实名认证回调事件
        }
    };

    /**
     * Adds the SDK's game, channel and app IDs to the login token so the script side receives
     * everything in one object, for example {"extra":..., "sid":..., "gameId":...,
     * "channelId":..., "appId":...}. If a put throws, the fields added so far are still returned.
     */
    String LoginData2JsonStr(String extra, String sid) {
        JSONObject obj = new JSONObject();
        try
        {
            String gameId       = YH_Platform.getInstance().getGameID();
            String channelId    = YH_Platform.getInstance().getChannelID();
            String appId        = YH_Platform.getInstance().getAppID();
            obj.put("extra",    extra);
            obj.put("sid",      sid);
            obj.put("gameId",   gameId);
            obj.put("channelId",channelId);
            obj.put("appId",    appId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Shows a long toast on _activity, so InitActivity must have run before this is called.
     */
    void show(String str) {
        Toast.makeText(_activity, str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void loginSdk() {
        // Like the other wrappers, this posts the SDK call to the main thread and returns at once.
        // The result arrives later through _loginCB.
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().login(_activity, _loginCB);
            }
        });
    }

    @Override
    public boolean showPlatformExitDialog() {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().exit(_activity, _exitCB);
            }
        });
        // Returns true right away, before the exit dialog is even shown. The user's choice is
        // reported only through _exitCB.
        return true;
    }

    public boolean IsInitSucceed() {
        return _initSucceed;
    }
    public boolean IsIniting() {
        return _initing;
    }
    /**
     * Must be called before any posted SDK call runs, because each runnable reads _activity when
     * it executes, not when it was posted.
     */
    public void InitActivity(Activity activity) {
        _activity = activity;
    }

    /**
     * Meant to run on the main thread, usually through TryInitSDK. It sets _initing itself, so a
     * direct call also marks initialization as pending. The version name comes from
     * StatisticsModel, and the screen orientation is fixed to portrait.
     */
    public void InitSDKInMT() {
        _initing =true;
        //sdk初始化
        String versionName = StatisticsModel.instance().getVersionName();
        YH_Platform.getInstance().init(_activity, YH_Platform.PORTRAIT, true, versionName, _initCB);
    }

    /**
     * Returns true only when this call started initialization. _initing is set before posting, so
     * a second call made before the runnable runs sees the flag and returns false instead of
     * queuing a duplicate init.
     */
    public boolean TryInitSDK() {
        boolean ret = false;
        if (!IsIniting() && !IsInitSucceed()) {
            _initing = true;
            ret = true;
            MainThreadHandler.instance().post(new Runnable() {
                @Override
                public void run() {
                    InitSDKInMT();
                }
            });
        }
        return ret;
    }

    /**
     * Passes the caller's JSON string through unchanged to onLoginRsp. The result comes back
     * through _loginRspCB.
     */
    public void HandleLoginRsp(final String jsonData) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().onLoginRsp(jsonData, _loginRspCB);
            }
        });
    }

    /**
     * Unlike the other SDK calls, this one is not posted and runs on the calling thread.
     */
    public boolean IsShowGameSpriteButton() {
        return YH_Platform.getInstance().isShowGameSpiritButton();
    }

    public void ShowGameSprite() {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().showGameSpirit(_activity);
            }
        });
    }

    /**
     * The role JSON is parsed inside the runnable, on the main thread. A string that fails to
     * parse still triggers the upload, but with an empty map.
     */
    public void LogCreateRole(final String jsonStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> info = JsonStr2UserInfo(jsonStr);
                YH_Platform.getInstance().onUploadCreateRole(_activity, info);
            }
        });
    }

    public void LogEnterGame(final String jsonStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> info = JsonStr2UserInfo(jsonStr);
                YH_Platform.getInstance().onLoginRoleInfo(_activity, info);
            }
        });
    }

    /**
     * Takes two separate JSON strings: role fields parsed by JsonStr2UserInfo and item/order
     * fields parsed by JsonStr2OrderInfo.
     */
    public void LogBuyItem(final String userStr, final String orderStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> userInfo = JsonStr2UserInfo(userStr);
                HashMap<String, Object> orderInfo = JsonStr2OrderInfo(orderStr);
                YH_Platform.getInstance().onBuyItem(_activity, userInfo, orderInfo);
            }
        });
    }

    public void LogTaskEvent(final String taskName, final String jsonStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> info = JsonStr2UserInfo(jsonStr);
                YH_Platform.getInstance().onReportTaskEvent(_activity, taskName,info);
            }
        });
    }

    public void LogLevelUp(final String jsonStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> info = JsonStr2UserInfo(jsonStr);
                YH_Platform.getInstance().onUpdateRoleInfo(_activity, info);
            }
        });
    }
    /**
     * Expects a JSON array of permission names and maps each one through PermissionMgr. Names with
     * no mapping are skipped. For example, ["A","B"] where only A maps sends a one-element list.
     * If parsing fails partway through, the entries collected so far are still requested. Always
     * returns true; the outcome arrives through _reqPermCB.
     */
    public boolean RequestRunPermissions(final String jsonStr) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                //解析权限列表
                List<String> permList = new ArrayList<String>();
                try {
                    JSONArray arr = new JSONArray(jsonStr);
                    for (int i = 0; i < arr.length(); ++i) {
                        String name = arr.getString(i);
                        String permValue = PermissionMgr.Instance().GetPermissionEnum(name);
                        if (permValue != null) {
                            permList.add(permValue);
                        }
                        else {
                            debugLog("RequestRunPermissions GetPermissionEnum failed");
                        }
                    }
                } catch (JSONException e) {
                    debugLog("RequestRunPermissions parse json failed");
                    e.printStackTrace();
                }

                //请求权限
                YH_Platform.getInstance().onRequestRunPermission(_activity, permList, _reqPermCB);
            }
        });

        return true;
    }
    /**
     * Asks the SDK for real-name status. The reply reaches the script side as
     * OnQueryRealNameResult through _getUserInfoCB.
     */
    public void QueryRealNameInfo() {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().getUserInfo(_activity, _getUserInfoCB);
            }
        });
    }
    public void ShowVerifyRealName() {

        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().showRealName(_activity, _showRealNameCB);
            }
        });
    }

    /**
     * Converts the script's camelCase order JSON into the SDK's snake_case pay map on the main
     * thread. The purchase outcome arrives through _payCB.
     */
    @Override
    public void pay(final String data) {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = JsonStr2PayParams(data);
                YH_Platform.getInstance().buy(_activity, params, _payCB);
            }
        });
    }

    @Override
    public boolean logoutSdk() {
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().logout(_activity, _logoutCB);
            }
        });
        // Returns true right away; whether the logout succeeded is known only from _logoutCB.
        return true;
    }
    /**
     * Renames script-side keys to the SDK's short keys, for example roleID to rid and serverID to
     * sid. Missing keys become "" or 0 through optString and optInt. The map is filled only after
     * every field is read, so unparsable input returns an empty map rather than a partial one.
     */
    public static HashMap<String, Object> JsonStr2UserInfo(String jsonStr) {
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String  uid         = obj.optString("uid");
            String  roleID      = obj.optString("roleID");
            String  roleName    = obj.optString("roleName");
            int     roleLevel   = obj.optInt("roleLevel");
            int     vipLevel    = obj.optInt("vipLevel");
            int     serverID    = obj.optInt("serverID");
            String  serverName  = obj.optString("serverName");
            int     remainCoin  = obj.optInt("remainCoin");
            String  partyName   = obj.optString("partyName");
            int     roleCTime   = obj.optInt("roleCTime");
            userInfo.put("uid",      uid);
            userInfo.put("rid",      roleID);
            userInfo.put("rn",       roleName);
            userInfo.put("rl",       roleLevel);
            userInfo.put("vl",       vipLevel);
            userInfo.put("sid",      serverID);
            userInfo.put("sn",       serverName);
            userInfo.put("rcoin",    remainCoin);
            userInfo.put("party",    partyName);
            userInfo.put("rctime",   roleCTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
    /**
     * Same pattern as JsonStr2UserInfo for item transactions: fromPay becomes isPay, isBind
     * becomes bind, and missing booleans default to false through optBoolean. Note that the
     * description is stored under the key "idecs".
     */
    public static HashMap<String, Object> JsonStr2OrderInfo(String jsonStr) {
        HashMap<String, Object> orderInfo = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            boolean fromPay     = obj.optBoolean("fromPay");
            boolean isBind      = obj.optBoolean("isBind");
            boolean isGain      = obj.optBoolean("isGain");
            int coin          = obj.optInt("coin");
            int remainCoin    = obj.optInt("remainCoin");
            String actionName   = obj.optString("actionName");
            int itemCount     = obj.optInt("itemCount");
            String itemName     = obj.optString("itemName");
            String itemDesc     = obj.optString("itemDesc");
            orderInfo.put("isPay", fromPay);
            orderInfo.put("bind", isBind);
            orderInfo.put("isGain", isGain);
            orderInfo.put("coin", coin);
            orderInfo.put("rcoin", remainCoin);
            orderInfo.put("aname", actionName);
            orderInfo.put("icount", itemCount);
            orderInfo.put("iname", itemName);
            orderInfo.put("idecs", itemDesc);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderInfo;
    }
    /**
     * Builds the sixteen-entry pay map. Numeric fields such as amount, product_id and rate are
     * read as ints, so a missing or non-numeric value becomes 0. A parse failure returns an empty
     * map, and pay still hands that map to buy.
     */
    public static HashMap<String, Object> JsonStr2PayParams(String jsonStr) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String cp_order_id      = obj.optString("cpOrderID");
            String role_id          = obj.optString("roleID");
            String role_name        = obj.optString("roleName");
            int    role_level       = obj.optInt("roleLevel");
            int    vip_level        = obj.optInt("vipLevel");
            int server_id           = obj.optInt("serverID");
            String server_name      = obj.optString("serverName");
            int amount              = obj.optInt("amount");
            int product_count       = obj.optInt("productCount");
            String product_name     = obj.optString("productName");
            String product_type     = obj.optString("productType");
            int product_id          = obj.optInt("productID");
            String desc             = obj.optString("desc");
            int rate                = obj.optInt("rate");
            String notify_url       = obj.optString("notifyURL");
            String callback_info    = obj.optString("callbackInfo");
            params.put("cp_order_id",   cp_order_id);
            params.put("role_id",       role_id);
            params.put("role_name",     role_name);
            params.put("role_level",    role_level);
            params.put("vip_level",     vip_level);
            params.put("server_id",     server_id);
            params.put("server_name",   server_name);
            params.put("amount",        amount);
            params.put("product_count", product_count);
            params.put("product_name",  product_name);
            params.put("product_type",  product_type);
            params.put("product_id",    product_id);
            params.put("desc",          desc);
            params.put("rate",          rate);
            params.put("notify_url",    notify_url);
            params.put("callback_info", callback_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    /**
     * Parses base-10 text and falls back to defValue on any exception. For example, "1005" gives
     * 1005, while "abc", "" or null each give defValue.
     */
    public static int SafeParseInt(String str, int defValue) {
        int ret = defValue;
        try {
            ret = Integer.parseInt(str, 10);
        }
        catch(Exception e) {
            debugLog(String.format("parse int error, %s", e.getMessage()));
        }
        return ret;
    }

    @Override
    public int getSdkId() {
        //硬编码
        return 7;
    }

    @Override
    public int getPlatformId() {
        // The SDK returns the channel ID as a string, so it is converted here. A channel ID of
        // "1005" yields 1005, and anything unparsable yields 0.
        String id = YH_Platform.getInstance().getChannelID();
        debugLog(String.format("java getChannelID=%s", id));
        return SafeParseInt(id, 0);
    }

    public boolean GetIsWaitReqPermFinished() {
        return _isWaitReqPermFinished;
    }
    /**
     * Fire-and-forget permission request with a null permission list. The flag is raised before
     * posting, so GetIsWaitReqPermFinished reports true immediately, and it drops back to false
     * when the callback fires, whatever its code.
     */
    public void RequestRunPermissionsNoCallback() {
        _isWaitReqPermFinished = true;
        MainThreadHandler.instance().post(new Runnable() {
            @Override
            public void run() {
                YH_Platform.getInstance().onRequestRunPermission(_activity, null, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject jsonObject) {
                        _isWaitReqPermFinished = false;
                    }
                });
            }
        });
    }
    /**
     * Creates the object on the first call and stores it in the inherited _instance field. Later
     * calls return that same object, typed as PlatformSdkModel.
     */
    public static PlatformSdkModel instance() {
        if (null == _instance) {
            _instance = new YingHunSDKModel();
        }
        return _instance;
    }
}
