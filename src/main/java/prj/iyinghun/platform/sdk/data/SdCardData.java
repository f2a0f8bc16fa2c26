/*
 * Keeps small per-app values in JSON files on external storage so that they survive reinstalls,
 * and reports whether this launch is the first one. Each key has its own file. The file's outer
 * object maps an app ID to a string, and that string holds an inner JSON object of key/value
 * pairs, for example {"<appID>":"{\"startGameTime\":\"...\"}"}. readData loads and parses a file,
 * and saveData reads that file, changes it and writes it back. getStartGameTime and getGdtBuyNum
 * both go through this layout using the current app ID from ChannelManager.
 */
package prj.iyinghun.platform.sdk.data;

import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class SdCardData {

    private static String startGameTimeKey = "startGameTime";
    private static String gdtBuyNumKey = "gdtBuyNum";
    private static final SdCardData instance = new SdCardData();

    /**
     * Stays empty until getStartGameTime runs, then is set once to "true" or "false" and is not
     * changed by later calls.
     */
    private String startTimeFlag = "";
    //是否第一次打开游戏 ，true:是,false:不是

    public final String getStartTimeFlag() {
        return startTimeFlag;
    }

    /**
     * Eagerly created singleton; the flag above lives on it, so every caller sees the same value.
     */
    public static SdCardData getInstance() {
        return instance;
    }

    /**
     * 获取第一次启动游戏存放在SD 卡时间
     */
    public final String getStartGameTime() {
        // Returns the stored first-launch time, or stores and returns the current time; it returns
        // "" only if an exception occurs before the time is taken.
        String startGameTime = "";
        try {
            JSONObject datajson = readData(startGameTimeKey);
            // An entry for this app ID means an earlier launch saved data, so the flag becomes
            // "false" even if the stored time then turns out to be empty.
            if (datajson != null && datajson.has(ChannelManager.getInstance().getAppID())) {
                // Only the first call sets the flag, so a second call does not flip a "true" to
                // "false" once the first call has saved an entry.
                if (TextUtils.isEmpty(startTimeFlag)) {
                    startTimeFlag = "false";
                }
                // The app entry is a JSON string rather than a nested object, matching how
                // saveData writes it.
                JSONObject sdCardData = new JSONObject(datajson.optString(ChannelManager.getInstance().getAppID(), ""));
                startGameTime = sdCardData.optString("startGameTime");
                if (!TextUtils.isEmpty(startGameTime)) {
                    BnLog.d("[SD Card] : SD Card Data , startGameTime : " + startGameTime);
                    return startGameTime;
                }
            }
            // Reached when there is no file, no entry for this app, or an empty stored time;
            // saving the current time makes later calls return this same value.
            startGameTime = TimeUtil.unixTimeString();
            if (TextUtils.isEmpty(startTimeFlag)) {
                startTimeFlag = "true";
            }
            BnLog.d("[SD Card] : startGameTime , Current Time : " + startGameTime);
            saveData(startGameTimeKey, startGameTime);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return startGameTime;
    }

    /**
     * 获取广点通买量存放在SD 卡数据
     */
    public final int getGdtBuyNum() {
        // Returns 0 when the file, the app entry or the "gdtBuyNum" field is missing, since optInt
        // defaults to 0; this method never writes.
        int gdtBuyNum = 0;
        try {
            JSONObject datajson = readData(gdtBuyNumKey);
            if (datajson != null && datajson.has(ChannelManager.getInstance().getAppID())) {
                JSONObject sdCardData = new JSONObject(datajson.optString(ChannelManager.getInstance().getAppID(), ""));
                gdtBuyNum = sdCardData.optInt("gdtBuyNum");
                BnLog.d("[SD Card] : SD Card Data , gdtBuyNum : " + gdtBuyNum);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return gdtBuyNum;
    }

    /**
     * 从SD取出数据
     */
    public static JSONObject readData(String sdKey) {
        try {
            // The file is located from the key, a fixed external folder and the MD5 of the key;
            // any read or parse failure yields null.
            String sdData = DataStore.getJsonData(sdKey, DataStore.getExternalPath("ibingniao/data"), Cryptography.md5(sdKey));
            return new JSONObject(sdData);
        } catch (Throwable e) {
            BnLog.catchLog("SD Card", "get SDCard : startGameTime File Fail, Data Exception", e);
        }
        return null;
    }

    /**
     * 写入SD数据，数据存放的位置为APP_ID
     */
    public final void saveData(String key, Object value) {
        try {
            // Read-modify-write, which keeps other apps' entries and this app's other keys in the
            // same file.
            JSONObject appData = new JSONObject();
            BnLog.d("[SD Card] : start Sava " + key + " Data");
            JSONObject saveAllJson = readData(key);
            if (saveAllJson == null) {
                // A missing or unparsable file is replaced by a fresh object, so any unreadable
                // content is overwritten on save.
                saveAllJson = new JSONObject();
            } else {
                if (saveAllJson.has(ChannelManager.getInstance().getAppID())) {
                    appData = new JSONObject(saveAllJson.optString(ChannelManager.getInstance().getAppID()));
                }
            }
            appData.put(key, value);
            // Stores the inner object as a string under the app ID, which is the form readers
            // parse back with new JSONObject(optString(...)).
            saveAllJson.put(ChannelManager.getInstance().getAppID(), appData.toString());
            DataStore.saveJsonData(key, DataStore.getExternalPath("ibingniao/data"), Cryptography.md5(key), saveAllJson.toString());
            BnLog.d("[SD Card] : " + key + " Data Sava SD Card Success");
        } catch (Throwable e) {
            BnLog.catchLog("[SD Card] : Sava SD Card Fail , " + key + " Data Exception", e);
        }
    }
}
