/*
 * Builds two flat maps of device/app facts and channel facts, and posts signed event reports that
 * carry them. Each map walks a fixed key array, and each key is dispatched through a switch to
 * ChannelManager or a helper getter. guarded() turns a null or a thrown error into "", so one
 * failing getter never stops the rest of the map. reportEvent collects ids, the URL-encoded JSON
 * of the event data, the role and both maps, then computes the sign last and posts asynchronously
 * through OkHttpClientInstance. The maps are rebuilt on every call and no state is kept between
 * calls.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.content.Context;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.IntenetUtil;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * The device/app ("info") and channel ("channel") parameter maps sent with platform requests, and
 * the event report to the platform.
 */
public final class CommonParams {

    /**
     * These keys, in this spelling, decide which entries the info map has. Each key needs a
     * matching case in infoValue, or it reaches the default branch and is stored as "".
     */
    private static final String[] INFO_KEYS = {
            "device_id", "device_name", "os_version", "sdk_int", "screen", "network", "imei",
            "android_id", "adid", "oaid", "mac", "package_name", "app_name", "app_version",
            "version_code", "game_version", "sdk_version"
    };

    /**
     * Each key must match a case in channelValue. A key with no case is stored as "".
     */
    private static final String[] CHANNEL_KEYS = {
            "jh_channel", "channel_id", "old_channel_id", "platform", "is_fx_game",
            "is_pure_platform", "csdkv"
    };

    /**
     * A new map of device and app facts each call. A getter that fails or gives null leaves ""
     * under its key.
     */
    public static HashMap<String, Object> getInfoParams() {
        // A fresh map on every call, so callers may add to or change it without affecting later
        // calls.
        HashMap<String, Object> params = new HashMap<>();
        for (String key : INFO_KEYS) {
            // Passing true routes the key through infoValue rather than channelValue.
            params.put(key, guarded(key, true));
        }
        return params;
    }

    /**
     * A new map of channel facts each call. A getter that fails or gives null leaves "" under its
     * key.
     */
    public static HashMap<String, Object> getChannelParams() {
        HashMap<String, Object> params = new HashMap<>();
        for (String key : CHANNEL_KEYS) {
            params.put(key, guarded(key, false));
        }
        return params;
    }

    /**
     * Catches Throwable, not only Exception, so an Error raised by a getter is also absorbed. For
     * example, if getOaid throws, "oaid" maps to "" and the keys after it are still filled.
     */
    private static Object guarded(String key, boolean info) {
        try {
            Object value = info ? infoValue(key) : channelValue(key);
            // A null result becomes "", so every key always has a value to encode. For example,
            // getIMEI returning null gives "imei" = "".
            return value == null ? "" : value;
        } catch (Throwable e) {
            BnLog.catchLog("CommonParams get " + key + " fail", e);
            return "";
        }
    }

    private static Object infoValue(String key) {
        ChannelManager manager = ChannelManager.getInstance();
        // The context is read on every call; the screen and network values are computed from it.
        Context context = YH_Application.context;
        switch (key) {
            case "device_id":
                return manager.getDeviceId();
            case "device_name":
                return manager.getDeviceName();
            case "os_version":
                return manager.getAndroidVersion();
            case "sdk_int":
                return manager.getAndroidSDKLevel();
            case "screen":
                return ScreenUtils.getScreen(context);
            case "network":
                return IntenetUtil.getNetworkType(context);
            case "imei":
                return manager.getIMEI();
            case "android_id":
                return manager.getAndroidID();
            case "adid":
                return manager.getADID();
            case "oaid":
                return MiitUtils.getInstance().getOaid();
            case "mac":
                return manager.getMACAddress();
            case "package_name":
                return manager.getApkPackageName();
            case "app_name":
                return manager.getAppName();
            case "app_version":
                return manager.getApkVersion();
            case "version_code":
                return manager.getApkVersionCode();
            case "game_version":
                return manager.getGameVersion();
            case "sdk_version":
                return manager.getMySDKVersion();
            // Reached only if a key is added to INFO_KEYS without a matching case here.
            default:
                return "";
        }
    }

    private static Object channelValue(String key) {
        ChannelManager manager = ChannelManager.getInstance();
        switch (key) {
            case "jh_channel":
                return manager.getJHChannel();
            case "channel_id":
                return manager.getChannelID();
            case "old_channel_id":
                return manager.getOldChannelID();
            case "platform":
                return manager.getPlatform();
            case "is_fx_game":
                return manager.isFxGame();
            case "is_pure_platform":
                return manager.isPurePlatform();
            case "csdkv":
                // The channel SDK version is read through getChannelXml under the name
                // YH_CHANNEL_SDK_VERSION.
                return manager.getChannelXml(YH_Application.context, "YH_CHANNEL_SDK_VERSION");
            default:
                return "";
        }
    }

    /**
     * Posts one event (for example "PAYFAIL") with its data, the role (when given) and the common
     * channel/info maps. The result is only logged.
     */
    public static void reportEvent(final String event, HashMap<String, Object> roleInfo, HashMap<String, Object> data) {
        BnLog.d("reportEvent Start , event : " + event);
        HashMap<String, Object> params = new HashMap<>();
        // The identity fields sit beside the encoded payloads; all of them go into the sign below.
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("event", event);
        // A null data or role map is sent as "" rather than as an encoded empty object.
        params.put("data", data == null ? "" : HttpParam.map2JsonURLEncodeString(data));
        params.put("role", roleInfo == null ? "" : HttpParam.map2JsonURLEncodeString(roleInfo));
        // Both common maps are rebuilt here, so each report carries the device and channel state
        // as it is at report time.
        params.put("channel", HttpParam.map2JsonURLEncodeString(getChannelParams()));
        params.put("info", HttpParam.map2JsonURLEncodeString(getInfoParams()));
        // Must stay after every other put: getSign sees only the entries already in the map, so a
        // field added after this line would be left out of the signature.
        params.put("sign", MyCommon.getSign(params));
        // The post is asynchronous, so reportEvent returns before any reply arrives. Success and
        // failure are only logged, and there is no retry.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REPORT_EVENT, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {
                BnLog.d("reportEvent " + event + " Response : " + result);
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                BnLog.d("reportEvent " + event + " Fail , msg : " + msg);
            }
        });
    }
}
