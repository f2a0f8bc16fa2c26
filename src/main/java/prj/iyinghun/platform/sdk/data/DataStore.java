/*
 * Wraps a SharedPreferences file named "fx_" plus a caller-given name, with typed getters and
 * committing setters, and adds static helpers that mirror one JSON text between a disk file and a
 * preference entry keyed by that file's name. getJsonData prefers the file and copies it into
 * preferences; when the file is missing or not JSON it falls back to the preference and rewrites
 * the file from it, so either copy can restore the other. saveJsonData writes both copies. If the
 * constructor cannot obtain preferences, instance methods return defaults or do nothing.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.BnLog;

public class DataStore {
  /**
   * Used only in log messages; holds the prefixed name, not the one the caller passed in.
   */
  private String prefName = "";
  /**
   * Stays null if the constructor's lookup throws; each getter checks it and returns its default
   * instead.
   */
  private SharedPreferences prefs = null;
  /**
   * One editor is created per instance and reused by every write; each setter commits right after
   * its change.
   */
  private SharedPreferences.Editor editor;

  /**
   * Returns false after logging on any Throwable, including failure to open the file;
   * try-with-resources closes the writer on both paths.
   */
  private static boolean writeFile(File f, String json) {
    try {
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {
        writer.write(json);
        writer.flush();
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
      return false;
    }
    return true;
  }

  /**
   * Compares the text after the last dot exactly, with no leading dot: "a/b.json" against "json"
   * splits into ["a/b","json"] and matches, while against ".json" it does not. A path with no dot
   * is compared whole, so "json" matches "json".
   */
  private static boolean hasExtension(String fullPath, String extension) {
    try {
      if (TextUtils.isEmpty(fullPath)) return false;
      String[] parts = fullPath.split("\\.");
      if (parts.length <= 0) return false;
      return extension.equals(parts[parts.length - 1]);
    } catch (Throwable e) {
      BnLog.catchLog(e);
      return false;
    }
  }

  /**
   * Returns "" instead of throwing, so callers must treat an empty path as failure.
   */
  private static String getFilesDirPath(Context context) {
    try {
      return context.getFilesDir().getPath();
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return "";
  }

  /**
   * Context.getExternalFilesDir returns null when external storage is unavailable; the resulting
   * exception is caught and the method returns "".
   */
  private static String getExternalFilesDirPath(Context context, String name) {
    String result = "";
    try {
      result = context.getExternalFilesDir(name).getPath();
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return result;
  }

  /**
   * Only joins the storage root and dir with "/"; it does not check that storage is mounted or
   * that the directory exists.
   */
  public static String getExternalPath(String dir) {
    return Environment.getExternalStorageDirectory() + "/" + dir;
  }

  /**
   * Deletes only the direct children of path, ignoring each delete's result; a missing or
   * non-directory path ends in the catch and is only logged.
   */
  private static void deleteFilesIn(String path) {
    try {
      File f = new File(path);
      File[] files = f.listFiles();
      int count = files.length;
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          files[i].delete();
        }
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
  }

  /**
   * Lines are appended without separators, so the returned text has its line breaks removed.
   * Returns "" when the file is missing or unreadable, or when its content parses as neither a
   * JSON object nor a JSON array.
   */
  private static String readJsonFile(String path, String fileName) {
    try {
      StringBuffer sb = new StringBuffer();
      File f = new File(path, fileName);
      BufferedReader br = new BufferedReader(new FileReader(f));
      String line = br.readLine();
      while (line != null) {
        sb.append(line);
        line = br.readLine();
      }
      br.close();
      BnLog.d("File-JSON", "get data");
      BnLog.hideLog("File-JSON", "get data, path: " + path + ", data: " + sb.toString());
      // An empty result here is what makes getJsonData fall back to the preference copy.
      if (!isJsonObject(sb.toString()) && !isJsonArray(sb.toString())) {
        return "";
      }
      return sb.toString();
    } catch (Throwable e) {
      BnLog.catchLog("[File-JSON] get json form file error" + e.toString(), e);
    }
    return "";
  }

  /**
   * Creates the directory chain first; FileWriter truncates an existing file. Returns true only
   * when no step throws.
   */
  private static boolean writeJsonFile(String path, String fileName, String json) {
    try {
      File f = new File(path);
      if (!f.exists()) {
        f.mkdirs();
      }
      try (FileWriter writer = new FileWriter(path + "/" + fileName)) {
        writer.flush();
        writer.write(json);
      }
      BnLog.d("File-JSON", "save data");
      BnLog.hideLog("File-JSON", "save data, path: " + path + ", data: " + json);
      return true;
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return false;
  }

  /**
   * pref names the preference file (the constructor adds "fx_") and fileName is also the
   * preference key. Trace: a valid file is copied into preferences and returned; otherwise the
   * preference value is read, written back to the file if non-empty, and returned, which may be
   * "".
   */
  public static String getJsonData(String pref, String path, String fileName) {
    String json = "";
    try {
      json = readJsonFile(path, fileName);
      if (!TextUtils.isEmpty(json)) {
        DataStore dataStore = new DataStore(pref);
        dataStore.putString(fileName, json);
        return json;
      }
      DataStore dataStore = new DataStore(pref);
      json = dataStore.getString(fileName);
      if (!TextUtils.isEmpty(json)) {
        // The write result is ignored; the preference value is returned whether or not the file
        // could be restored.
        writeJsonFile(path, fileName, json);
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return json;
  }

  /**
   * The returned value reflects only the file write; the preference copy is written either way, so
   * false can still leave preferences updated.
   */
  public static boolean saveJsonData(String pref, String path, String fileName, String json) {
    try {
      boolean result = writeJsonFile(path, fileName, json);
      DataStore dataStore = new DataStore(pref);
      dataStore.putString(fileName, json);
      return result;
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return false;
  }

  /**
   * Removes the preference entry first, then the file. Returns true only when the file existed and
   * was deleted, so an absent file gives false even though the preference was cleared.
   */
  private static boolean deleteFile(String pref, String path, String fileName) {
    boolean result = false;
    try {
      DataStore dataStore = new DataStore(pref);
      dataStore.remove(fileName);
      File f = new File(path + "/" + fileName);
      if (f.exists()) {
        result = f.delete();
      }
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
    return result;
  }

  /**
   * Validates by parsing; null or empty input is rejected before parsing.
   */
  private static boolean isJsonObject(String data) {
    if (TextUtils.isEmpty(data)) return false;
    try {
      JSONObject obj = new JSONObject(data);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  private static boolean isJsonArray(String data) {
    if (TextUtils.isEmpty(data)) return false;
    try {
      JSONArray obj = new JSONArray(data);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Checks only the runtime grant for WRITE_EXTERNAL_STORAGE.
   */
  public static boolean hasStoragePermission(Context context) {
    return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
  }

  public DataStore() {
  }

  /**
   * Reads preferences through YH_Application.context; if that or the lookup throws, prefs and
   * editor stay null and the instance becomes a no-op store.
   */
  public DataStore(String name) {
    BnLog.d("SharePreDataUtils", "getSharepreference");
    try {
      this.prefName = ("fx_" + name);
      this.prefs = YH_Application.context.getSharedPreferences("fx_" + name, Context.MODE_PRIVATE);
      this.editor = this.prefs.edit();
      this.editor.apply();
    } catch (Throwable e) {
      BnLog.catchLog(e);
    }
  }

  /**
   * commit writes synchronously, so the value is on disk when this returns.
   */
  public void putString(String key, String str) {
    if (this.editor == null) {
      return;
    }
    BnLog.d("SharePreDataUtils", "save data");
    BnLog.hideLog("SharePreDataUtils", "save data, name: " + this.prefName + ", key: " + key + ", data: " + str);
    this.editor.putString(key, str);
    this.editor.commit();
  }

  /**
   * A missing key and a stored empty string both give "".
   */
  public String getString(String key) {
    if (this.prefs == null) {
      return "";
    }
    String result = this.prefs.getString(key, "");
    BnLog.d("SharePreDataUtils", "get data");
    BnLog.hideLog("SharePreDataUtils", "get data, name: " + this.prefName + ", key: " + key + ", data: " + result);
    return result;
  }

  public void putInt(String key, int i) {
    if (this.editor == null) {
      return;
    }
    this.editor.putInt(key, i);
    this.editor.commit();
  }

  /**
   * A missing key returns 0, which cannot be told apart from a stored 0.
   */
  public int getInt(String key) {
    if (this.prefs == null) {
      return 0;
    }
    return this.prefs.getInt(key, 0);
  }

  public void putBoolean(String key, boolean val) {
    if (this.editor == null) {
      return;
    }
    this.editor.putBoolean(key, val);
    this.editor.commit();
  }

  public boolean getBoolean(String key) {
    if (this.prefs == null) {
      return false;
    }
    return this.prefs.getBoolean(key, false);
  }

  public void putLong(String key, long val) {
    if (this.editor == null) {
      return;
    }
    this.editor.putLong(key, val);
    this.editor.commit();
  }

  public long getLong(String key) {
    if (this.prefs == null) {
      return 0L;
    }
    return this.prefs.getLong(key, 0L);
  }

  /**
   * Same lookup as getString, without the log calls.
   */
  public String getStringValue(String key) {
    if (this.prefs == null) {
      return "";
    }
    return this.prefs.getString(key, "");
  }

  public void remove(String key) {
    if (this.editor == null) {
      return;
    }
    BnLog.d("SharePreDataUtils", "delete data");
    BnLog.hideLog("SharePreDataUtils", "delete data, name: " + this.prefName + ", key: " + key);
    this.editor.remove(key);
    this.editor.commit();
  }

  /**
   * Stores "" rather than removing the key, so the entry still exists afterwards.
   */
  public void clearValue(String key) {
    putString(key, "");
  }

  public static final class PathConstants {
    private static String updateDir = "update";
    private static String rootDir = "ibingniao";
    private static String verifyNamePath = "/iyinghun/verifyname/v3";
    private static String childPlayPath = "/iyinghun/childplay/v3";
    private static String visitorLimitPath = "/iyinghun/visitorlimit/v3";
    private static String verifyNameKey = "verifyname";
    private static String childPlayKey = "childplay";
    private static String visitorLimitKey = "visitorlimit";
  }
}
