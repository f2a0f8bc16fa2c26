/*
 * Reads the app's configuration from two places, the manifest meta-data of the running package and
 * text files under the assets folder, and hands it out through one eagerly created instance. Each
 * key-specific meta-data getter caches its first successful read in a static field. Later calls
 * then return that value without asking the PackageManager, while a failed read leaves the field
 * null so the next call tries again. Failures are logged through BnLog and turned into an empty
 * string or false rather than thrown. It also holds a process-wide screen orientation value that
 * callers set and read.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * SDK信息
 */
public class SdkInfo {

    /**
     * Created when the class loads; the cached values below are static, so they are shared by the
     * whole process whichever reference reaches them.
     */
    private static SdkInfo instance = new SdkInfo();

    public static SdkInfo getInstance() {
        return instance;
    }

    private SdkInfo() {
    }

    private static final String XML_BN_APP_KEY     = "BN_APPKEY";
    private static final String XML_BN_APP_ID      = "BN_APPID";
    private static final String XML_JH_CHANNEL     = "JUNHAI Channel";

    private static final String XML_YH_APP_ID = "YH_APP_ID";
    private static final String XML_YH_CHANNEL_ID = "YH_CHANNEL_ID";
    private static final String XML_YH_GAME_ID = "YH_GAME_ID";
    private static final String XML_YH_PAY_SIGN = "YH_PAY_SIGN";
    private static final String XML_YH_SIGN_KEY = "YH_SIGN_KEY";

    private static final String XML_YH_DEBUG       = "BN_DEBUG";

    private static String bn_app_key = null;
    private static String bn_app_id = null;
    private static String jh_channel = null;

    /**
     * Each of these stays null until its getter reads the key successfully; after that the getter
     * returns early, so a value cannot change within one process.
     */
    private static String gameID = null;     //从Meta中获取
    private static String appID = null;      //从Meta中获取
    private static String channelID = null;  //从Meta中获取
    private static String paySign = null;    //从Meta中获取
    private static String signKey = null;    //从Meta中获取

    public String getGameID(Context context) {
        try {
            if (gameID != null) {
                return gameID;
            }
            // Only this getter checks for a null context, logging and returning null, whereas
            // every other failure, including a missing key, ends in the empty string below.
            if (context == null) {
                BnLog.e("context is null");
                return null;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the key is absent, or the application has no meta-data at all, the lookup yields
            // null and toString throws; the catch turns that into "" and gameID stays null, so a
            // later call retries.
            gameID = appInfo.metaData.get(XML_YH_GAME_ID).toString();
            return gameID;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML game_id, Throwable. " + e.getMessage(), e);
        }

        return "";
    }

    public String getAppID(Context context) {
        try {
            if (appID != null) {
                return appID;
            }

            // With a null context this line throws and the catch returns the empty string; the
            // same holds for each getter below.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appID = appInfo.metaData.get(XML_YH_APP_ID).toString();
            return appID;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML app_id, Throwable. " + e.getMessage(), e);

        }
        return "";
    }

    public String getChannelId(Context context) {
        try {
            if (channelID != null) {
                return channelID;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelID = appInfo.metaData.get(XML_YH_CHANNEL_ID).toString();
            return channelID;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML channel_id, Throwable. " + e.getMessage(), e);

        }
        return "";
    }

    public String getPaySign(Context context) {
        try {
            if (paySign != null) {
                return paySign;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            paySign = appInfo.metaData.get(XML_YH_PAY_SIGN).toString();
            return paySign;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML pay_sign, Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    public String getSignKey(Context context) {
        try {
            if (signKey != null) {
                return signKey;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            signKey = appInfo.metaData.get(XML_YH_SIGN_KEY).toString();
            return signKey;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML sign_key, Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    public String getBnAppKey(Context context){
        try {
            if (bn_app_key != null) {
                return bn_app_key;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_key = appInfo.metaData.get(XML_BN_APP_KEY).toString();
            return bn_app_key;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML bn_app_key, Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    public String getBnAppID(Context context){
        try {
            if (bn_app_id != null) {
                return bn_app_id;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_id = appInfo.metaData.get(XML_BN_APP_ID).toString();
            return bn_app_id;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML bn_app_id, Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    public String getJHChannel(Context context) {
        try {
            if (jh_channel != null) {
                return jh_channel;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            jh_channel = appInfo.metaData.get(XML_JH_CHANNEL).toString();
            return jh_channel;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML jh_channel, Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    /**
     * Unlike the getters above, this reads the caller's key on every call and caches nothing.
     */
    public String getChannelXml(Context context,String select) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String res = appInfo.metaData.get(select).toString();
            // A value beginning with YH_ loses those three characters, so "YH_100" becomes "100";
            // a value without the prefix is returned as is.
            if(res.startsWith("YH_")){
                BnLog.d("获取渠道参数 带 YH_");
                res = res.substring(3,res.length());
            }else{
                BnLog.d("获取渠道参数 不带 YH_");
            }
            return res;
        } catch (Throwable e) {
            BnLog.catchLog("getChannelFromXML "+ select +", Throwable. " + e.getMessage(), e);
        }
        return "";
    }

    /**
     * Holds the last value parsed from IS_GDT_SDK; it starts false and keeps its previous value
     * when the meta-data is missing or empty.
     */
    private boolean IS_GDT_SDK = false;
    public boolean getIsGdtSdk(Context context) {
        try {
            String select = "IS_GDT_SDK";
            String isGdtSdk = getChannelXml(context,select);
            if (!TextUtils.isEmpty(isGdtSdk)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // non-empty text, such as "1", gives false.
                IS_GDT_SDK = Boolean.parseBoolean(isGdtSdk);
            }
            BnLog.d("getIsGdtSdk : " + IS_GDT_SDK);
        } catch (Throwable e) {
            BnLog.catchLog("Read TouTiaoSdk Failed", e);
        }
        return IS_GDT_SDK;
    }

    public static boolean getDebug() {
        return false;
    }

    public static boolean isDebugEnable(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getBoolean yields false when BN_DEBUG is missing or not stored as a boolean,
            // and a missing meta-data Bundle throws into the catch, which also leaves false.
            isDebug = appInfo.metaData.getBoolean(XML_YH_DEBUG);
        } catch (PackageManager.NameNotFoundException e) {
            BnLog.catchLog(e);
        } catch (Throwable e) {
            BnLog.catchLog(e);

        }
        return isDebug;
    }

    /**
     * LANDSCAPE until setOrientation is called; it is static although its accessors are instance
     * methods, so every reference sees the same value.
     */
    private static int SCREEN_ORIENTATION = SdkInfo.LANDSCAPE;


    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String MY_SDK_VERSION = "my_sdk_version";

    /**
     * 传感器：根据用户设备的方向自动旋转屏幕
     */
    public static final int SENSOR = 4;

    /**
     * 横版
     */
    public static final int LANDSCAPE = 6;

    /**
     * 竖版
     */
    public static final int PORTRAIT = 7;

    /**
     * Stores the value as given; nothing checks it against SENSOR, LANDSCAPE or PORTRAIT.
     */
    public void setOrientation(int screen_orientation) {
        SCREEN_ORIENTATION = screen_orientation;
    }

    public int getOrientation() {
        return SCREEN_ORIENTATION;
    }

    public String getAccessConfig(Context context, String path) {
        return getJson(context, path);
    }

    /**
     * Each config getter here differs only in the fixed asset path it passes to getJson, so the
     * joining and empty-on-failure rules of getJson apply to all of them.
     */
    public String getConfig(Context context) {
        String path = "yhsdk/config/channel_config.json";
        return getJson(context, path);
    }


    public String getSDKConfig(Context context) {
        String path = "yhsdk/config/yh_sdk_config.json";
        return getJson(context, path);
    }


    public String getPermissionConfig(Context context) {
        String path = "yhsdk/config/permission_config.json";
        return getJson(context, path);
    }

    public String getGamePermissionConfig(Context context) {
        String path = "yhsdk/config/game_permission_config.json";
        return getJson(context, path);
    }

    public String getBn3xConfig(Context context) {
        String path = "yhsdk/config/yh_version.json";
        return getJson(context, path);
    }

    /**
     * Reads the asset at path, relative to the assets root, line by line and concatenates the
     * lines with no separator, then trims the ends; for example the lines `{` and `  "a": 1}`
     * become `{  "a": 1}`. A missing file or read error returns the empty string, so callers
     * cannot tell a missing file from an empty one.
     */
    private String getJson(Context context, String path) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager am =context.getAssets();
        String line;
        // Try-with-resources closes the reader, and with it the asset stream, on success and on
        // failure alike.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(path)))) {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            BnLog.catchLog(e);
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return "";
        }
        return stringBuilder.toString().trim();
    }

    /**
     * 读取assets下的txt文件，返回utf-8 String
     * @param context
     * @param fileName
     * @return
     */
    public String readAssetsTxt(Context context, String fileName) {
        // Sizes the buffer from available() and decodes the bytes as UTF-8; any exception, such as
        // a missing file, gives the empty string.
        try {
            InputStream is = context.getAssets().open(fileName);
            //获取文件的字节数
            int lenght = is.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

}
