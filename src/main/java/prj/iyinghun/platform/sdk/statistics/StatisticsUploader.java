/*
 * Builds analytics events as protobuf messages and sends them to a reporting server. Public entry
 * points pick a message builder, serialise the result, Base64-encode it and pass it to
 * postProtobuf, which sends it as a GET query through the shared OkHttp client. The builders draw
 * app, channel, device and user fields from ChannelManager, UserInfo and related helpers, and role
 * maps use short keys such as sid, rid and rl. Online-time reporting is stateful: recordStartTime
 * must run first to set lifeId and startTime, uploadOnlineTime sends the elapsed seconds, and each
 * new payload is kept in SharedPreferences until a send succeeds, so restoreOnlineTime can resend
 * it later.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.AppInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;

/**
 * Process-wide uploader: the START flag and the online-time counters are instance fields, so every
 * caller must share the one instance returned by getInstance.
 */
public final class StatisticsUploader {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final StatisticsUploader instance = new StatisticsUploader();
    public static StatisticsUploader getInstance() { return instance; }

    //上传链接
    private String baseUrl = COMMON_URL.URL.P_UPDATE_DATA;
    /**
     * Base for the xiadan and period endpoints, while baseUrl serves the start, enter, role, game,
     * roleup, gold, task and dur paths.
     */
    private String bnBaseUrl= COMMON_URL.URL.P_BN_UPDATE_DATA;

    /** 启动数据只提交一次 , 提交成功后该次登录不再提供启动数据的服务 */
    private boolean startUploaded = false;
    // 登录在线计算
    private long lifeId = -1, startTime = -1;

    /************************************ 上传数据协议区 ************************************/

    /**
     * 统一调用接口
     * @param type      数据类型 , 按照后台对接
     * @param userInfo  角色信息 , 根据类型决定是否需要
     * @param orderInfo 订单信息 , 根据类型决定是否需要
     */
    public final void uploadData(String type, HashMap<String , Object> userInfo , HashMap<String , Object> orderInfo) {
        // Both maps are only logged here; which of them the chosen builder reads depends on the
        // type.
        BnLog.d("uploadData Start , Type : [ " + type + " ]");
        if(userInfo != null)
            BnLog.d("uploadData UserInfo : " + userInfo.toString());
        if(orderInfo != null)
            BnLog.d("uploadData OrderInfo : " + orderInfo.toString());

        // A switch on a String calls type.hashCode(), so a null type throws; a type matching none
        // of the six cases sends nothing and gives no error. START and ENTER ignore both maps,
        // CONSUME needs both, and the other cases read only userInfo.
        switch(type) {
            case "START":
                postProtobuf(type , baseUrl + "/start" , buildStartRequest().toByteArray());
                break;
            case "ENTER":
                postProtobuf(type , baseUrl + "/enter" , buildEnterRequest().toByteArray());
                break;
            case "ROLE":
                postProtobuf(type , baseUrl + "/role" , buildRoleRequest(userInfo).toByteArray());
                break;
            case "GAME":
                postProtobuf(type , baseUrl + "/game" , buildGameRequest(userInfo).toByteArray());
                break;
            case "ROLEUPDATE":
                postProtobuf(type , baseUrl + "/roleup" , buildRoleUpdateRequest(userInfo).toByteArray());
                break;
            case "CONSUME":
                postProtobuf(type , baseUrl + "/gold" , buildConsumeRequest(userInfo , orderInfo).toByteArray());
                break;
        }
    }

    /**
     * Sends an order-placement event to the bnBaseUrl xiadan path; pricePoint must parse as a
     * decimal number or Double.valueOf throws before anything is sent.
     */
    public final void uploadXiaoDan(String name, String price, String pricePoint, String goodsId) {
        BnLog.d("uploadData Start , Type : [ xiaodan ]");
        // The value is truncated toward zero, so "6.99" becomes 6 and "0.5" becomes 0.
        int money = Double.valueOf(pricePoint).intValue();
        BnLog.d("uploadData amount : " + money);
        postProtobuf("xiaodan", bnBaseUrl + "/xiadan", buildXiaoDanRequest(name, price, money, goodsId).toByteArray());
    }

    /**
     * Reuses the current lifeId, which is -1 until recordStartTime has run once.
     */
    public final void uploadPeriod(int lifeCount, String name, String level) {
        BnLog.d("uploadData Start , Type : [ Period ]");
        BnLog.d("uploadData lifeid : " + lifeId + " , period : " + lifeCount);
        // By the parameter order of buildPeriodRequest, name goes into the server field and level
        // into the role field.
        postProtobuf("period", bnBaseUrl + "/period", buildPeriodRequest(String.valueOf(lifeId), lifeCount, name, level).toByteArray());
    }

    /**
     * Task events take the same sid, rid and rl keys as the other role maps; a null or incomplete
     * roleMap still sends, with the missing fields left empty or zero.
     */
    public final void uploadTaskData(String taskName, HashMap<String , Object> roleInfo) {
        BnLog.d("uploadData taskName : " + taskName);
        if(roleInfo != null)
            BnLog.d("uploadData UserInfo : " + roleInfo.toString());

        postProtobuf("taskData", baseUrl + "/task", buildTaskRequest(taskName, roleInfo).toByteArray());
    }

    /************************************ 后台执行区 ************************************/

    private void postProtobuf(final String type, String url, byte[] data) {
        // START is dropped once a send has succeeded; because the flag is set only in onSuccess, a
        // failed START can be sent again on the next call.
        if(type.equals("START") && startUploaded) {
            BnLog.d("HttpProtobuf Fail, START isUpload");
            return;
        }

        // NO_WRAP keeps the encoded bytes on one line, since a line break would split the query
        // string.
        String requestData = new String(Base64.encode(data, Base64.NO_WRAP));

        OkHttpInfo okHttpInfo = new OkHttpInfo();
        // Timeout and retry count are handed to OkHttpClientInstance, which decides what they
        // mean.
        okHttpInfo.setTime(15);
        okHttpInfo.setRetryNum(2);
        // The whole payload is appended as the raw query string, not as a named parameter, so the
        // server reads everything after the question mark as the message.
        OkHttpClientInstance.getInstance().get(url + "?" + requestData, null, okHttpInfo, new OkHttpInterface.CallBack() {
            @Override public void onSuccess(int method, Call call, Response response, String result) {
                BnLog.d("HttpProtobuf Success");
                // This callback runs whenever the request completes, which can be after later
                // uploads have started.
                if(type.equals("START")) {
                    startUploaded = true;
                }
            }
            @Override public void onFailure(int method, Call call, String errorMsg) {
                BnLog.d("HttpProtobuf Fail , msg : " + errorMsg);
            }
        });
    }

    /************************************ 数据构建区 ************************************/

    private StatisticsProto.StartRequest buildStartRequest() {
        StatisticsProto.StartRequest.Builder builder =
                StatisticsProto.StartRequest.newBuilder()
                        .setGameId(ChannelManager.getInstance().getGameID())
                        .setChannelId(ChannelManager.getInstance().getChannelID())
                        .setAppId(ChannelManager.getInstance().getAppID())
                        .setGameInfo(buildAppInfo())
                        .setDeviceInfo(buildDeviceInfo())
                        .setAppName(ChannelManager.getInstance().getAppName())
                        .setPackageName(ChannelManager.getInstance().getApkPackageName());
        try {
            // App info is optional: any throwable from AppInfo is logged and the START message is
            // still built without it, and an empty map adds nothing.
            HashMap<String , String> infoMap = AppInfo.getAppInfo();
            if(infoMap != null && infoMap.size() > 0)
                builder.putAllAppInfo(infoMap);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return builder.build();
    }

    private StatisticsProto.EnterRequest buildEnterRequest() {
        return StatisticsProto.EnterRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .build();
    }

    private StatisticsProto.RoleRequest buildRoleRequest(HashMap<String , Object> roleMap) {
        return StatisticsProto.RoleRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .setRoleInfo(buildRoleInfo(roleMap))
                .build();
    }

    private StatisticsProto.GameRequest buildGameRequest(HashMap<String , Object> roleMap) {
        return StatisticsProto.GameRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .setRoleInfo(buildRoleInfo(roleMap))
                .build();
    }

    private StatisticsProto.RoleUpdateRequest buildRoleUpdateRequest(HashMap<String , Object> roleMap) {
        return StatisticsProto.RoleUpdateRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .setRoleInfo(buildRoleInfo(roleMap))
                .build();
    }

    private StatisticsProto.DurationRequest buildDurationRequest(String server , String role , int level , int duration , int operationTime , String times) {
        return StatisticsProto.DurationRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(server)
                .setRoleId(role)
                .setRoleLevel(level)
                .setLifeId(times)
                .setDuration(duration)
                .setUploadTime(operationTime)
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .build();
    }

    private StatisticsProto.TaskRequest buildTaskRequest(String taskName , HashMap<String , Object> roleMap) {

        // These defaults are what get sent for any value the role map fails to supply.
        String serverID = "" , roleID = "";
        int roleLevel = 0;

        // Reads go in order and stop at the first failure: with sid present but rid missing,
        // serverID is filled while roleID stays empty and roleLevel stays 0. A null map fails on
        // the first read and leaves all three defaults.
        try {
            serverID = roleMap.get("sid").toString();
            roleID = roleMap.get("rid").toString();
            roleLevel = Integer.parseInt(roleMap.get("rl").toString());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return StatisticsProto.TaskRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(serverID)
                .setRoleId(roleID)
                .setRoleLevel(roleLevel)
                .setTaskName(taskName)
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .build();
    }

    private StatisticsProto.ConsumeRequest buildConsumeRequest(HashMap<String , Object> roleMap , HashMap<String , Object> orderMap) {
        // Each default survives when its key is absent or parsing fails; note count starts at 1
        // and isConsume at true, not 0 and false.
        String serverID = "" , roleID = "" , itemName = "" , itemID = "";
        boolean isGain = false , isConsume = true;
        int roleLevel = 0, count = 1, amount = 0;

        boolean isBind = false;
        // As in buildTaskRequest, one throwable ends the block, so every field after the failing
        // read keeps its default.
        try {
            serverID = roleMap.get("sid").toString();
            roleID = roleMap.get("rid").toString();
            itemName = orderMap.get("aname").toString();
            itemID = orderMap.get("iname").toString();

            // isGain and isPay are optional and checked with containsKey; Boolean.parseBoolean
            // gives true only for "true" in any case, so "1" or "yes" count as false.
            if(orderMap.containsKey("isGain"))
                isGain = Boolean.parseBoolean(orderMap.get("isGain").toString());

            if(orderMap.containsKey("isPay"))
                isConsume = Boolean.parseBoolean(orderMap.get("isPay").toString());

            roleLevel = Integer.parseInt(roleMap.get("rl").toString());
            // coin must be an integer string: "100" gives 100, but "100.5" throws, which leaves
            // amount at 0 and also skips icount and bind.
            amount = Integer.parseInt(orderMap.get("coin").toString());

            // icount is read without containsKey, so an absent key throws and ends the block with
            // count 1 and isBind false; an empty string keeps count at 1 and goes on to bind.
            if(!TextUtils.isEmpty(orderMap.get("icount").toString()))
                count = Integer.parseInt(orderMap.get("icount").toString());

            if (orderMap.containsKey("bind")) {
                isBind = Boolean.parseBoolean(orderMap.get("bind").toString());
            }

        } catch (Throwable e) {
            BnLog.catchLog(e);

        }

        return StatisticsProto.ConsumeRequest.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID())
                .setChannelId(ChannelManager.getInstance().getChannelID())
                .setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid())
                .setServerId(serverID)
                .setRoleId(roleID)
                .setRoleLevel(roleLevel)
                .setGain(isGain)
                .setCoin(amount)
                .setPay(isConsume)
                .setItemName(itemName)
                .setItemId(itemID)
                .setItemCount(count)
                .setGameInfo(buildAppInfo())
                .setDeviceInfo(buildDeviceInfo())
                .setBind(isBind)
                .build();
    }

    private BnStatisticsProto.XiaoDanRequest buildXiaoDanRequest(String name, String price, int pricePoint, String goodsId) {
        // This uses getUid, while buildPeriodRequest uses getBnUid, so the two bn messages can
        // carry different user ids.
        String uid = UserInfo.getInstance().getUid();
        BnLog.d("getXiaoDanInfo uid : " + uid);
        return BnStatisticsProto.XiaoDanRequest.newBuilder()
                .setEnvironment(buildEnvironmentInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setUid(uid)
                .setName(name)
                .setPrice(price)
                .setAmount(pricePoint)
                .setGoodsId(goodsId)
                .build();
    }

    private BnStatisticsProto.PeriodRequest buildPeriodRequest(String lifeId, int period, String server, String role) {
        String uid = UserInfo.getInstance().getBnUid();
        BnLog.d("getPeriod , uid : " + uid);
        return BnStatisticsProto.PeriodRequest.newBuilder()
                .setEnvironment(buildEnvironmentInfo())
                .setAppId(getBnAppId())
                .setPlatform("android")
                .setUid(uid)
                .setRole(role)
                .setServer(server)
                .setLifeId(lifeId)
                .setPeriod(period)
                .setReportType(1)
                .build();
    }

    /**
     * Picks the app id for the bn messages through a fallback chain. For an fx game it tries the
     * bn app id, then the bn app key, then the plain app id, each taken only when the one before
     * is empty; for other games it uses the plain app id directly.
     */
    private static String getBnAppId() {
        String appID;
        if(ChannelManager.getInstance().isFxGame()) {
            appID = ChannelManager.getInstance().getBnAppID();
            if(TextUtils.isEmpty(appID)) {
                appID = ChannelManager.getInstance().getBnAppKey();
                if(TextUtils.isEmpty(appID)) {
                    appID = ChannelManager.getInstance().getAppID();
                }
            }
        } else {
            appID = ChannelManager.getInstance().getAppID();
        }
        BnLog.d("uploadData getBnAppID : " + appID);
        return appID;
    }

    private StatisticsProto.GameInfo buildAppInfo() {
        String appID;
        // Differs from getBnAppId: for an fx game it falls back only to the bn app key, so when
        // both bn values are empty the empty value is sent and the plain app id is not used.
        if(ChannelManager.getInstance().isFxGame()) {
            appID = ChannelManager.getInstance().getBnAppID();
            if(TextUtils.isEmpty(appID)) {
                appID = ChannelManager.getInstance().getBnAppKey();
            }
        } else {
            appID = ChannelManager.getInstance().getAppID();
        }
        String channel = ChannelManager.getInstance().getJHChannel();

        return StatisticsProto.GameInfo.newBuilder()
                .setAppId(appID)
                .setChannel(channel)
                .build();
    }

    private StatisticsProto.DeviceInfo2 buildDeviceInfo() {

        // Device info uses the application context kept in YH_Application, unlike
        // buildEnvironmentInfo, which uses the init Activity.
        ProxyApplication context = YH_Application.context;
        String internetState = IntenetUtil.getNetworkType(context);
        return StatisticsProto.DeviceInfo2.newBuilder()
                .setPlatform(1)
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setScreen(ScreenUtils.getScreen(context))
                .setOsVersion(ChannelManager.getInstance().getAndroidVersion())
                .setNetwork(internetState)
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .setPackageName(ChannelManager.getInstance().getApkPackageName())
                .setOaid(MiitUtils.getInstance().getOaid())
                .build();
    }

    private BnStatisticsProto.EnvironmentInfo buildEnvironmentInfo() {
        // The init Activity from YH_Common supplies both the network type and the screen value for
        // the bn environment block.
        Activity activity = YH_Common.getInstance().getInitActivity();
        String internetState = IntenetUtil.getNetworkType(activity);
        return BnStatisticsProto.EnvironmentInfo.newBuilder()
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setChannel(ChannelManager.getInstance().getJHChannel())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setNetwork(internetState)
                .setOsVersion(ChannelManager.getInstance().getAndroidVersion())
                .setScreen(ScreenUtils.getScreen(activity))
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .build();
    }

    private StatisticsProto.RoleInfo buildRoleInfo(HashMap<String , Object> roleMap) {

        int roleLevel = 0 , vip = 0, coin = 0;

        // The three numbers are read in order, so a bad vl leaves vip and coin at 0 while
        // roleLevel keeps its parsed value.
        try {
            roleLevel = Integer.parseInt(roleMap.get("rl").toString());
            vip = Integer.parseInt(roleMap.get("vl").toString());
            coin = Integer.parseInt(roleMap.get("rcoin").toString());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        // These string reads are outside the try, so sid, sn, rid, rn and party must all be
        // present and non-null, or toString throws out of the builder and out of the calling
        // upload.
        StatisticsProto.RoleInfo roleInfo = StatisticsProto.RoleInfo.newBuilder()
                .setServerId(roleMap.get("sid").toString())
                .setServerName(roleMap.get("sn").toString())
                .setRoleId(roleMap.get("rid").toString())
                .setRoleName(roleMap.get("rn").toString())
                .setRoleLevel(roleLevel)
                .setVipLevel(vip)
                .setRoleCoin(coin)
                .setParty(roleMap.get("party").toString())
                .setUid(UserInfo.getInstance().getUid())
                .build();

        // Stores the map in ChannelManager; uploadOnlineTime later reads sid, rid and rl from it,
        // so duration reports take the role of the latest role, game or roleup upload.
        ChannelManager.getInstance().setRole_info(roleMap);

        return roleInfo;
    }

    /************************************ 在线时长上报 ************************************/

    public final void recordStartTime() {
        // lifeId is set once, on the first call, and then kept, so every duration sent in the
        // process shares one id; startTime is reset on every call.
        if(lifeId < 0) {
            lifeId = TimeUtil.unixTime();
        }
        startTime = TimeUtil.unixTime();
    }

    public final void uploadOnlineTime() {

        // Elapsed seconds since the last recordStartTime, for example a startTime of 1000 and a
        // current time of 1300 give 300.
        long result = TimeUtil.unixTime() - startTime;
        BnLog.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + result);
        BnLog.d("Online Time : " + result);

        // Both values start at -1, so a call before recordStartTime starts timing and sends
        // nothing; the next call reports from that point.
        if(lifeId <= 0 || startTime <= 0) {
            recordStartTime();
            BnLog.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + lifeId + " , StartTime : " + startTime);
            return;
        }

        try {

            String serverID = "";
            String roleID = "";
            int roleLevel = 0;
            long now = TimeUtil.unixTime();
            // Each role field is read only if its key is present, so an empty or absent role map
            // sends an empty server and role id with level 0.
            if(ChannelManager.getInstance().getRole_info() != null) {
                if(ChannelManager.getInstance().getRole_info().containsKey("sid")) {
                    serverID = ChannelManager.getInstance().getRole_info().get("sid").toString();
                }
                if(ChannelManager.getInstance().getRole_info().containsKey("rid")) {
                    roleID = ChannelManager.getInstance().getRole_info().get("rid").toString();
                }
                if(ChannelManager.getInstance().getRole_info().containsKey("rl")) {
                    roleLevel = Integer.valueOf(ChannelManager.getInstance().getRole_info().get("rl").toString());
                }
            }

            // Duration and upload time are narrowed from long to int by the casts below.
            byte[] data = StatisticsProto.DurationRequest.newBuilder()
                    .setGameId(ChannelManager.getInstance().getGameID())
                    .setChannelId(ChannelManager.getInstance().getChannelID())
                    .setAppId(ChannelManager.getInstance().getAppID())
                    .setUid(UserInfo.getInstance().getUid())
                    .setServerId(serverID)
                    .setRoleId(roleID)
                    .setRoleLevel(roleLevel)
                    .setLifeId(String.valueOf(lifeId))
                    .setDuration((int)result)
                    .setUploadTime((int)now)
                    .setGameInfo(buildAppInfo())
                    .setDeviceInfo(buildDeviceInfo())
                    .build().toByteArray();

            // Encoded the same way as postProtobuf payloads, since it is also sent as the raw
            // query string.
            String requestData = new String(Base64.encode(data , Base64.NO_WRAP));

            // Type 1 marks a fresh measurement; errors while building it are logged by the catch
            // below and nothing is sent.
            sendOnlineTime(1 , requestData);

        } catch (Throwable e) {
            BnLog.catchLog("onUploadOnlineTime Fail , Error : " + e.getMessage() , e);
        }

    }

    // type 1: 新的时长数据 , 先保存到本地并在完成后重新计时 ; type 2: 重发本地保存的数据
    private void sendOnlineTime(final int type , String requestData) {
        BnLog.d("uploadData Start , Type : [ OnlineTime ]");

        // Only a fresh payload is saved, before the request, so it survives a failed send or a
        // process exit until clearOnlineTimeData runs. A single "data" slot holds it, so each new
        // save replaces any earlier unsent payload.
        if(type == 1) {
            try {
                saveOnlineTimeData(requestData);
            } catch (Throwable e) {
                BnLog.catchLog(e);
                UploadCrash.getInstance().uploadErrInfo("上报-保存上报失败的dur到本地失败", e);
            }
        }

        // Unlike postProtobuf, this call passes no OkHttpInfo, so the client's own timeout and
        // retry settings apply.
        OkHttpClientInstance.getInstance().get(baseUrl + "/dur?" + requestData, null, new OkHttpInterface.CallBack() {
            @Override public void onSuccess(int method, Call call, Response response, String result) {
                // Type 1 restarts the timer on success and on failure alike, so the next duration
                // counts from the end of this request; a failed measurement is not added to the
                // next one and is covered only by the saved copy.
                if(type == 1) {
                    recordStartTime();
                }
                // Removes the saved payload only after the server accepted a send; on failure it
                // stays for restoreOnlineTime.
                clearOnlineTimeData();
                BnLog.i("uploadData OnlineTime Success");
            }
            @Override public void onFailure(int method, Call call, String errorMsg) {
                if(type == 1) {
                    recordStartTime();
                }
                BnLog.i("uploadData OnlineTime Fail");
            }
        });
    }

    /**
     * Resends a saved duration payload, if any, as type 2, which leaves the timer and lifeId
     * untouched and saves nothing again.
     */
    public final void restoreOnlineTime(Activity activity) {
        if(activity == null){
            return;
        }
       // The file name and key match saveOnlineTimeData and clearOnlineTimeData; SharedPreferences
       // are per app and name, so this Activity reads the same store those methods write through
       // the init Activity.
       SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo" , Context.MODE_PRIVATE);
       if(sp.contains("data")) {
           String requestData = sp.getString("data" , "");
           if(!TextUtils.isEmpty(requestData)) {
               sendOnlineTime(2 , requestData);
           }
       }
    }

    /**
     * When there is no init Activity it returns without saving, so that payload cannot be resent
     * if its send then fails.
     */
    private static void saveOnlineTimeData(String data) {
        try {
            Activity activity = YH_Common.getInstance().getInitActivity();
            if(activity == null)
                return;
            SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo" , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("data" , data);
            // apply writes to disk in the background and reports no error, so a failed write does
            // not reach the catch below.
            editor.apply();
        } catch (Throwable e) {
            BnLog.catchLog(e);
            UploadCrash.getInstance().uploadErrInfo("上报-保存上报失败的dur到本地失败", e);
        }
    }

    /**
     * Like saveOnlineTimeData it needs the init Activity; without one the saved payload stays and
     * a later restoreOnlineTime sends it again.
     */
    private static void clearOnlineTimeData() {

        Activity activity = YH_Common.getInstance().getInitActivity();
        if(activity == null)
            return;
        SharedPreferences sp = activity.getSharedPreferences("onlineTimeInfo" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("data");
        editor.apply();

    }

    private static String passThrough(String value) {
        return value;
    }

}
