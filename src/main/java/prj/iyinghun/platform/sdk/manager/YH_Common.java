/*
 * Central SDK facade, used as one shared instance, that routes game calls to a channel
 * implementation loaded at runtime. initChannel prepares trackers and ChannelManager, then loads
 * channelAPI by reflection, falling back to a test implementation; it has to run before any method
 * that dereferences channelAPI. Most entry points follow one pattern: check initSuccess, non-null
 * arguments and often a logged-in uid from UserInfo, then forward first to AppStatusManager when
 * isRequestYh holds and then to channelAPI. Static fields carry state between calls: the activity
 * and callback captured by init and login, the init flag, and the progress dialog and buying flag
 * that let only one order request run at a time. Purchases pass through an optional real-name
 * limit, a platform-dependent order route and a wrapping callback that reports each payment
 * result.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.data.UserPrefs;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.realname.VerifNameLimitHelper;
import prj.iyinghun.platform.sdk.statistics.CommonParams;
import prj.iyinghun.platform.sdk.statistics.RoleStatistics;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;
import prj.iyinghun.platform.sdk.statistics.manager.ActivityTracker;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import prj.iyinghun.platform.sdk.ui.ForceMsgDialog;
import prj.iyinghun.platform.sdk.ui.UpdateDialog;
import prj.iyinghun.platform.sdk.ui.fragment.GameProtocolFragment;

/**
 * The lint suppression only silences the warning about the static Activity and ProgressDialog
 * fields below; those references stay held until they are overwritten.
 */
@SuppressLint({"StaticFieldLeak"})
public class YH_Common implements IAppStatus, IAppStatus.Permission, IAppStatus.Update, IAppStatus.YH_Update {
    // Created eagerly when the class loads; getInstance always returns this object, and inner
    // callbacks reach it through YH_Common.this or getInstance.
    private static final YH_Common INSTANCE = new YH_Common();

    // Set by initChannel and replaced by loadBnChannel; forwarding methods call into it directly,
    // so initChannel must have run before them.
    static ChannelAPI channelAPI = null;
    // Activity from the init call that reached AppStatusManager; updateUserInfo, showGameSpirit,
    // showSvipWindow and exit refuse to run while it is null, and the order requests read channel
    // XML values through it.
    private static Activity initActivity = null;
    // Activity of the latest login call, reused by onLoginRsp for its toast and for the isGdtSdk
    // check.
    private static Activity loginActivity = null;
    // The wrapped callback from the latest login, so later code can reach the same uid
    // normalisation and tracking.
    private static ICallback loginCallback = null;
    // Written only by setInitStatus; login, onLoginRsp, startBuy and the report methods fail early
    // while it is false, and init answers 64 at once while it is true.
    private static boolean initSuccess = false;
    // True only after the reflective channel load in initChannel succeeds; initChannel returns it.
    private static boolean channelLoaded = false;
    // Order-request dialog shown by startBuy and closed by dismissProgress.
    private static ProgressDialog progressDialog = null;
    // Set while an order request is running, cleared when the progress dialog is dismissed
    private static boolean buying = false;
    // Orientation handed to the channel init. It defaults to sensor landscape and is replaced by
    // init and setOrientation. The deferred init callbacks read it when they fire, not when init
    // was called.
    int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    // Simple class name, used as the source tag in the error payloads built by jsonData.
    private String className = getClass().getSimpleName();
    // Order parameters of the current purchase; startBuy and getOrderInfo replace it with the
    // caller's map, and the buy wrapper reports it and then resets it to an empty map.
    private HashMap<String, Object> buyParams = new HashMap<>();

    public static YH_Common getInstance() {
        return INSTANCE;
    }

    public static Activity getInitActivity() {
        return initActivity;
    }

    public static Activity getLoginActivity() {
        return loginActivity;
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    public final void setOrientation(int ori) {
        this.orientation = ori;
    }

    // Runs the setup steps in order on the application context: activity tracking, GdtLogSDK when
    // enabled, crash upload, ChannelManager, the WebView directory, and MiitUtils. Only then does
    // it load the channel, so the loaded implementation finds them ready. Returns true only when
    // the real channel class loaded; on false, channelAPI comes from TestInstantializer instead.
    public static boolean initChannel() {
        ProxyApplication proxyApplication = YH_Application.context;
        BnLog.d("[StatisticsManager] applicationInit start");
        ActivityTracker.getInstance().init(proxyApplication);
        // GdtLogSDK is set up only when ChannelManager reports isGdtSdk for this application.
        if (ChannelManager.getInstance().isGdtSdk(proxyApplication)) {
            GdtLogSDK.getInstance().init(proxyApplication);
        }
        UploadCrash.getInstance().init(YH_Application.context);
        ChannelManager.getInstance().init(YH_Application.context);
        // From Android P a WebView data directory may be used by one process only, so each process
        // gets a suffix named after itself; any failure is only logged and setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Application.getProcessName();
                BnLog.d("adapter webview from androidP and process " + processName);
                WebView.setDataDirectorySuffix(processName);
            } catch (Throwable th) {
                BnLog.catchLog(th);
            }
        }
        MiitUtils.getInstance().init(YH_Application.context);
        BnLog.i("开始加载 SDK 配置");
        try {
            // Looks up the channel class by name and calls its static no-argument instantialize
            // method, so the same code runs whether or not that class is packaged.
            channelAPI = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Instantializer").getMethod("instantialize", new Class[0]).invoke(null, new Object[0]);
            channelLoaded = true;
            BnLog.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException e) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage(), e);
        } catch (InvocationTargetException e) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage(), e);
        } catch (Throwable th) {
            BnLog.catchLog("while initing current channel imp, 当前为母包 忽略此错误 . error:" + th.getMessage(), th);
        }
        // Fallback used when no channel class could be loaded.
        if (!channelLoaded) {
            BnLog.i("开始加载 test SDK 配置");
            channelAPI = TestInstantializer.instantialize();
        }
        return channelLoaded;
    }

    // Replaces channelAPI with the implementation from Bn_Instantializer. On any failure it logs
    // and uploads the error and keeps the previous channelAPI, so later calls still go to whatever
    // was loaded before.
    public static void loadBnChannel() {
        BnLog.i("开始加载 冰鸟SDK 配置");
        try {
            channelAPI = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Bn_Instantializer").getMethod("instantialize", new Class[0]).invoke(null, new Object[0]);
            BnLog.i("加载 冰鸟 SDK 配置 成功");
        } catch (Throwable th) {
            BnLog.catchLog("加载 冰鸟 SDK 配置 失败 , 切换渠道失败", th);
            UploadCrash.getInstance().uploadErrInfo("切冰鸟-加载冰鸟SDK配置失败", th);
        }
    }

    // The only writer of initSuccess, which every gated method below checks.
    public void setInitStatus(boolean success) {
        initSuccess = success;
    }

    // Resolves the config before the real init. A null callback returns silently, and a null
    // activity reports 65. A null config is replaced by one built from sensor landscape alone. The
    // extra passed on is always an empty string.
    @Override
    public void init(Activity activity, InitConfig config, final ICallback callback) {
        BnLog.d("permission init start");
        if (callback == null) {
            BnLog.d("init callback is null");
            return;
        }
        if (activity == null) {
            callback.onFinished(65, MyCommon.jsonMsg("Activity对象为空"));
            return;
        }
        if (config == null) {
            BnLog.d("initConfig is null");
            config = new InitConfig(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // When the config asks for permissions, init continues only after PermissionManager
        // reports 66; any other result stops here and the caller's callback is never called.
        if (config.isPermission()) {
            BnLog.d("permission start by init");
            // A final copy is needed because config is reassigned above, so the anonymous callback
            // cannot capture it directly.
            final InitConfig configCopy = config;
            PermissionManager.getInstance().onRequestRunPermission(activity, config.getPermissions(), new ICallback() {
                @Override
                public final void onFinished(int code, JSONObject message) {
                    if (code == 66) {
                        BnLog.d("permission success, start init");
                        init(activity, configCopy.getOrientation(), configCopy.isDebug(), "", callback);
                    }
                }
            });
            return;
        }
        init(activity, config.getOrientation(), config.isDebug(), "", callback);
    }

    // The checks run in this order: the forced-permission check, then the initSuccess shortcut
    // with 64, then the null checks. Otherwise it stores the activity and orientation and asks
    // AppStatusManager for the init config, and the returned code picks the next step.
    @Override
    public void init(final Activity activity, int ori, boolean debug, final String extra, final ICallback callback) {
        // The permission requirement is off only when YH_FORCE_PERMISSION is exactly "false"; any
        // other value, or none, keeps it, and init fails with 65 when a required permission is
        // missing.
        if (!"false".equals(ChannelManager.getInstance().getChannelXml(activity, "YH_FORCE_PERMISSION")) && !MyCommon.hasMustPermission(activity)) {
            BnLog.d("init Fail, no permission granted");
            callback.onFinished(65, MyCommon.jsonMsg("应用存在必须使用的权限未被申请"));
        } else if (initSuccess) {
            callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
        } else {
            if (activity == null || callback == null) {
                BnLog.e("init Fail : Parameter Can Not Be Empty");
                if (callback != null) {
                    callback.onFinished(65, MyCommon.jsonMsg("参数不能为null"));
                }
            } else {
                BnLog.i("init Start");
                initActivity = activity;
                this.orientation = ori;
                // Codes from AppStatusManager are handled as logged: 0 enter game, 1 service not
                // open, 2 update, 3 switch channel, 65 init failure; any other code only reaches
                // the steps after the chain.
                AppStatusManager.getInstance().init(activity, ori, debug, extra, new ICallback() {
                    @Override
                    public final void onFinished(int code, JSONObject message) {
                        // Orientation is read from the field at this moment, so a setOrientation
                        // call made while the request was pending takes effect.
                        if (code == 0) {
                            BnLog.i("init Config ENTER_GAME");
                            YH_Common.channelAPI.getIAppStatus().init(activity, YH_Common.this.orientation, debug, extra, callback);
                        } else if (code == 1) {
                            BnLog.i("init Config NO_OPEN_SERVICE");
                            int forceMsg = message.optJSONObject("content").optInt("forceMsg", 1);
                            ForceMsgDialog forceMsgDialog = new ForceMsgDialog(activity, forceMsg);
                            forceMsgDialog.setBoardMsg(message.optJSONObject("content").optString("boardMsg"));
                            forceMsgDialog.bindCallback(this, message);
                            forceMsgDialog.show();
                        } else if (code == 2) {
                            BnLog.i("init Config UPDATE_GAME");
                            String updateUrl = message.optJSONObject("content").optString("updateUrl");
                            String updateMsg = message.optJSONObject("content").optString("updateMsg");
                            int isForce = message.optJSONObject("content").optInt("isForce");
                            UpdateDialog updateDialog = new UpdateDialog(activity);
                            updateDialog.show(isForce, updateMsg, updateUrl, new ICallback() {
                                @Override
                                public final void onFinished(int updateCode, JSONObject updateMessage) {
                                    if (updateCode == 0) {
                                        YH_Common.channelAPI.getIAppStatus().init(activity, YH_Common.this.orientation, debug, extra, callback);
                                    }
                                }
                            });
                        } else if (code == 3) {
                            BnLog.i("init Config SWITCH_CHANNELS");
                            YH_Common.loadBnChannel();
                            YH_Common.channelAPI.getIAppStatus().init(activity, YH_Common.this.orientation, debug, extra, callback);
                        } else if (code == 65) {
                            BnLog.i("init Config INIT_FAIL, " + message.optString("msg"));
                            callback.onFinished(65, message);
                        }
                        // Runs for every code, including failures. Game start is posted to the
                        // main looper, so it runs after this callback returns and any exception
                        // there is only logged. Online time is restored right away.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    YH_Common.this.onUploadGameStart(activity, null);
                                } catch (Throwable th) {
                                    BnLog.catchLog(th);
                                }
                            }
                        });
                        StatisticsUploader.getInstance().restoreOnlineTime(activity);
                    }
                });
            }
        }
    }

    // Fails with code 1 before initSuccess is set. Otherwise it wraps the callback, so every login
    // result passes through uid normalisation and login-success tracking before it reaches the
    // caller.
    @Override
    public void login(Activity activity, final ICallback callback) {
        if (!initSuccess) {
            BnLog.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(1, MyCommon.jsonMsg("未初始化"));
            return;
        }
        final ICallback wrappedCallback = new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject message) {
                try {
                    // Only when uid is present: an empty uid becomes "bn" for both uid and extra,
                    // otherwise extra copies uid. For example, {uid:"123"} becomes {uid:"123",
                    // extra:"123"}. A null message throws here, is only logged, and is still
                    // passed on.
                    if (message.has("uid")) {
                        if (TextUtils.isEmpty(message.optString("uid"))) {
                            message.put("uid", "bn");
                            message.put("extra", "bn");
                        } else {
                            message.put("extra", message.optString("uid"));
                        }
                    }
                } catch (Throwable th) {
                    BnLog.catchLog(th);
                }
                // Only code 0 counts as a successful login for ActivityTracker.
                if (code == 0) {
                    ActivityTracker.getInstance().onLoginSuccess(activity);
                }
                if (callback != null) {
                    callback.onFinished(code, message);
                }
            }
        };
        // This failure goes through the wrapper, which skips the caller when the callback is null.
        if (activity == null || callback == null) {
            BnLog.e("Login Fail : Parameter Can Not Be Empty");
            wrappedCallback.onFinished(1, MyCommon.jsonMsg("参数不能为null"));
            return;
        }
        BnLog.i("login Start");
        loginActivity = activity;
        loginCallback = wrappedCallback;
        // The platform login runs in addition to the channel login below, and both receive the
        // same wrapper.
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().login(activity, wrappedCallback);
        }
        try {
            // Until the IS_SHOW preference is true, the game protocol fragment may come first.
            // When it shows, the channel login waits for the fragment's callback, whatever code it
            // gives, and this method returns. If it does not show, or anything throws, login goes
            // straight to the channel.
            if (!UserPrefs.getBoolean(GameProtocolFragment.IS_SHOW)) {
                GameProtocolFragment gameProtocolFragment = new GameProtocolFragment();
                gameProtocolFragment.setViewType("game_protocol");
                gameProtocolFragment.setCallBack(new ICallback() {
                    @Override
                    public final void onFinished(int code, JSONObject message) {
                        YH_Common.channelAPI.getIAppStatus().login(activity, wrappedCallback);
                    }
                });
                if (gameProtocolFragment.isShow(activity)) {
                    gameProtocolFragment.show(activity.getFragmentManager(), "game_protocol");
                    return;
                }
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        channelAPI.getIAppStatus().login(activity, wrappedCallback);
    }

    @Override
    public void onLoginRsp(String data, ICallback callback) {
        onLoginRsp(data, null, callback);
    }

    // Validates the game's login response and stores userId, channel uid and token in UserInfo,
    // reporting 7 on success and 8 on failure. Empty data or a null callback gets only a toast on
    // loginActivity and nothing is forwarded.
    @Override
    public void onLoginRsp(String data, HashMap<String, Object> extra, ICallback callback) {
        if (!initSuccess) {
            BnLog.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(8, MyCommon.jsonMsg("未初始化"));
        } else if (TextUtils.isEmpty(data) || callback == null) {
            BnLog.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            MyCommon.showText(loginActivity, "参数不能为null");
        } else {
            // The extra map, possibly null, is stored in ChannelManager before parsing, so it is
            // kept even when parsing fails.
            ChannelManager.getInstance().setLoginRspExtra(extra);
            try {
                JSONObject json = new JSONObject(data);
                BnLog.i("onLoginRsp Start");
                // Accepted shapes are {"ret":0,"content":{"data":{...}}}, {"data":{...}}, or a
                // flat object with userId. For example, {"ret":1} fails with 8 at once, and an
                // object without ret, data or userId fails too.
                if (json.has("ret")) {
                    if (json.optInt("ret", 1) == 0) {
                        json = json.optJSONObject("content").optJSONObject("data");
                    } else {
                        BnLog.e("onLoginRsp Fail : The Server Returns ret != 0");
                        callback.onFinished(8, MyCommon.jsonMsg("服务器返回状态码错误"));
                        return;
                    }
                } else if (json.has("data")) {
                    json = json.optJSONObject("data");
                } else if (!json.has("userId")) {
                    BnLog.e("onLoginRsp Fail : Parameter is Empty");
                    callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                    return;
                }
                String userId = json.optString("userId", "");
                String accessToken = json.optString("accessToken", "");
                // sdkData.channelUid is required along with userId and accessToken; a missing
                // sdkData or content object throws and ends in the catch with code 8 and an
                // uploaded error.
                String channelUid = json.optJSONObject("sdkData").optString("channelUid", "");
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(channelUid)) {
                    BnLog.e("onLoginRsp Fail : Parameter is Empty");
                    callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                } else {
                    UserInfo.getInstance().setUid(userId);
                    UserInfo.getInstance().setcUid(channelUid);
                    UserInfo.getInstance().setToken(accessToken);
                    // The uid goes to GdtLogSDK only when isGdtSdk holds for loginActivity.
                    AdvertEntity advertEntity = new AdvertEntity();
                    advertEntity.login.uid = userId;
                    BnLog.d("[StatisticsManager] setUid start");
                    if (ChannelManager.getInstance().isGdtSdk(loginActivity)) {
                        GdtLogSDK.getInstance().setUid(advertEntity.login.uid);
                    }
                    callback.onFinished(7, MyCommon.jsonMsg("回传数据成功"));
                }
            } catch (Throwable th) {
                BnLog.catchLog("onLoginRsp Fail : Data Exception", th);
                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                UploadCrash.getInstance().uploadErrInfo("二次验证-研发回传二次验证数据异常", th);
            }
            // Runs after success or failure: whenever UserInfo holds any uid, including one from
            // an earlier login, advert reporting and both forwarding routes get the original data
            // string.
            if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                ActivityTracker.getInstance().reportAdvert(initActivity, null);
                if (ChannelManager.getInstance().isRequestYh()) {
                    AppStatusManager.getInstance().onLoginRsp(data, callback);
                }
                channelAPI.getIAppStatus().onLoginRsp(data, callback);
            }
        }
    }

    // Every failure here reports code 0. A logged-in uid is required. The platform side is skipped
    // when IS_SHOW_FX_REAL_NAME is exactly "false", while the channel side always runs.
    @Override
    public void showRealName(Activity activity, ICallback callback) {
        if (!initSuccess) {
            BnLog.e("showRealName Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
        } else if (activity == null || callback == null) {
            BnLog.e("showRealName Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
        } else {
            BnLog.i("showRealName Start");
            if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                BnLog.i("showRealName Fial, uid is null");
                MyCommon.showText(activity, "账号未登录, 不能使用实名认证功能");
                callback.onFinished(0, MyCommon.jsonMsg("账号未登录, 不能使用实名认证功能"));
                return;
            }
            if (ChannelManager.getInstance().isRequestYh() && !"false".equals(ChannelManager.getInstance().getChannelXml(activity, "IS_SHOW_FX_REAL_NAME"))) {
                AppStatusManager.getInstance().showRealName(activity, callback);
            }
            channelAPI.getIAppStatus().showRealName(activity, callback);
        }
    }

    // Same gates as showRealName, all reporting 0. Without a uid it answers "not logged in" and
    // neither route is asked.
    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
        if (!initSuccess) {
            BnLog.e("getUserState Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
        } else if (activity == null || callback == null) {
            BnLog.e("getUserState Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
        } else {
            BnLog.i("getUserState Start");
            if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                BnLog.i("getUserState Fial, uid is null");
                callback.onFinished(0, MyCommon.jsonMsg("账号未登录"));
                return;
            }
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().getUserInfo(activity, callback);
            }
            channelAPI.getIAppStatus().getUserInfo(activity, callback);
        }
    }

    // Has no initSuccess gate; it only needs initActivity, so init has to have been called, and
    // roleData is passed on even when null.
    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> roleData) {
        if (activity == null || initActivity == null) {
            BnLog.e("updateUserInfo Fail : Parameter Can Not Be Empty");
            return;
        }
        BnLog.i("updateUserInfo Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().updateUserInfo(activity, roleData);
        }
        channelAPI.getIAppStatus().updateUserInfo(activity, roleData);
    }

    // Only the activity is checked; a null callback is passed on to both routes unchanged.
    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
        if (activity == null) {
            BnLog.e("setOnRnListener Fail : Parameter Can Not Be Empty");
            return;
        }
        BnLog.i("setOnRnListener Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().setOnRnListener(activity, callback);
        }
        channelAPI.getIAppStatus().setOnRnListener(activity, callback);
    }

    // Failures report 22; the role statistics are reset before either route runs, so the reset
    // happens even if a route throws.
    @Override
    public void logout(Activity activity, ICallback callback) {
        if (!initSuccess) {
            BnLog.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(22, MyCommon.jsonMsg("未初始化"));
        } else if (activity == null || callback == null) {
            BnLog.e("Logout Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(22, MyCommon.jsonMsg("参数不能为 null"));
            }
        } else {
            BnLog.i("Logout Start");
            RoleStatistics.getInstance().reset();
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().logout(activity, callback);
            }
            channelAPI.getIAppStatus().logout(activity, callback);
        }
    }

    // Returns the live map, not a copy; changes by the caller show up in the next pay report.
    public final HashMap<String, Object> getBuyParams() {
        return this.buyParams;
    }

    private void setBuyParams(HashMap<String, Object> buyParams) {
        this.buyParams = buyParams;
    }

    // Wraps the callback so each payment result goes to the caller first, then to ActivityTracker,
    // and, on the platform route, codes 34, 33 and 37 also go to onPayFail. The uid check and the
    // optional real-name pay limit run before startBuy.
    @Override
    public void buy(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        final YH_Common outer = this;
        ICallback iCallback = new ICallback() {
            @Override
            public final void onFinished(int anInt, JSONObject message) {
                if (callback != null) {
                    callback.onFinished(anInt, message);
                }
                try {
                    AdvertEntity advertEntity = new AdvertEntity();
                    // The amount is parsed as a double and cut to an int, so "6.99" reports 6; a
                    // missing amount throws and is only logged and uploaded, and the caller has
                    // already been told. Only code 32 marks the report as a success.
                    advertEntity.buy.amount = Double.valueOf(orderInfo.get("amount").toString()).intValue();
                    if (anInt == 32) {
                        advertEntity.buy.isSuccess = true;
                    }
                    ActivityTracker.getInstance().reportPay(activity, advertEntity, outer.buyParams);
                    // Reset after each report, so a later report does not reuse this order's
                    // parameters.
                    outer.buyParams = new HashMap<>();
                } catch (Throwable th) {
                    BnLog.catchLog(th);
                    UploadCrash.getInstance().uploadErrInfo("支付-进行第三方统计SDK支付上报数据异常", th, true);
                }
                // The failure report below is sent only on the platform route.
                if (!ChannelManager.getInstance().isRequestYh()) {
                    return;
                }
                String msg = "支付失败";
                String orderId = "";
                String code = "";
                String errorClass = "";
                // Fields are copied only when their keys are present; absent ones keep the
                // defaults set above, so an empty message still yields a report with empty order
                // id, code and class.
                if (anInt == 34) {
                    if (message != null) {
                        if (message.has("msg")) {
                            msg = message.optString("msg", "支付取消");
                        }
                        if (message.has("yh_order_id")) {
                            orderId = message.optString("yh_order_id", "");
                        }
                        if (message.has("code")) {
                            code = message.optString("code", "");
                        }
                        if (message.has("class")) {
                            errorClass = message.optString("class", "");
                        }
                    }
                    YH_Common instance = YH_Common.getInstance();
                    AppStatusManager.getInstance();
                    instance.onPayFail(activity, AppStatusManager.buildOrderError(msg, orderId, code, errorClass));
                } else if (anInt == 33 || anInt == 37) {
                    if (message != null) {
                        if (message.has("msg")) {
                            msg = message.optString("msg", "支付失败");
                        }
                        if (message.has("yh_order_id")) {
                            orderId = message.optString("yh_order_id", "");
                        }
                        if (message.has("code")) {
                            code = message.optString("code", "");
                        }
                        if (message.has("class")) {
                            errorClass = message.optString("class", "");
                        }
                    }
                    YH_Common instance2 = YH_Common.getInstance();
                    AppStatusManager.getInstance();
                    instance2.onPayFail(activity, AppStatusManager.buildOrderError(msg, orderId, code, errorClass));
                }
            }
        };
        // Checked before the wrapper is used, so this failure reaches the caller directly with 33
        // and produces no tracking report.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, this.className + ",buy()"));
            return;
        }
        // The limit check runs only when both the "open" and "fork_limit_pay" values are "1". Flag
        // 1 from the helper continues to startBuy; any other flag shows its message and reports 33
        // through the wrapper.
        String initVerify_v3 = ChannelManager.getInstance().getInitVerify_v3("open");
        String initVerify_v32 = ChannelManager.getInstance().getInitVerify_v3("fork_limit_pay");
        if (initVerify_v3.equals("1") && initVerify_v32.equals("1")) {
            BnLog.d("realName fork_limit_pay Pay Start");
            VerifNameLimitHelper verifNameLimitHelper = new VerifNameLimitHelper(activity, orderInfo);
            verifNameLimitHelper.setOnVerifNameHelperListener(new VerifNameLimitHelper.OnVerifNameHelperListener() {
                @Override
                public final void onLimitResultListener(int flag, String msg) {
                    if (flag == 1) {
                        outer.startBuy(activity, orderInfo, iCallback);
                        return;
                    }
                    MyCommon.showText(activity, msg);
                    iCallback.onFinished(33, MyCommon.jsonData(msg, "", 33, "YH_Common,buy(),verifNameLimitHelper()"));
                }
            });
            verifNameLimitHelper.getLimitResult(3);
            return;
        }
        startBuy(activity, orderInfo, iCallback);
    }

    // Guards init, required arguments and a single active order, then picks one of four order
    // routes. The progress dialog opened here is closed by dismissProgress on every route, either
    // at once or when the order request finishes.
    public final void startBuy(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        if (!initSuccess) {
            BnLog.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(33, MyCommon.jsonData("未初始化", "", 33, this.className + ",buy()"));
        } else if (activity == null || orderInfo == null || callback == null) {
            BnLog.e("Buy Fail : Parameter Can Not Be Empty");
            callback.onFinished(33, MyCommon.jsonData("参数不能为 null", "", 33, this.className + ",buy()"));
        } else {
            // A second call while an order is in flight is dropped without calling the callback.
            if (buying) {
                return;
            }
            // The dialog is indeterminate and cannot be cancelled, so it stays until
            // dismissProgress runs; buyParams takes the caller's map here.
            progressDialog = ProgressDialog.show(activity, null, "请求订单中，请稍候……", true, false);
            buying = true;
            this.buyParams = orderInfo;
            BnLog.i("Buy Start");
            if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                BnLog.e("Buy Fail : 用户 UID 为 null");
                MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
                callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, this.className + ",buy()"));
                // Closing the dialog here also clears buying, so a retry is accepted.
                dismissProgress();
                return;
            }
            // For channel ID "17" the order is also uploaded to StatisticsUploader; amount,
            // role_id, server_id and cp_order_id must be present, as toString is called on each.
            if (ChannelManager.getInstance().getChannelID().equals("17")) {
                String amount = orderInfo.get("amount").toString();
                String roleId = orderInfo.get("role_id").toString();
                String serverId = orderInfo.get("server_id").toString();
                String cpOrderId = orderInfo.get("cp_order_id").toString();
                StatisticsUploader.getInstance().uploadXiaoDan(roleId, serverId, amount, cpOrderId);
            }
            // Without the platform the channel handles the order alone, so the dialog closes right
            // after the hand-off.
            if (!ChannelManager.getInstance().isRequestYh()) {
                BnLog.i("Current Platform : PurePlatform");
                channelAPI.getIAppStatus().buy(activity, orderInfo, callback);
                dismissProgress();
            } else if (ChannelManager.getInstance().getPlatform().equals("bingniao") || ChannelManager.getInstance().isChannelB()) {
                BnLog.i("Current Platform : bingniao or PureChannelB ");
                getOrderInfo(activity, orderInfo, callback);
            } else if (ChannelManager.getInstance().getPlatform().equals("yinghun")) {
                BnLog.i("Current Platform : yinghun");
                AppStatusManager.getInstance().buy(activity, orderInfo, callback);
                dismissProgress();
            } else {
                // For any other platform the server decides the route: code 48 hands the order to
                // AppStatusManager, anything else creates it through getOrderInfo. role_level and
                // vip_level must be present here.
                String amount = orderInfo.get("amount").toString();
                String roleLevel = orderInfo.get("role_level").toString();
                String vipLevel = orderInfo.get("vip_level").toString();
                final ICallback routeCallback = new ICallback() {
                    @Override
                    public final void onFinished(int code, JSONObject message) {
                        if (code == 48) {
                            AppStatusManager.getInstance().buy(activity, orderInfo, callback);
                            YH_Common.dismissProgress();
                            return;
                        }
                        getOrderInfo(activity, orderInfo, callback);
                    }
                };
                HashMap<String, Object> params = new HashMap<>();
                params.put("gameId", ChannelManager.getInstance().getGameID());
                params.put("channelId", ChannelManager.getInstance().getChannelID());
                params.put("appId", ChannelManager.getInstance().getAppID());
                params.put("userId", UserInfo.getInstance().getUid());
                params.put("amount", amount);
                params.put("roleLevel", roleLevel);
                params.put("vipLevel", vipLevel);
                params.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
                params.put("gameVersion", ChannelManager.getInstance().getChannelXml(initActivity, "YH_VERSION"));
                OkHttpClientInstance.getInstance().post(COMMON_URL.URL.IS_OPEN_URL, params, new IsOpenCallback(AppStatusManager.getInstance(), routeCallback));
            }
        }
    }

    // Builds a signed order request and waits for it. Code 38 with order data writes yh_order_id,
    // sign, yh_notify_url and rate into the caller's map and hands it to the channel buy. Any
    // other code shows the server message and reports 33. The dialog is closed on both paths.
    public final void getOrderInfo(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {
        BnLog.i("GetOrderInfo Start");
        final ICallback orderCallback = new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject message) {
                if (code == 38) {
                    String orderId = message.optString("orderId", "");
                    String sign = message.optString("sign", "");
                    String notifyUrl = message.optString("notifyUrl", "");
                    String exchangeRate = message.optString("exchangeRate", "");
                    // Fails only when all three are empty; an order id with an empty sign still
                    // goes on to the channel.
                    if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(sign) && TextUtils.isEmpty(notifyUrl)) {
                        MyCommon.showText(activity, "订单数据异常");
                        JSONObject errorData = MyCommon.jsonData("订单数据异常", "", 33, className + ",getOrderInfo()");
                        callback.onFinished(33, errorData);
                    } else {
                        orderInfo.put("yh_order_id", orderId);
                        orderInfo.put("sign", sign);
                        orderInfo.put("yh_notify_url", notifyUrl);
                        orderInfo.put("rate", exchangeRate);
                        buyParams = orderInfo;
                        YH_Common.channelAPI.getIAppStatus().buy(activity, orderInfo, callback);
                    }
                } else {
                    MyCommon.showText(activity, message.optString("msg"));
                    JSONObject errorData = MyCommon.jsonData(message.optString("msg"), "", 33, className + ",getOrderInfo()");
                    callback.onFinished(33, errorData);
                }
                YH_Common.dismissProgress();
            }
        };
        // Common device and app info, plus the channel SDK version when set, is encoded into the
        // info field.
        HashMap<String, Object> baseParams = CommonParams.getInfoParams();
        String channelXml = ChannelManager.getInstance().getChannelXml(initActivity, "YH_CHANNEL_SDK_VERSION");
        if (!TextUtils.isEmpty(channelXml)) {
            baseParams.put("csdkv", channelXml);
        }
        String info = HttpParam.map2JsonURLEncodeString(baseParams);
        HashMap params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("roleUid", orderInfo.get("role_id"));
        params.put("roleName", orderInfo.get("role_name"));
        params.put("serverId", orderInfo.get("server_id"));
        params.put("productId", orderInfo.get("product_id"));
        params.put("productName", orderInfo.get("product_name"));
        params.put("productCount", orderInfo.get("product_count"));
        params.put("amount", orderInfo.get("amount"));
        params.put("notifyUrl", orderInfo.get("notify_url"));
        params.put("cpOrderId", orderInfo.get("cp_order_id"));
        params.put("userId", UserInfo.getInstance().getUid());
        // Channel params also carry the JH channel, and vc_id "1" whenever platform data is set.
        HashMap<String, Object> extraParams = CommonParams.getChannelParams();
        extraParams.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
        if (!TextUtils.isEmpty(ChannelManager.getInstance().getPlatformData())) {
            extraParams.put("vc_id", "1");
        }
        JSONObject channelInfo = ChannelManager.getInstance().getChannelInfo();
        if (channelInfo != null && channelInfo.has("channel_version")) {
            params.put("cv", channelInfo.optString("channel_version"));
        }
        params.put("channel", HttpParam.map2JsonURLEncodeString(extraParams));
        params.put("info", info);
        // The sign is computed before sandbox is added, so sandbox is not part of the signed
        // fields.
        params.put("sign", MyCommon.getSign(params));
        String sandbox = ChannelManager.getInstance().getChannelXml(initActivity, "YH_IS_SANDBOX");
        // The sandbox flag comes from YH_IS_SANDBOX, or is the integer 2 when that value is empty.
        if (!TextUtils.isEmpty(sandbox)) {
            params.put("sandbox", sandbox);
        } else {
            params.put("sandbox", 2);
        }
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_URL, params, new OrderCallback(AppStatusManager.getInstance(), orderCallback));
    }

    // buying is cleared only in this branch, so it resets only when the dialog still exists and is
    // showing; errors while dismissing are only logged.
    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                buying = false;
                progressDialog.dismiss();
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    // Needs a game spirit URL from ChannelManager and a prior init; each failure is only logged.
    @Override
    public void showGameSpirit(Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getGameSpiritUrl())) {
            BnLog.e("ShowGameSpirit Fail : URL IS NULL");
        } else if (activity == null || initActivity == null) {
            BnLog.e("ShowGameSpirit Fail : Parameter Can Not Be Empty");
        } else {
            BnLog.i("ShowGameSpirit Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().showGameSpirit(activity);
            }
            channelAPI.getIAppStatus().showGameSpirit(activity);
        }
    }

    // Same gates as showGameSpirit, using the SVIP URL instead.
    public void showSvipWindow(Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getSvipUrl())) {
            BnLog.e("showVipWindow Fail : URL IS NULL");
        } else if (activity == null || initActivity == null) {
            BnLog.e("showVipWindow Fail : Parameter Can Not Be Empty");
        } else {
            BnLog.i("showVipWindow Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().showSvipWindow(activity);
            }
            channelAPI.getIAppStatus().showSvipWindow(activity);
        }
    }

    // The caller only ever hears code 27: directly, or after code 28 makes the exit dialog post on
    // the main looper and it reports 27. Other codes are ignored. Online time is uploaded before
    // each 27 when the platform route is on.
    @Override
    public void exit(final Activity activity, final ICallback callback) {
        final ICallback exitCallback = new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject message) {
                if (code == 27) {
                    if (ChannelManager.getInstance().isRequestYh()) {
                        StatisticsUploader.getInstance().uploadOnlineTime();
                    }
                    callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
                } else if (code == 28) {
                    ICallback dialogCallback = new ICallback() {
                        @Override
                        public final void onFinished(int dialogCode, JSONObject dialogMessage) {
                            if (dialogCode == 27) {
                                if (ChannelManager.getInstance().isRequestYh()) {
                                    StatisticsUploader.getInstance().uploadOnlineTime();
                                }
                                callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
                            }
                        }
                    };
                    try {
                        new Handler(Looper.getMainLooper()).post(new ExitDialogTask(AppStatusManager.getInstance(), activity, dialogCallback));
                    } catch (Throwable th) {
                        BnLog.catchLog(th);
                    }
                }
            }
        };
        // Checked after the wrapper is built; on failure nothing is forwarded and the caller's
        // callback is not called.
        if (activity == null || callback == null || initActivity == null) {
            BnLog.e("ExitGame Fail : Parameter Can Not Be Empty");
            return;
        }
        BnLog.i("Exit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().exit(activity, exitCallback);
        }
        channelAPI.getIAppStatus().exit(activity, exitCallback);
    }

    // The lifecycle hooks below share one shape: a null activity is only logged, otherwise the
    // platform side runs first when isRequestYh holds, and then the channel. None of them check
    // initSuccess.
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            BnLog.e("onCreate Activity Null");
            return;
        }
        BnLog.i("onCreate Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onCreate(activity);
        }
        channelAPI.getIAppStatus().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            BnLog.e("onStart Activity Null");
            return;
        }
        BnLog.i("onStart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onStart(activity);
        }
        channelAPI.getIAppStatus().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (activity == null) {
            BnLog.e("onRestart Activity Null");
            return;
        }
        BnLog.i("onRestart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onRestart(activity);
        }
        channelAPI.getIAppStatus().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            BnLog.e("onPause Activity Null");
            return;
        }
        BnLog.i("onPause Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onPause(activity);
        }
        channelAPI.getIAppStatus().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (activity == null) {
            BnLog.e("onResume Activity Null");
            return;
        }
        BnLog.i("onResume Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onResume(activity);
        }
        channelAPI.getIAppStatus().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            BnLog.e("onStop Activity Null");
            return;
        }
        BnLog.i("onStop Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onStop(activity);
        }
        channelAPI.getIAppStatus().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            BnLog.e("onDestroy Activity Null");
            return;
        }
        BnLog.i("onDestroy Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onDestroy(activity);
        }
        channelAPI.getIAppStatus().onDestroy(activity);
    }

    // The intent is passed on as given, including null.
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            BnLog.e("onNewIntent Activity Null");
            return;
        }
        BnLog.i("onNewIntent Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onNewIntent(activity, intent);
        }
        channelAPI.getIAppStatus().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity == null) {
            BnLog.e("onWindowFocusChanged Activity Null");
            return;
        }
        BnLog.i("onWindowFocusChanged Start , hasFocus : " + hasFocus);
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onWindowFocusChanged(activity, hasFocus);
        }
        channelAPI.getIAppStatus().onWindowFocusChanged(activity, hasFocus);
    }

    // The whole result, including the data intent, is written to the log before forwarding.
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            BnLog.e("onActivityResult Activity Null");
            return;
        }
        BnLog.i("onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
        channelAPI.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
    }

    // Has no initSuccess gate, so the post from init and the permission callback run it even when
    // init failed. The channel side goes through getIAppsYH_Update.
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> gameInfo) {
        if (activity == null) {
            BnLog.e("onUploadGameStart Parameter is empty , info = " + gameInfo);
            return;
        }
        BnLog.i("onUploadGameStart Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            AppStatusManager.getInstance().onUploadGameStart(activity, gameInfo);
        }
        channelAPI.getIAppsYH_Update().onUploadGameStart(activity, gameInfo);
    }

    // Needs init and a uid, and each failure is only logged; info may be null and is passed on
    // unchanged.
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        if (!initSuccess) {
            BnLog.e("onUploadLoginRsp Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onUploadLoginRsp Fail : UsetID 为 null ");
        } else if (activity == null) {
            BnLog.e("onUploadLoginRsp Parameter is empty , info = ");
        } else {
            BnLog.i("onUploadLoginRsp Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUploadLoginRsp(activity, info);
            }
            channelAPI.getIAppsYH_Update().onUploadLoginRsp(activity, info);
        }
    }

    // Role creation is reported to ActivityTracker before either route; the channel side goes
    // through getIAppsUpdate.
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> info) {
        if (!initSuccess) {
            BnLog.e("onUploadCreateRole Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onUploadCreateRole Fail : UsetID 为 null ");
        } else if (activity == null || info == null) {
            BnLog.e("onUploadCreateRole Parameter is empty , userInfo = " + info);
        } else {
            BnLog.i("onUploadCreateRole Start");
            ActivityTracker.getInstance().reportCreateRole(activity, info);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUploadCreateRole(activity, info);
            }
            channelAPI.getIAppsUpdate().onUploadCreateRole(activity, info);
        }
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initSuccess) {
            BnLog.e("onLoginRoleInfo Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onLoginRoleInfo Fail : UsetID 为 null ");
        } else if (activity == null || userInfo == null) {
            BnLog.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
        } else {
            BnLog.i("onLoginRoleInfo Start");
            ActivityTracker.getInstance().reportRole(userInfo);
            // Channel ID "17" also records a role login in RoleStatistics.
            if (ChannelManager.getInstance().getChannelID().equals("17")) {
                RoleStatistics.getInstance().reportLogin();
            }
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onLoginRoleInfo(activity, userInfo);
            }
            channelAPI.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
        }
    }

    // Same gates as onLoginRoleInfo, with a role-update report to ActivityTracker before
    // forwarding.
    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initSuccess) {
            BnLog.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onUpdateRoleInfo Fail : UsetID 为 null ");
        } else if (activity == null || userInfo == null) {
            BnLog.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
        } else {
            BnLog.i("onUpdateRoleInfo Start");
            ActivityTracker.getInstance().reportRoleUpdate(activity, userInfo);
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onUpdateRoleInfo(activity, userInfo);
            }
            channelAPI.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
        }
    }

    @Override
    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> userInfo) {
        if (!initSuccess) {
            BnLog.e("onReportTaskEvent Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onReportTaskEvent Fail : UsetID 为 null ");
        } else {
            // An empty task name becomes "unknown", so the emptiness test below cannot fail
            // because of it; only a null activity or userInfo stops the report.
            if (TextUtils.isEmpty(taskName)) {
                BnLog.d("onReportTaskEvent , taskName is Null");
                taskName = "unknown";
            }
            if (activity == null || userInfo == null || TextUtils.isEmpty(taskName)) {
                BnLog.e("onReportTaskEvent Parameter is empty , userInfo = " + userInfo);
                return;
            }
            BnLog.i("onReportTaskEvent Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onReportTaskEvent(activity, taskName, userInfo);
            }
            channelAPI.getIAppsUpdate().onReportTaskEvent(activity, taskName, userInfo);
        }
    }

    // Forwards an item purchase only when init, a uid and all three arguments are present;
    // failures are only logged.
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> paramsInfo) {
        if (!initSuccess) {
            BnLog.e("onBuyItem Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onBuyItem Fail : UsetID 为 null ");
        } else if (activity == null || roleInfo == null || paramsInfo == null) {
            BnLog.e("onBuyItem Parameter is empty , userInfo = " + roleInfo + ", orderInfo = " + paramsInfo);
        } else {
            BnLog.i("onBuyItem Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onBuyItem(activity, roleInfo, paramsInfo);
            }
            channelAPI.getIAppsUpdate().onBuyItem(activity, roleInfo, paramsInfo);
        }
    }

    // Reached from the buy wrapper; with no uid or no init, the failure report is only logged and
    // dropped.
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> info) {
        if (!initSuccess) {
            BnLog.e("onPayFail Fail : The Game is Not Initialized");
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            BnLog.e("onPayFail Fail : UsetID 为 null ");
        } else if (activity == null || info == null) {
            BnLog.e("onPayFail Parameter is empty , orderInfo = " + info);
        } else {
            BnLog.i("onPayFail Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                AppStatusManager.getInstance().onPayFail(activity, info);
            }
            channelAPI.getIAppsYH_Update().onPayFail(activity, info);
        }
    }

    // On 66 it reports game start, then gives the same permissions and the caller's callback to
    // the channel's permission handler if one exists, then reports 66 to the caller. Any other
    // code goes straight to the caller.
    @Override
    public void onRequestRunPermission(final Activity activity, final List<String> permissions, final ICallback callback) {
        BnLog.d("onRequestRunPermission Start");
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject message) {
                if (code == 66) {
                    onUploadGameStart(activity, null);
                    try {
                        if (YH_Common.channelAPI == null || YH_Common.channelAPI.getIPermission() == null) {
                            BnLog.d("onRequestPermissionsResult Fail , getIPermission is null");
                        } else {
                            YH_Common.channelAPI.getIPermission().onRequestRunPermission(activity, permissions, callback);
                        }
                    } catch (Throwable th) {
                        BnLog.catchLog(th);
                    }
                    callback.onFinished(code, message);
                } else {
                    callback.onFinished(code, message);
                }
            }
        });
    }

    // PermissionManager sees the result first; the channel handler runs only when channelAPI and
    // its permission handler exist, and any exception is only logged.
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnLog.d("onRequestPermissionsResult Start");
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        try {
            if (channelAPI == null || channelAPI.getIPermission() == null) {
                BnLog.d("onRequestPermissionsResult Fail , getIPermission is null");
            } else {
                channelAPI.getIPermission().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }
}
