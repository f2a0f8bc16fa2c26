/*
 * Stores integer period values per app in one JSON document kept by DataStore in both an external
 * file under ibingniao/data and the "fx_periodTime" preference. The document maps each app ID from
 * ChannelManager to the JSON text of an inner object of period key to value. savePeriodTime reads
 * the document, merges one key and writes all of it back; getPeriodTime reads one value as a
 * string.
 */
package prj.iyinghun.platform.sdk.data;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class PeriodTimeStore {
  private static final PeriodTimeStore instance = new PeriodTimeStore();
  // SDCard
  private static String sdCardKey = "periodTime";

  public static PeriodTimeStore getInstance() {
    return instance;
  }

  /**
   * Returns "0" when the document or the app's entry is missing; if the entry exists but lacks
   * periodTimeKey, optString returns "" instead.
   */
  public final String getPeriodTime(String periodTimeKey) {
    String appID = ChannelManager.getInstance().getAppID();
    String periodTime = "0";
    try {
      JSONObject storedPeriodObject = readPeriodObject();
      JSONObject currentAppPeriodObject;
      if (storedPeriodObject != null && storedPeriodObject.has(appID)) {
        currentAppPeriodObject = new JSONObject(storedPeriodObject.optString(appID, ""));
        periodTime = currentAppPeriodObject.optString(periodTimeKey);
        BnLog.d("[SD Card] : SD Card Data , periodTime : " + periodTime);

        return periodTime;
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    BnLog.d("[SD Card] : SD Card periodTime , AppID Does Not Exist");
    return "0";
  }

  /**
   * getJsonData returns "" when neither copy exists; parsing "" throws, so the result is null,
   * which callers treat as an empty document.
   */
  public static JSONObject readPeriodObject() {
    try {
      String data = DataStore.getJsonData(sdCardKey, DataStore.getExternalPath("ibingniao/data"), Cryptography.md5(sdCardKey));
      return new JSONObject(data);
    } catch (Throwable e) {
      BnLog.catchLog("SD Card", "get SDCard : " + sdCardKey + " File Fail, Data Exception", e);
      return null;
    }
  }

  /**
   * The value is stored as an int but read through optString, so 30 comes back as "30".
   */
  public final void savePeriodTime(String periodTimeKey, int periodTime) {
    try {
      JSONObject currentStoredAppPeriodTime;
      BnLog.d("[SD Card] : start Sava " + sdCardKey + " Data");
      JSONObject storedPeriodObject = readPeriodObject();
      if (storedPeriodObject == null) {
        storedPeriodObject = new JSONObject();
      }

      currentStoredAppPeriodTime = new JSONObject();
      if (storedPeriodObject.has(ChannelManager.getInstance().getAppID())) {
        //将本地的数据取出继续使用
        currentStoredAppPeriodTime = new JSONObject(storedPeriodObject.optString(ChannelManager.getInstance().getAppID()));
      }

      currentStoredAppPeriodTime.put(periodTimeKey, periodTime);

      storedPeriodObject.put(ChannelManager.getInstance().getAppID(), currentStoredAppPeriodTime.toString());

      DataStore.saveJsonData(sdCardKey, DataStore.getExternalPath("ibingniao/data"), Cryptography.md5(sdCardKey), storedPeriodObject.toString());
      BnLog.d("[SD Card] : " + sdCardKey + " Data Sava SD Card Success");
    } catch (Throwable e) {
      BnLog.catchLog("[SD Card] : Sava SD Card Fail , " + sdCardKey + " Data Exception", e);
    }
  }
}
