/*
 * Produces a device identifier and keeps it in three places: a field on the singleton, the
 * "fx_sdk_device_id" preference, and a JSON file under ibingniao/data on external storage.
 * getDeviceId tries the field, the file (only with write-storage permission), the preference, a
 * UUID built from telephony and Android IDs, and finally a random UUID, then writes the result
 * back to the file and preference. The file holds an outer JSON object whose values are JSON texts
 * of inner key/value objects; the slot is the APK signing MD5 when isMIUI() is true and "default"
 * otherwise, and readers and writers must choose the same slot.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.Cryptography;

public final class DeviceInfoStore {
  private static final DeviceInfoStore instance = new DeviceInfoStore();
  private static String fileKey = "deviceInfo";
  /**
   * Cache for getDeviceId; once non-empty, later calls return it with no I/O or writes.
   */
  private String deviceId = "";
  private static String defaultKey = "default";
  private static String deviceIdKey = "device_id";

  public static DeviceInfoStore getInstance() {
    return instance;
  }

  /**
   * On a cache miss the result is written back to the file and the preference even when it was
   * just read from one of them, so both copies end up holding the same value.
   */
  public final String getDeviceId(Context context) {
    try {
      if (!TextUtils.isEmpty(this.deviceId)) return this.deviceId;
      // Reading the file is gated by the permission check; the write at the end only checks that
      // storage is mounted, and its failures are caught inside saveToSdCard.
      if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
        this.deviceId = readDeviceIdFromSdCard(context);
      }
      if (TextUtils.isEmpty(this.deviceId)) {
        DataStore dataStore = new DataStore("sdk_device_id");
        this.deviceId = dataStore.getString(deviceIdKey);
      }
      if (TextUtils.isEmpty(this.deviceId)) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
            Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          // Concatenating with "" turns a null result into the text "null", so these values are
          // never null and the emptiness check below only rejects truly empty strings. Without
          // phone-state permission the telephony calls can throw a SecurityException, which lands
          // in the catch and leads to the random fallback.
          String imei = "" + telephonyManager.getDeviceId();
          String simSerial = "" + telephonyManager.getSimSerialNumber();
          String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
          // High 64 bits are androidId's hash, sign-extended; low 64 bits put imei's hash in the
          // top half and simSerial's hash in the bottom half. The mask stops sign extension: with
          // imei hash 1 and sim hash -1 the low part is 0x00000001FFFFFFFF, while without it -1
          // would fill all 64 bits and erase the imei half.
          this.deviceId = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xFFFFFFFFL)).toString();
          if ((TextUtils.isEmpty(imei)) || (TextUtils.isEmpty(simSerial)) || (TextUtils.isEmpty(androidId))) {
            this.deviceId = "";
          }
        }
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    // The random value is persisted below, so later runs reuse it instead of generating a new one.
    if (TextUtils.isEmpty(this.deviceId)) {
      this.deviceId = UUID.randomUUID().toString();
      BnLog.d("DeviceInfoModel", "Random DeviceID Success , DeviceID : " + this.deviceId);
    }
    BnLog.d("DeviceInfoModel", "get device_id success, DeviceID : " + deviceId);
    saveToSdCard(context, deviceIdKey, this.deviceId);
    new DataStore("sdk_device_id").putString(deviceIdKey, this.deviceId);
    return this.deviceId;
  }

  /**
   * Same derivation as getDeviceId but without the cache, permission check or preference step; it
   * saves to the file only when it derived or generated an id, not when it read one.
   */
  private String getSystemDeviceId(Context context) {
    String deviceId = "";
    try {
      // 1.尝试读取SdCard中的DeviceId
      deviceId = readDeviceIdFromSdCard(context);
      if (TextUtils.isEmpty(deviceId)) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
            Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          String imei = "" + telephonyManager.getDeviceId();
          String simSerial = "" + telephonyManager.getSimSerialNumber();
          String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
          deviceId = new UUID(
              androidId.hashCode(), ((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xFFFFFFFFL)).toString();
          if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(simSerial) || TextUtils.isEmpty(androidId)) {
            deviceId = "";
          }
          if (!TextUtils.isEmpty(deviceId)) {
            BnLog.d("[SD Card] getSystem DeviceID Success , DeviceID : " + deviceId);
            saveToSdCard(context, deviceIdKey, deviceId);
          }
        }
      }
    } catch (Throwable e) {
      // ignored, a random id is used below
    }
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = UUID.randomUUID().toString();
      BnLog.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
      saveToSdCard(context, deviceIdKey, deviceId);
    }
    return deviceId;
  }

  /**
   * Returns "" when the file is missing or unparsable, when the expected slot is absent, or when
   * the inner object lacks the device_id key, since optString gives "" for a missing key.
   */
  private String readDeviceIdFromSdCard(Context context) {
    String deviceId = "";
    try {
      JSONObject storedDeviceIdObject = readSdCardJson(deviceIdKey);
      if (storedDeviceIdObject != null) {
        if (AndroidOSInfo.isMIUI() && storedDeviceIdObject.has(ApkInfo.getSignMd5Str(context))) {
          BnLog.d(
              "[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(context));
          String dStr = storedDeviceIdObject.optString(ApkInfo.getSignMd5Str(context), "");
          JSONObject jo = new JSONObject(dStr);
          deviceId = jo.optString(deviceIdKey);
        } else if (!AndroidOSInfo.isMIUI() && storedDeviceIdObject.has(defaultKey)) {
          String dStr = storedDeviceIdObject.optString(defaultKey, "");
          JSONObject jo = new JSONObject(dStr);
          deviceId = jo.optString(deviceIdKey);
        }
        BnLog.d("[SD Card] : SD Card Data , device_id : " + deviceId);
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return deviceId;
  }

  /**
   * key is used only in log text; every call reads the same file, named Cryptography.md5(fileKey).
   * Any failure, including a missing file or invalid JSON, returns null.
   */
  private static JSONObject readSdCardJson(String key) {
    try {
      StringBuilder sb = new StringBuilder();
      String path = Environment.getExternalStorageDirectory() + "/ibingniao/data";
      String fileName = Cryptography.md5(fileKey);
      File f = new File(path + "/" + fileName);
      // 打开文件（读流）
      BufferedReader br = new BufferedReader(new FileReader(f));
      String line = br.readLine();
      while (line != null) {
        sb.append(line);
        line = br.readLine();
      }
      br.close();
      BnLog.d("[SD Card] : get " + key + " Data Success");
      return new JSONObject(sb.toString());
    } catch (Throwable e) {
      BnLog.catchLog("[SD Card] : get SD Card : " + key + " File Fail , Data Exception", e);
      return null;
    }
  }

  /**
   * Read-modify-write: other keys in the chosen slot and other slots survive, but a missing or
   * unparsable file is replaced by a document holding only this value.
   */
  private void saveToSdCard(Context context, String key, Object value) {
    try {
      JSONObject currentGame;
      BnLog.d("[SD Card] : start Sava " + key + " Data");

      // Checks only the mount state, not the storage permission.
      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        BnLog.d("[SD Card] : No Permission Read SD Card , " + key + " Sava Data Fail");
        return;
      }
      JSONObject jObject = readSdCardJson(key);
      if (jObject == null) {
        jObject = new JSONObject();
        currentGame = new JSONObject();
      } else {
        if (AndroidOSInfo.isMIUI() && jObject.has(ApkInfo.getSignMd5Str(context))) {
          BnLog.d(
              "[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(context));
          currentGame = new JSONObject(jObject.optString(ApkInfo.getSignMd5Str(context)));
        } else if (!AndroidOSInfo.isMIUI() && jObject.has(defaultKey)) {
          currentGame = new JSONObject(jObject.optString(defaultKey));
        } else {
          currentGame = new JSONObject();
        }
      }
      currentGame.put(key, value);
      if (AndroidOSInfo.isMIUI()) {
        // The inner object is stored as a JSON string, not a nested object, matching the readers
        // that parse optString(...) again.
        jObject.put(ApkInfo.getSignMd5Str(context), currentGame.toString());
      } else {
        jObject.put(defaultKey, currentGame.toString());
      }
      String path = Environment.getExternalStorageDirectory() + "/ibingniao/data";
      File f = new File(path);
      if (!f.exists()) {
        f.mkdirs();
      }
      String fileName = Cryptography.md5(fileKey);

      // FileWriter truncates, so the whole outer document is rewritten each time.
      try (FileWriter writer = new FileWriter(f + "/" + fileName)) {
        writer.flush();
        writer.write(jObject.toString());
      }
      BnLog.d("[SD Card] : " + key + " Data Sava SD Card Success");
    } catch (Throwable e) {
      BnLog.catchLog("[SD Card] : Sava SD Card Fail , " + key + " Data Exception", e);
    }
  }
}
