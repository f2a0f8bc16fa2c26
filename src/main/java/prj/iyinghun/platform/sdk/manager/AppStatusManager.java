/*
 * Acts as the single SDK entry object, implementing the IAppStatus interfaces and routing game
 * calls to server requests, statistics and dialogs. Init checks the channel configuration and,
 * after a short main-thread delay, posts a signed init request whose reply is handled by
 * InitCallback. A login reply triggers a real-name info fetch; that fetch fills UserInfo and
 * ChannelManager, binds the account and starts the real-name verification flow. onStop and
 * onResume share the static inBackground flag to pause and resume timers once per background trip.
 * Each server call builds a parameter map, adds a sign and reports back through ICallback with
 * numeric result codes.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyHandler;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.SdCardData;
import prj.iyinghun.platform.sdk.data.UserPrefs;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;
import prj.iyinghun.platform.sdk.realname.VerifyNameHelper;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;
import prj.iyinghun.platform.sdk.realname.VerifyNameNewHelper;
import prj.iyinghun.platform.sdk.statistics.CommonParams;
import prj.iyinghun.platform.sdk.statistics.RoleStatistics;
import prj.iyinghun.platform.sdk.statistics.StatisticsTimer;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.statistics.UploadCrash;
import prj.iyinghun.platform.sdk.statistics.manager.ActivityTracker;
import prj.iyinghun.platform.sdk.ui.PopupHelper;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;

public final class AppStatusManager implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {
    /**
     * Set only by onStop when the app has left the foreground, and read and cleared by onResume.
     * Because of this, the resume work runs once per trip to the background rather than on every
     * activity resume.
     */
    private static boolean inBackground;
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static final AppStatusManager INSTANCE = new AppStatusManager();

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * When isRequestYh is false, the callback gets 0 at once and no server call is made. Otherwise
     * game, channel and app IDs and the pay sign must all be non-empty, or the callback gets 65.
     * This is the same code InitCallback uses for init failures.
     */
    @Override
    public final void init(final Activity activity, int orientation, boolean debug, String extra, ICallback callback) {
        BnLog.i("YingHun init Start");
        SdkInfo.getInstance().setOrientation(orientation);
        // ChannelManager.init must run before the getters below so that they read the loaded
        // channel configuration.
        ChannelManager.getInstance().init(activity);
        // Keeps the channel ID as it stands at init, before the init reply can change channel
        // settings.
        ChannelManager.getInstance().setOldChannelID(ChannelManager.getInstance().getChannelID());
        // UserPrefs and the activity tracker are set up before any request, because later steps
        // such as requestInit read the tracker.
        ActivityTracker.getInstance().attach(activity);
        UserPrefs.init(activity);
        BnLog.i("FxGame : " + ChannelManager.getInstance().isFxGame());
        BnLog.i("PurePlatform : "+ ChannelManager.getInstance().isPurePlatform());
        if (!ChannelManager.getInstance().isRequestYh()) {
            callback.onFinished(0, null);
        } else {
            String gameID = ChannelManager.getInstance().getGameID();
            String channelID = ChannelManager.getInstance().getChannelID();
            String appID = ChannelManager.getInstance().getAppID();
            String paySign = ChannelManager.getInstance().getPaySign();
            if (TextUtils.isEmpty(gameID) || TextUtils.isEmpty(channelID) || TextUtils.isEmpty(appID) || TextUtils.isEmpty(paySign)) {
                callback.onFinished(65, MyCommon.jsonMsg("SDK参数缺失"));
            } else {
                // Request the init config from the server after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // A Throwable from building or posting the request is logged here and does
                        // not escape into the main looper. The online start time is recorded only
                        // after the request is posted.
                        try {
                            requestInit(callback);
                            StatisticsUploader.getInstance().recordStartTime();
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                    }
                }, 500L);
            }
        }
    }

    @Override
    public final void init(Activity activity, InitConfig initConfig, ICallback callback) {
    }

    @Override
    public final void login(Activity activity, ICallback callback) {
        BnLog.i("YingHun Login Start");
    }

    /**
     * Does its work only when YH_Common holds a login activity. The real-name fetch runs with
     * isShowRealName false, which is the login path that binds the account and starts
     * verification. The popup and heartbeat timer are then set up on the main thread.
     */
    @Override
    public final void onLoginRsp(String data, ICallback callback) {
        BnLog.i("YingHun onLoginRsp Start : " + data);
        if (YH_Common.getInstance().getLoginActivity() != null) {
            BnLog.i("YingHun getRealNameInfo Start");
            requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), false, null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Shows a popup built from the bundled yhsdk/config/gvn_config.json.
                        // onLoginRoleInfo later dismisses it.
                        PopupHelper.show(YH_Common.getInstance().getLoginActivity(), SdkInfo.getInstance().getAccessConfig(YH_Common.getInstance().getLoginActivity(), "yhsdk/config/gvn_config.json"));
                        if (!COMMON_URL.URL.KICK_URL.startsWith("http://")
                                && !COMMON_URL.URL.KICK_URL.startsWith("https://")) {
                            BnLog.d("[HeartBeatKick] no init, url is null");
                            return;
                        }
                        // The timer is initialised with the init activity, not the login activity
                        // used above.
                        StatisticsTimer.getInstance().init(YH_Common.getInstance().getInitActivity());
                        StatisticsTimer.getInstance().start();
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            });
        } else {
            BnLog.i("getRealNameInfo Activity Null");
        }
    }

    /**
     * An account counts as verified if the SDK name and ID card are both non-empty, or the channel
     * name and ID card are both non-empty, or the channel isRealName flag is true. The dialog
     * opens only when none of these holds; otherwise the callback gets 2.
     */
    @Override
    public final void showRealName(Activity activity, ICallback callback) {
        BnLog.i("YingHun showRealName Start");
        String real_name = UserInfo.getInstance().getReal_name();
        String idCard = UserInfo.getInstance().getIdCard();
        String channelRealName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String channelIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        // Example: real_name "A", idCard "" and channel isRealName true gives a true first group
        // but a false second group. The dialog is skipped and code 2 is returned.
        if ((TextUtils.isEmpty(real_name) || TextUtils.isEmpty(idCard)) && ((TextUtils.isEmpty(channelRealName) || TextUtils.isEmpty(channelIdCard)) && !isRealName)) {
            new RealNameDialog(activity, callback).show();
            return;
        }
        BnLog.i("YingHun showRealName Success, Current account verified by real name, isRealName : " + isRealName);
        callback.onFinished(2, MyCommon.jsonMsg("当前账户已实名认证"));
    }

    /**
     * Uses the same verified rule as showRealName. When unverified, it first refreshes the data
     * from the server with isShowRealName true, which skips binding and verification. That path
     * calls back on both success and failure, so the status is always reported afterwards.
     */
    @Override
    public final void getUserInfo(Activity activity, ICallback callback) {
        BnLog.i("YingHun getUserState Start");
        String real_name = UserInfo.getInstance().getReal_name();
        String idCard = UserInfo.getInstance().getIdCard();
        String channelRealName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String channelIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        if ((TextUtils.isEmpty(real_name) || TextUtils.isEmpty(idCard)) && ((TextUtils.isEmpty(channelRealName) || TextUtils.isEmpty(channelIdCard)) && !isRealName)) {
            requestRealNameInfo(YH_Common.getInstance().getLoginActivity(), true, new ICallback() {
                @Override
                public final void onFinished(int code, JSONObject data) {
                    BnLog.d("getUserInfo , request info Success");
                    AppStatusManager.reportRealNameStatus(callback);
                }
            });
            return;
        }
        reportRealNameStatus(callback);
    }

    @Override
    public final void updateUserInfo(Activity activity, HashMap<String, Object> userInfo) {
        BnLog.i("YingHun updateUserInfo Start");
    }

    @Override
    public final void setOnRnListener(Activity activity, ICallback callback) {
        BnLog.i("YingHun setOnRnListener Start");
    }

    /**
     * Reports is_real_name as 0 when none of the three verified conditions holds and as 1
     * otherwise, always with code 1. Any exception while building the result gives code 0 with a
     * parse-error message.
     */
    public static void reportRealNameStatus(ICallback callback) {
        try {
            String real_name = UserInfo.getInstance().getReal_name();
            String idCard = UserInfo.getInstance().getIdCard();
            String channelRealName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
            String channelIdCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
            BnLog.d("getUserInfoCallBack , FX RealName , Name : " + real_name + " , idCard : " + idCard);
            BnLog.d("getUserInfoCallBack , Channel isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            JSONObject result = new JSONObject();
            result.put("msg", "获取成功");
            // The condition is true only for an unverified account, so true maps to 0 and false to
            // 1.
            result.put("is_real_name", (TextUtils.isEmpty(real_name) || TextUtils.isEmpty(idCard)) && ((TextUtils.isEmpty(channelRealName) || TextUtils.isEmpty(channelIdCard)) && !UserInfo.getInstance().getChannelRealNameInfo().isRealName()) ? 0 : 1);
            callback.onFinished(1, result);
            BnLog.i("YingHun getUserState Success, data : " + result);
        } catch (Throwable e) {
            BnLog.catchLog("YingHun getUserState Fail, Payment Exception", e);
            callback.onFinished(0, MyCommon.jsonMsg("数据解析异常"));
        }
    }

    @Override
    public final void logout(Activity activity, ICallback callback) {
        BnLog.i("YingHun Logout Start");
    }

    /**
     * Outside channel B, the purchase is handed to BuyHandler. On channel B no payment starts; the
     * callback gets 33 with the order's yh_order_id echoed back, or "" when the key is absent.
     */
    @Override
    public final void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        BnLog.i("YingHun Buy Start");
        if (!ChannelManager.getInstance().isChannelB()) {
            BuyHandler.getInstance().buy(activity, orderInfo, callback);
            return;
        }
        try {
            String obj;
            if (orderInfo.containsKey("yh_order_id")) {
                obj = orderInfo.get("yh_order_id").toString();
            } else {
                obj = "";
            }
            callback.onFinished(33, MyCommon.jsonData("支付异常 , 对象缺失", obj, 33, getClass().getName()));
        } catch (Throwable catchLog) {
            BnLog.catchLog("Buy Fail , Payment Exception", catchLog);
        }
    }

    /**
     * Opens a full-screen dialog fragment whose back press is disabled, so it must be closed from
     * its own view. The fragment tag matches the view type.
     */
    @Override
    public final void showGameSpirit(Activity activity) {
        BnLog.i("YingHun ShowGameSpirit Start");
        GameSpiritFragmentManager fragment = new GameSpiritFragmentManager();
        fragment.setViewType("gameSpirit");
        fragment.disableBackPress(true);
        fragment.setFullScreen(true);
        fragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
        fragment.show(activity.getFragmentManager(), "gameSpirit");
    }

    /**
     * Built the same way as the game spirit window but with SvipFragmentManager and the sVipWindow
     * view type.
     */
    public final void showSvipWindow(Activity activity) {
        BnLog.i("YingHun showVipWindow Start");
        SvipFragmentManager fragment = new SvipFragmentManager();
        fragment.setViewType("sVipWindow");
        fragment.disableBackPress(true);
        fragment.setFullScreen(true);
        fragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
        fragment.show(activity.getFragmentManager(), "sVipWindow");
    }

    @Override
    public final void exit(Activity activity, ICallback callback) {
        BnLog.i("YingHun Exit Start");
    }

    @Override
    public final void onCreate(Activity activity) {
        BnLog.i("YingHun onCreate Start");
    }

    @Override
    public final void onStart(Activity activity) {
        BnLog.i("YingHun onStart Start");
    }

    @Override
    public final void onRestart(Activity activity) {
        BnLog.i("YingHun onRestart Start");
    }

    @Override
    public final void onPause(Activity activity) {
        BnLog.i("YingHun onPause Start");
    }

    /**
     * Foreground work needs three things: an init activity, a prior background mark from onStop,
     * and either foreground check reporting true. The timer is reset before start so background
     * time is not counted.
     */
    @Override
    public final void onResume(Activity activity) {
        BnLog.i("YingHun onResume Start");
        if (YH_Common.getInstance().getInitActivity() != null && inBackground && (MyCommon.isAppOnForeground(activity) || MyCommon.isAppOnForeground2(activity))) {
            BnLog.i("YingHun Application Into The Foreground");
            inBackground = false;
            StatisticsUploader.getInstance().recordStartTime();
            StatisticsTimer.getInstance().reset();
            StatisticsTimer.getInstance().start();
            RoleStatistics.getInstance().onForeground();
            VerifyNameManagerAdapter.getInstance().restartTime();
        }
        // Runs on every resume, whether or not the app came back from the background.
        ActivityTracker.getInstance().onResume(activity);
    }

    /**
     * The app stays marked as in the foreground only when both foreground checks agree. If either
     * says otherwise, it is marked as in the background. onResume, by contrast, needs only one
     * check to return to the foreground.
     */
    @Override
    public final void onStop(Activity activity) {
        BnLog.i("YingHun onStop Start");
        if (YH_Common.getInstance().getInitActivity() != null) {
            if (MyCommon.isAppOnForeground(activity) && MyCommon.isAppOnForeground2(activity)) {
                BnLog.i("YingHun Application Into The Background is true");
                return;
            }
            BnLog.i("YingHun Application Into The Background");
            inBackground = true;
            // Online time is uploaded before the timer stops, then role and verification timers
            // are paused until onResume restarts them.
            StatisticsUploader.getInstance().uploadOnlineTime();
            StatisticsTimer.getInstance().stop();
            RoleStatistics.getInstance().onBackground();
            VerifyNameManagerAdapter.getInstance().stopTime();
        }
    }

    @Override
    public final void onDestroy(Activity activity) {
        BnLog.i("YingHun onDestroy Start");
    }

    @Override
    public final void onNewIntent(Activity activity, Intent intent) {
        BnLog.i("YingHun onNewIntent Start");
    }

    @Override
    public final void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnLog.i("YingHun onWindowFocusChanged Start , hasFocus : " + hasFocus);
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnLog.i("YingHun onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
    }

    /**
     * Only a non-null activity is required. gameInfo is not sent, only the START event.
     */
    @Override
    public final void onUploadGameStart(Activity activity, HashMap<String, Object> gameInfo) {
        if (activity != null) {
            BnLog.i("YingHun onUploadGameStart Start");
            StatisticsUploader.getInstance().uploadData("START", null, null);
            return;
        }
        BnLog.i("YingHun onUploadGameStart Parameter is empty , info = " + gameInfo);
    }

    /**
     * Sends the ENTER event. The info map is used only in the log line when activity is null.
     */
    @Override
    public final void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        if (activity != null) {
            BnLog.i("YingHun onUploadLoginRsp Start");
            StatisticsUploader.getInstance().uploadData("ENTER", null, null);
            return;
        }
        BnLog.i("YingHun onUploadLoginRsp Parameter is empty , info = " + info);
    }

    /**
     * Both the ROLE statistics event and RoleReporter receive the same role map.
     */
    @Override
    public final void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        if (activity == null || roleInfo == null) {
            BnLog.i("YingHun onUploadCreateRole Parameter is empty , userInfo = " + roleInfo);
            return;
        }
        BnLog.i("YingHun onUploadCreateRole Start");
        StatisticsUploader.getInstance().uploadData("ROLE", roleInfo, null);
        RoleReporter.getInstance().reportRole(activity, roleInfo);
    }

    /**
     * Dismisses the login popup shown by onLoginRsp before uploading the GAME event, since the
     * player has entered with a role.
     */
    @Override
    public final void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        if (activity == null || roleInfo == null) {
            BnLog.i("YingHun onLoginRoleInfo Parameter is empty , userInfo = " + roleInfo);
            return;
        }
        BnLog.i("YingHun onLoginRoleInfo Start");
        PopupHelper.dismiss();
        StatisticsUploader.getInstance().uploadData("GAME", roleInfo, null);
        RoleReporter.getInstance().reportRole(activity, roleInfo);
    }

    @Override
    public final void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        if (activity == null || roleInfo == null) {
            BnLog.i("YingHun onUpdateRoleInfo Parameter is empty , userInfo = " + roleInfo);
            return;
        }
        BnLog.i("YingHun onUpdateRoleInfo Start");
        StatisticsUploader.getInstance().uploadData("ROLEUPDATE", roleInfo, null);
        RoleReporter.getInstance().reportRole(activity, roleInfo);
    }

    /**
     * Skipped when eventKey is empty or either object is null. Otherwise the key and role map go
     * to the task upload.
     */
    @Override
    public final void onReportTaskEvent(Activity activity, String eventKey, HashMap<String, Object> roleInfo) {
        if (activity == null || roleInfo == null || TextUtils.isEmpty(eventKey)) {
            BnLog.i("YingHun onReportTaskEvent Parameter is empty , userInfo = " + roleInfo);
            return;
        }
        BnLog.i("YingHun onReportTaskEvent Start");
        StatisticsUploader.getInstance().uploadTaskData(eventKey, roleInfo);
    }

    /**
     * A CONSUME event needs both the role map and the order map.
     */
    @Override
    public final void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> orderInfo) {
        if (activity == null || roleInfo == null || orderInfo == null) {
            BnLog.i("YingHun onBuyItem Parameter is empty , userInfo = " + roleInfo + ", orderInfo = " + orderInfo);
            return;
        }
        BnLog.i("YingHun onBuyItem Start");
        StatisticsUploader.getInstance().uploadData("CONSUME", roleInfo, orderInfo);
    }

    /**
     * Pay failures go through CommonParams.reportEvent rather than StatisticsUploader, with no
     * role map.
     */
    @Override
    public final void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        if (activity == null || orderInfo == null) {
            BnLog.i("YingHun onPayFail Parameter is empty , orderInfo = " + orderInfo);
            return;
        }
        BnLog.i("YingHun onPayFail Start");
        CommonParams.reportEvent("PAYFAIL", null, orderInfo);
    }

    /**
     * Fills the init parameters from ChannelManager, CommonParams and SD card data, then signs
     * them and posts to SDK_INIT with up to three retries. The reply goes to InitCallback.
     */
    public final void requestInit(final ICallback callback) {
        HashMap hashMap = new HashMap();
        hashMap.put("gameId", ChannelManager.getInstance().getGameID());
        hashMap.put("channelId", ChannelManager.getInstance().getChannelID());
        hashMap.put("appId", ChannelManager.getInstance().getAppID());
        hashMap.put("gameVersion", ChannelManager.getInstance().getGameVersion());
        hashMap.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        hashMap.put("os", Integer.valueOf(1));
        hashMap.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
        hashMap.put("fst_start", SdCardData.getInstance().getStartGameTime());
        hashMap.put("info", HttpParam.map2JsonURLEncodeString(CommonParams.getInfoParams()));
        String apkPackageName = ChannelManager.getInstance().getApkPackageName();
        String signMd5Str = ApkInfo.getSignMd5Str(YH_Common.getInstance().getInitActivity());
        String appName = ApkInfo.getAppName(YH_Common.getInstance().getInitActivity());
        // Joins package name, signing MD5 and app name with ";", for example "pkg;md5;name", and
        // RC4-encodes the result keyed with the pay sign.
        String encodeRC4 = RC4.encodeRC4(apkPackageName + ";" + signMd5Str + ";" + appName, ChannelManager.getInstance().getPaySign());
        hashMap.put("pkgCheck", encodeRC4);
        // Put last among request fields so getSign receives the complete parameter map.
        hashMap.put("sign", MyCommon.getSign(hashMap));
        // The start time is reported only when the flag stored through SdCardData equals "true".
        if (!TextUtils.isEmpty(SdCardData.getInstance().getStartTimeFlag()) && "true".equals(SdCardData.getInstance().getStartTimeFlag())) {
            ActivityTracker tracker = ActivityTracker.getInstance();
            YH_Common.getInstance().getInitActivity();
            tracker.reportStartTime();
        }
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.SDK_INIT, hashMap, new OkHttpInfo().setRetryNum(3), new InitCallback(this, callback));
    }

    /**
     * Type 1 is a forced update: cancel kills the process, and confirm opens the link without
     * calling back. Type 0: confirm opens the link and calls back with 0. With any other type,
     * cancel dismisses the dialog and calls back with 0. A non-empty updateMsg replaces the built-in
     * text.
     */
    public void showUpdateDialog(final Activity activity, final String updateUrl, int type, String updateMsg, final ICallback callback) {
        String channelID = ChannelManager.getInstance().getChannelID();
        String forceUpdate = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
        String noForceUpdate = "有新版本需要更新，请前往进行下载更新。请点击“确定”自动跳转下载";
        String storeForceUpdate = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载，取消将退出游戏";
        String storeNoForceUpdate = "有新版本需要更新，请前往应用宝商店下载更新。请点击“确定”自动跳转下载";
        // Without a channel override, type 1 gets the text that warns cancel exits; every other
        // type gets the plain text.
        String defaultInformation = (type == 1) ? forceUpdate : noForceUpdate;
        // Channels "17" and "8" point the player to the app store
        String showPromptInformation = !TextUtils.isEmpty(channelID) && channelID.equals("17") || channelID.equals("8")
                ? (type == 1)
                ? storeForceUpdate
                : storeNoForceUpdate
                : defaultInformation;
        // A message from the init reply replaces the built-in text.
        if (!TextUtils.isEmpty(updateMsg)) {
            showPromptInformation = updateMsg;
        }

        // The dialog cannot be cancelled, so the player must press confirm or cancel.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("当前游戏有更新").setMessage(showPromptInformation).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                BnLog.d("Update The Game , Open The Download Link");
                BnLog.d("Download Link : " + updateUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(updateUrl));
                // updateUrl must parse as a URI the chooser can offer to a browser.
                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                // Only type 0 continues into the game after opening the link. For type 1 the game
                // stays at the update.
                if (type == 0) {
                    BnLog.d("No Forced To Update The Game , Callback Enter Game");
                    callback.onFinished(0, null);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    BnLog.d("Forced To Update The Game , Click Cancel Exit The Game");
                    // Cancel on a forced update ends the app by killing the current process
                    // instead of calling back.
                    int myPid = android.os.Process.myPid();
                    if (myPid != 0) {
                        android.os.Process.killProcess(myPid);
                    }
                    return;
                }
                BnLog.d("No Forced To Update The Game , Click Cancel Dismiss Dialog");
                dialog.dismiss();
                callback.onFinished(0, null);
            }
        }).show();
    }

    /**
     * With isShowRealName false (the login path), this saves the reply, binds the account and then
     * uploads the login response and starts verification. With isShowRealName true, it only
     * refreshes the data and calls back with 1, whether the request succeeds or fails.
     */
    public final void requestRealNameInfo(final Activity activity, final boolean isShowRealName, final ICallback callback) {
        HashMap params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("realInfo", MyCommon.getRealNameInfo());
        params.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
        params.put("info", HttpParam.map2JsonURLEncodeString(CommonParams.getInfoParams()));
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_REAL_NAME_INFO, params, new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int code, Call call, Response response, String content) {
                try {
                    BnLog.i("Request realNameInfo Response : " + content);
                    JSONObject json = new JSONObject(content);
                    // ret defaults to 1, so a reply without ret is handled like an error. The
                    // content object must be present too.
                    if (json.optInt("ret", 1) == 0 && json.has("content")) {
                        JSONObject data = json.optJSONObject("content");
                        String name = data.optString("name", "");
                        String idCard = data.optString("idCard", "");
                        String bnuser = data.optString("bnuser", "");
                        int isCollectInfo = data.optInt("isCollectInfo", 0);
                        String svipUrl = data.optString("svipUrl", "");
                        JSONObject verifyV3Json = data.optJSONObject("verify_v3");
                        JSONObject realInfoObj = data.optJSONObject("realInfo");
                        // verify_v3 is replaced only when the reply holds a non-empty object;
                        // otherwise the earlier UserInfo value stays.
                        if (!(verifyV3Json == null || verifyV3Json.length() <= 0)) {
                            // Verify_v3 is an inner class, so it is created through a fresh
                            // UserInfo instance before being stored in the singleton.
                            UserInfo.Verify_v3 verify_v3 = (new UserInfo()).new Verify_v3();
                            verify_v3.setIs_visitor(verifyV3Json.optString("is_visitor"));
                            verify_v3.setNot_verify_limit_hour(verifyV3Json.optString("not_verify_limit_hour"));
                            verify_v3.setNot_verify_tip_min(verifyV3Json.optString("not_verify_tip_min"));
                            verify_v3.setNot_verify_limit_witch(verifyV3Json.optString("not_verify_limit_witch"));
                            verify_v3.setTip_count(verifyV3Json.optString("tip_count"));
                            verify_v3.setVisitor_tip_cnt(verifyV3Json.optString("visitor_tip_cnt"));
                            verify_v3.setIs_adult(verifyV3Json.optString("is_adult"));
                            verify_v3.setChild_limit_hour(verifyV3Json.optString("child_limit_hour"));
                            verify_v3.setChild_tip_min(verifyV3Json.optString("child_tip_min"));
                            verify_v3.setRest_time(verifyV3Json.optString("rest_time"));
                            verify_v3.setRest_tip_min(verifyV3Json.optString("rest_tip_min"));
                            UserInfo.getInstance().setInfoVerify_v3(verify_v3);
                        }
                        // The svip button is shown only when isCollectInfo is exactly 1.
                        ChannelManager.getInstance().setShowSvipButton(isCollectInfo == 1);
                        ChannelManager.getInstance().setSvipUrl(svipUrl);
                        // The SDK name and ID card are overwritten even with "" when the keys are
                        // missing. Verification then depends on the channel info alone.
                        UserInfo.getInstance().setIdCard(idCard);
                        UserInfo.getInstance().setReal_name(name);
                        if (!(realInfoObj == null || realInfoObj.length() <= 0)) {
                            String isRealName = realInfoObj.optString("isRealName");
                            // Only the exact string "1" marks the channel account as verified; an
                            // empty or other value clears the flag.
                            if (TextUtils.isEmpty(isRealName) || !isRealName.equals("1")) {
                                UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(false);
                            } else {
                                UserInfo.getInstance().getChannelRealNameInfo().setIsRealName(true);
                            }
                            UserInfo.getInstance().getChannelRealNameInfo().setIdCard(realInfoObj.optString("idCard"));
                            UserInfo.getInstance().getChannelRealNameInfo().setReal_name(realInfoObj.optString("name"));
                            UserInfo.getInstance().getChannelRealNameInfo().setAge(realInfoObj.optString("age"));
                            UserInfo.getInstance().getChannelRealNameInfo().setIsAdult(realInfoObj.optString("isAdult"));
                        }
                        // Account binding happens only on the login path, and only when the server
                        // sent a bnuser value.
                        if (!isShowRealName) {

                            if (!TextUtils.isEmpty(bnuser)) {
                                BnLog.i("Bind Account Start");
                                RoleReporter.getInstance().bindAccount(activity, bnuser);
                            } else {
                                BnLog.e("Bind Account : No Bind Information Exists");
                            }
                        }
                    }
                } catch (Throwable e) {
                    BnLog.catchLog("Get RealNameInfo Fail...", e);
                    UploadCrash.getInstance().uploadErrInfo("info接口-数据解析失败", e);
                }
                // Runs after the try block, so a parse failure still uploads the login response
                // and starts verification.
                if (!isShowRealName) {

                    YH_Common.getInstance().onUploadLoginRsp(activity, null);
                    BnLog.d("will verifyName after loginRsp");
                    VerifyNameNewHelper verifyNameNewHelper = new VerifyNameNewHelper();
                    verifyNameNewHelper.setOnVerifyNameHelperListener(new VerifyNameHelper.OnVerifyNameHelperListener() {
                        @Override
                        public final void finish() {
                            BnLog.d("实名认证流程结束");
                        }

                        @Override
                        public final void exitGame() {
                            BnLog.d("实名认证 界面点击了 退出游戏");
                            // Online time is uploaded only when the SDK uses server requests,
                            // before the login activity is finished and the process is killed.
                            if (ChannelManager.getInstance().isRequestYh()) {
                                StatisticsUploader.getInstance().uploadOnlineTime();
                            }
                            YH_Common.getInstance().getLoginActivity().finish();
                            int myPid = android.os.Process.myPid();
                            if (myPid != 0) {
                                android.os.Process.killProcess(myPid);
                            }
                        }
                    });
                    verifyNameNewHelper.verifyStart();
                }
                // The refresh path calls back with 1 whether or not the reply parsed.
                if (isShowRealName && callback != null) {
                    callback.onFinished(1, null);
                }
            }

            @Override
            public final void onFailure(int code, Call call, String msg) {
                BnLog.e("Request RealNameInfo Fail...");
                // On network failure the login path still uploads the login response but starts no
                // verification flow.
                if (!isShowRealName) {
                    YH_Common.getInstance().onUploadLoginRsp(activity, null);
                }
                if (isShowRealName && callback != null) {
                    callback.onFinished(1, null);
                }
            }
        });
    }

    /**
     * Posts the entered name and ID card. The callback gets 36 when ret is 0, or 37 with the
     * server message, a parse-error message or a request-failure message.
     */
    public final void registerRealName(String name, String idCard, final ICallback callback) {
        HashMap params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("name", name);
        params.put("idCard", idCard);
        // getSign receives the map before channel is put, so channel is sent outside the map that
        // was signed.
        params.put("sign", MyCommon.getSign(params));
        params.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
        // This post passes no OkHttpInfo, unlike the init and real-name info calls, which set
        // three retries.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REAL_NAME, params, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int code, Call call, Response response, String content) {
                try {
                    BnLog.d("Request realNameRegister Response : " + content);
                    JSONObject json = new JSONObject(content);
                    int ret = json.optInt("ret", 1);
                    String msg = json.optString("msg");
                    if (ret != 0) {
                        callback.onFinished(37, MyCommon.jsonMsg(msg));
                    } else {
                        callback.onFinished(36, null);
                    }
                } catch (Throwable e) {
                    BnLog.catchLog("RealNameRegister Fail...", e);
                    callback.onFinished(37, MyCommon.jsonMsg("实名认证失败"));
                }
            }

            @Override
            public final void onFailure(int code, Call call, String msg) {
                BnLog.d("Request realNameRegister Fail...");
                callback.onFinished(37, MyCommon.jsonMsg("请求失败"));
            }
        });
    }

    /**
     * Asks the server whether payment is open for this amount and these levels. IsOpenCallback
     * answers 48 or 49. The game version is read from the channel XML YH_VERSION key, and this
     * request carries no sign.
     */
    public final void checkPayOpen(String amount, String roleLevel, String vipLevel, ICallback callback) {
        HashMap params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("amount", amount);
        params.put("roleLevel", roleLevel);
        params.put("vipLevel", vipLevel);
        params.put("channel", HttpParam.map2JsonURLEncodeString(CommonParams.getChannelParams()));
        params.put("gameVersion", ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_VERSION"));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.IS_OPEN_URL, params, new IsOpenCallback(this, callback));
    }

    /**
     * Maps the game's snake_case order keys to the server's camelCase names. It adds channel data
     * and the user ID, signs, then posts to GET_ORDER_URL, and OrderCallback reports 38 or 39.
     */
    public final void requestOrder(Map<String, Object> map, ICallback payCallback) {
        HashMap<String, Object> info = CommonParams.getInfoParams();
        String channelXml = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_CHANNEL_SDK_VERSION");
        // csdkv is added to the info map only when the channel XML defines YH_CHANNEL_SDK_VERSION.
        if (!TextUtils.isEmpty(channelXml)) {
            info.put("csdkv", channelXml);
        }
        String encodedInfo = HttpParam.map2JsonURLEncodeString(info);
        HashMap params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        // Keys absent from the game's map are put as null values.
        params.put("roleUid", map.get("role_id"));
        params.put("roleName", map.get("role_name"));
        params.put("serverId", map.get("server_id"));
        params.put("productId", map.get("product_id"));
        params.put("productName", map.get("product_name"));
        params.put("productCount", map.get("product_count"));
        params.put("amount", map.get("amount"));
        params.put("notifyUrl", map.get("notify_url"));
        params.put("cpOrderId", map.get("cp_order_id"));
        params.put("userId", UserInfo.getInstance().getUid());
        HashMap<String, Object> channelParams = CommonParams.getChannelParams();
        channelParams.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
        // vc_id "1" is added only when platform data is non-empty.
        if (!TextUtils.isEmpty(ChannelManager.getInstance().getPlatformData())) {
            channelParams.put("vc_id", "1");
        }
        JSONObject channelInfo = ChannelManager.getInstance().getChannelInfo();
        // cv is sent only when the channel info has a channel_version field.
        if (channelInfo != null && channelInfo.has("channel_version")) {
            params.put("cv", channelInfo.optString("channel_version"));
        }
        params.put("channel", HttpParam.map2JsonURLEncodeString(channelParams));
        params.put("info", encodedInfo);
        params.put("sign", MyCommon.getSign(params));
        // sandbox is put after the sign, so getSign does not receive it. Without a YH_IS_SANDBOX
        // value it is the integer 2.
        String sandbox = ChannelManager.getInstance().getChannelXml(YH_Common.getInstance().getInitActivity(), "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(sandbox)) {
            params.put("sandbox", sandbox);
        } else {
            params.put("sandbox", Integer.valueOf(2));
        }
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_URL, params, new OrderCallback(this, payCallback));
    }

    /**
     * Packs the four order-error fields into a new map under the keys yh_order_id, error, code and
     * class.
     */
    public static HashMap<String, Object> buildOrderError(String error, String orderId, String code, String payClass) {
        HashMap<String, Object> orderError = new HashMap<>();
        orderError.put("yh_order_id", orderId);
        orderError.put("error", error);
        orderError.put("code", code);
        orderError.put("class", payClass);
        return orderError;
    }

    /**
     * Posts MainThreadInitTask to the main looper, so the caller may be on any thread. Failures
     * while posting are only logged.
     */
    public final void initOnMainThread(final Activity activity, final ICallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(new MainThreadInitTask(this, activity, callback));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public final void onLoginRsp(String data, HashMap<String, Object> extra, ICallback callback) {
    }
}
