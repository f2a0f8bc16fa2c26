/*
 * Maps a type string to SdCardData calls; only "startGameTime" is routed, so any other type reads
 * as null and saves nothing. Both methods and getInstance are private.
 */
package prj.iyinghun.platform.sdk.data;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;

public final class SdCardDataRouter {
  private static final SdCardDataRouter instance = new SdCardDataRouter();

  private static SdCardDataRouter getInstance() {
    return instance;
  }

  // 读取SDCard
  private static JSONObject readSdCardData(String paramType) {
    BnLog.d("[SD Card] : getSdCardData Type : " + paramType);
    switch (paramType) {
      case "startGameTime": {
        return SdCardData.getInstance().readData("startGameTime");
      }
      default: {
        return null;
      }
    }
  }

  // 保存数据
  private static void saveSdCardData(String type, JSONObject data) {
    BnLog.d("[SD Card] : savaSdCardData Type : " + type);
    switch (type) {
      case "startGameTime": {
        SdCardData.getInstance().saveData("startGameTime", data);
      }
      default: {

      }
    }
  }
}
