/*
 * Process-wide singleton that holds the SDK's identity and the channel settings the rest of the
 * SDK reads. init stores the first Context it receives, creates DeviceInfo, starts fetching the
 * advertising ID and reads the game version from the channel XML; later calls to init change
 * nothing. Identity getters delegate to SdkInfo, ApkInfo or DeviceInfo using that Context, and
 * some fall back to YH_Application.context when it is null. The device getters need init first,
 * because deviceInfo is null until then. Most other fields are plain values set from elsewhere,
 * and the raw config strings are cached on first use.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.DeviceInfoStore;

@SuppressLint("StaticFieldLeak")
public class ChannelManager {
    private static final ChannelManager instance;
    /**
     * Static, so the first Context given to init is shared by all callers for the life of the
     * process.
     */
    private static Context context = null;
    private static DeviceInfo deviceInfo;

    /**
     * Used only by the channel getters below, where "17" together with a gdt SDK build adds the
     * "gdt_" prefix.
     */
    private String oldChannelID;
    private JSONObject channelInfo;
    private String platform;//平台
    private String gameVersion;
    private String platformData;
    private String orientation;

    private String h5GameUrl;
    private String gameSpiritUrl;
    private String sVipUrl;
    private String toBnAppKey;
    private JSONArray replaceH5Url;
    private JSONObject initData;
    private JSONObject initVerify_v3;

    private boolean isBuyActivity = false;
    private boolean isSwChannel = false;
    private boolean isShowGameSpiritButton = false;
    private boolean isShowSvipButton = false;

    /**
     * Integer flags stored as given; isOpenGdtBuy equal to 1 additionally gates the prefix in
     * getJHChannelGdt, and real-name defaults to on (1).
     */
    private int isChecking = 0;
    private int isOpenGdtBuy = 0;
    private int isOpenRealName = 1;

    /**
     * Raw config strings loaded lazily; an empty load is retried on the next call, and once
     * loaded, the Context passed to later calls is ignored.
     */
    private String config;
    private String sdkConfig;
    private HashMap<String, Object> loginRspExtra;
    private static final String MY_SDK_VERSION = "2.3.6.1";
    private HashMap<String, Object> role_info = null;

    static {
        instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    public ChannelManager() {
    }

    public void init(Context context) {
        if (ChannelManager.context == null) {
            BnLog.i("YINGHUN SDK INIT");
            BnLog.i("YINGHUN SDK Version: " + getMySDKVersion());
            ChannelManager.context = context;
            deviceInfo = DeviceInfo.getInstance(context);
            deviceInfo.fetchADID();
            gameVersion = getChannelXml(context, "YH_VERSION");
        } else {
            BnLog.d("ChannelManager init 不重复初始化");
        }
    }

    /**
     * 游戏唯一id
     */
    public String getGameID() {
        if (context != null) {
            return SdkInfo.getInstance().getGameID(context);
        } else {
            return SdkInfo.getInstance().getGameID(YH_Application.context);
        }
    }

    /**
     * 渠道id
     * ChannelID
     */
    public String getChannelID() {
        // When the switch flag is set, the ID is always "2", whatever SdkInfo holds.
        if (isSwChannel) {
            BnLog.i("SwitchChannel , ChannelID : 2");
            return "2";
        }
        if (context != null) {
            return SdkInfo.getInstance().getChannelId(context);
        } else {
            return SdkInfo.getInstance().getChannelId(YH_Application.context);
        }
    }

    public String getOldChannelID() {
        return TextUtils.isEmpty(oldChannelID) ? "" : oldChannelID;
    }

    public void setOldChannelID(String channelID) {
        oldChannelID = channelID;
    }

    public boolean isShowGameSpiritButton() {
        return isShowGameSpiritButton;
    }

    public void setShowGameSpiritButton(boolean isShowGameSpiritButton) {
        this.isShowGameSpiritButton = isShowGameSpiritButton;
    }

    public boolean isShowSvipButton() {
        return isShowSvipButton;
    }

    public void setShowSvipButton(boolean isShowSvipButton) {
        this.isShowSvipButton = isShowSvipButton;
    }

    /**
     * 支付签名key
     */
    public String getPaySign() {
        // Falls back to the sign key when no pay sign is configured; unlike getAppID, this does
        // not fall back to YH_Application.context.
        String paySign = SdkInfo.getInstance().getPaySign(context);
        if (TextUtils.isEmpty(paySign)) {
            paySign = SdkInfo.getInstance().getSignKey(context);
        }
        return paySign;
    }

    /**
     * AppID
     */
    public String getAppID() {

        if (context != null) {
            return SdkInfo.getInstance().getAppID(context);
        } else {
            return SdkInfo.getInstance().getAppID(YH_Application.context);
        }
    }

    public String getBnAppKey() {
        return SdkInfo.getInstance().getBnAppKey(context);
    }

    public String getBnAppID() {
        return SdkInfo.getInstance().getBnAppID(context);
    }

    public String getJHChannel() {
        Context qdContext = context;
        if (context == null) {
            qdContext = YH_Application.context;
        }
        // A bn_channel.txt file in META-INF takes precedence, and SdkInfo is used only when that
        // is empty.
        String channelStr = ApkInfo.getMetaInfFile(qdContext, "bn_channel.txt");
        if (TextUtils.isEmpty(channelStr)) {
            channelStr = SdkInfo.getInstance().getJHChannel(qdContext);
        }
        // Example: channel "abc", old channel ID "17" and a gdt SDK build give "gdt_abc"; any
        // other old ID leaves "abc".
        if ((!TextUtils.isEmpty(getOldChannelID())) && getOldChannelID().equals("17") && isGdtSdk(qdContext)) {
            channelStr = "gdt_" + channelStr;
        }
        return channelStr;
    }

    public String getJHChannelGdt() {
        Context qdContext = context;
        if (context == null) {
            qdContext = YH_Application.context;
        }
        String channelStr = ApkInfo.getMetaInfFile(qdContext, "bn_channel.txt");
        if (TextUtils.isEmpty(channelStr)) {
            channelStr = SdkInfo.getInstance().getJHChannel(qdContext);
        }
        // Same as getJHChannel, but the prefix is also gated by isOpenGdtBuy == 1, so with the
        // flag at 0 the result stays "abc".
        if ((!TextUtils.isEmpty(getOldChannelID())) && getOldChannelID().equals("17") && isGdtSdk(qdContext) && isOpenGdtBuy == 1) {
            channelStr = "gdt_" + channelStr;
        }
        return channelStr;
    }


    /**
     * DeviceID 设备ID
     */
    public String getDeviceId() {
        // A null or empty stored ID is returned as "".
        String deviceID = DeviceInfoStore.getInstance().getDeviceId(context);
        if (!TextUtils.isEmpty(deviceID)) {
            return deviceID;
        }
        return "";
    }


    public String getADID() {
        return deviceInfo.getAD_ID();
    }

    /**
     * AndroidID
     */
    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }


    /**
     * 获取IMEI
     */
    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    /**
     * 获取AppName
     */
    public String getAppName() {
        return ApkInfo.getAppName(context);
    }

    /**
     * 获取Apk包名
     */
    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }


    /**
     * 获取AppVersion
     */
    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    /**
     * 获取getApkVersionCode
     */
    public int getApkVersionCode() {
        return ApkInfo.getVersionCode(context);
    }

    /**
     * 获取DeviceName
     */
    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }


    /**
     * 获取getLocalIpAddress
     */
    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }

    /**
     * 获取getMACAddress
     */
    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }

    /**
     * 获取AndroidVersion
     */
    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    /**
     * 获取AndroidSDKLevel
     */
    public String getAndroidSDKLevel() {
        // Concatenation turns the int API level into a string, for example 33 becomes "33".
        return "" + AndroidOSInfo.getAndroidSDKInt();
    }

    public static boolean isDebugEnble(Context ctx) {
        return SdkInfo.isDebugEnable(ctx);
    }

    /**
     * 平台
     */
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String data) {
        platform = data;
    }

    public String getPlatformData() {
        return platformData;
    }

    public void setPlatformData(String data) {
        platformData = data;
    }

    public JSONObject getChannelInfo() {
        // Never returns null; a missing or null-set value is replaced by an empty object that is
        // kept for later calls.
        if (channelInfo == null) {
            channelInfo = new JSONObject();
        }
        return channelInfo;
    }

    public void setChannelInfo(JSONObject data) {
        channelInfo = data;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
        // "0" asks YH_Common for sensor portrait and "1" for sensor landscape; any other value is
        // only stored and leaves YH_Common unchanged.
        if (!TextUtils.isEmpty(orientation) && orientation.equals("0")) {
            YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (!TextUtils.isEmpty(orientation) && orientation.equals("1")) {
            YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public String getH5GameUrl() {
        return h5GameUrl;
    }

    public void setH5GameUrl(String data) {
        h5GameUrl = data;
    }

    public String getGameSpiritUrl() {
        return gameSpiritUrl;
    }

    public void setGameSpiritUrl(String data) {
        gameSpiritUrl = data;
    }

    public String getSvipUrl() {
        return sVipUrl;
    }

    public void setSvipUrl(String data) {
        sVipUrl = data;
    }

    public String getToBnAppKey() {
        return toBnAppKey;
    }

    public void setToBnAppKey(String data) {
        toBnAppKey = data;
    }

    public boolean getSwitchChannel() {
        return isSwChannel;
    }

    public void setSwitchChannel(boolean data) {
        isSwChannel = data;
    }

    public int getIsChecking() {
        return isChecking;
    }

    public void setIsChecking(int data) {
        isChecking = data;
    }

    public int getIsOpenGdtBuy() {
        return isOpenGdtBuy;
    }

    public void setIsOpenGdtBuy(int data) {
        isOpenGdtBuy = data;
    }

    public int getIsOpenRealName() {
        return isOpenRealName;
    }

    public void setIsOpenRealName(int data) {
        isOpenRealName = data;
    }

    public JSONObject getInitVerify_v3() {
        if (initVerify_v3 == null) {
            initVerify_v3 = new JSONObject();
        }
        return initVerify_v3;
    }

    public String getInitVerify_v3(String key) {
        // Returns "" for a missing key, so callers cannot tell an absent key from an empty value.
        if (getInitVerify_v3().has(key)) {
            return getInitVerify_v3().optString(key, "");
        } else {
            return "";
        }
    }

    public void setInitVerify_v3(JSONObject data) {
        initVerify_v3 = data;
    }

    public JSONArray getReplaceH5Url() {
        return replaceH5Url;
    }

    public void setReplaceH5Url(JSONArray data) {
        replaceH5Url = data;
    }

    public HashMap<String, Object> getLoginRspExtra() {
        // Created lazily so that callers can put entries without a null check.
        if (loginRspExtra == null) {
            loginRspExtra = new HashMap<>();
        }
        return loginRspExtra;
    }

    public void setLoginRspExtra(HashMap<String, Object> data) {
        loginRspExtra = data;
    }

    public boolean isGdtSdk(Context context) {
        return SdkInfo.getInstance().getIsGdtSdk(context);
    }

    /**
     * 初始化数据
     */
    public JSONObject getInitData() {
        return initData;
    }

    /**
     * 初始化数据
     */
    public void setInitData(JSONObject data) {
        initData = data;
    }

    public void setRole_info(HashMap<String, Object> jsondata) {
        this.role_info = jsondata;
    }

    public HashMap<String, Object> getRole_info() {
        return role_info;
    }

    public boolean isBuyActivity() {
        return isBuyActivity;
    }

    public void setBuyActivity(boolean buyActivity) {
        isBuyActivity = buyActivity;
    }

    public String getChannelConfig(Context mContext, String key) {
        if (TextUtils.isEmpty(config)) {
            config = SdkInfo.getInstance().getConfig(mContext);
        }
        // The value is looked up in the cached config JSON and logged before it is returned.
        String value = MyCommon.getJsonDataValue(config, key);
        BnLog.i("Get Channel Config Info : " + key + " ===> " + value);
        return value;
    }

    public String getSDKConfig(Context mContext, String key) {
        if (TextUtils.isEmpty(sdkConfig)) {
            sdkConfig = SdkInfo.getInstance().getSDKConfig(mContext);
        }
        return MyCommon.getJsonDataValue(sdkConfig, key);
    }

    public String getChannelXml(Context mContext, String key) {
        String value = SdkInfo.getInstance().getChannelXml(mContext, key);
        BnLog.i("Get Channel XML , Config Info : " + key + " ===> " + value);
        return value;
    }

    public boolean isPurePlatform() {
        boolean purePlatform = false;
        try {
            // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
            // true and "yes" or "1" gives false; a parse error or an empty value keeps the
            // default.
            String isPurePlatformStr = getInstance().getSDKConfig(context, "IS_PURE_BN");
            if (!TextUtils.isEmpty(isPurePlatformStr)) {
                purePlatform = Boolean.parseBoolean(isPurePlatformStr);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return purePlatform;
    }

    public boolean isFxGame() {
        // Defaults to true when the key is absent or empty, but any non-empty value other than
        // "true" makes it false.
        boolean isFxGame = true;
        try {
            String isFxGameStr = getInstance().getSDKConfig(context, "IS_FX_GAME");
            if (!TextUtils.isEmpty(isFxGameStr)) {
                isFxGame = Boolean.parseBoolean(isFxGameStr);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return isFxGame;
    }

    public boolean isChannelB() {
        boolean isChannelB = false;
        try {
            String isChannelBStr = getInstance().getSDKConfig(context, "IS_CHANNEL_B");
            if (!TextUtils.isEmpty(isChannelBStr)) {
                isChannelB = Boolean.parseBoolean(isChannelBStr);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return isChannelB;
    }

    public boolean isRequestYh() {
        // Example: not fx, not pure and not switched gives true; not fx and pure gives false; fx
        // gives true regardless of the other two.
        return isFxGame() || (!isPurePlatform() && !getSwitchChannel());
    }

    public String getMySDKVersion() {
        return MY_SDK_VERSION;
    }

}
