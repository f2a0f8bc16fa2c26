/*
 * Wraps the SharedPreferences file named "fx_" plus the given name, with typed getters that
 * default to "", 0, 0L or false and setters that commit synchronously. If the constructor cannot
 * reach YH_Application.context or its preferences, both fields stay null and every method returns
 * its default or does nothing. Names get the same prefix as in DataStore, so both classes built
 * with one name share a file.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.BnLog;

public final class SharedPrefStore {
  private String prefName = "";
  private SharedPreferences prefs = null;
  private SharedPreferences.Editor editor;

  /**
   * Any failure here only logs; the resulting no-op instance is indistinguishable from a working
   * one to callers.
   */
  public SharedPrefStore(String name) {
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
   * commit blocks until the value is written to disk.
   */
  public final void putString(String key, String str) {
    if (this.editor == null) {
      return;
    }
    BnLog.d("SharePreDataUtils", "save data");
    String log = "save data, name: " + this.prefName + ", key: " + key + ", data: " + str;
    BnLog.hideLog("SharePreDataUtils", log);
    this.editor.putString(key, str);
    this.editor.commit();
  }

  public final String getString(String key) {
    if (this.prefs == null) {
      return "";
    }
    // A missing key and a stored empty string both return "".
    String result = this.prefs.getString(key, "");
    BnLog.d("SharePreDataUtils", "get data");
    String log = "get data, name: " + this.prefName + ", key: " + key + ", data: " + result;
    BnLog.hideLog("SharePreDataUtils", log);
    return result;
  }

  public final void putInt(String key, int i) {
    if (this.editor == null) {
      return;
    }
    this.editor.putInt(key, i);
    this.editor.commit();
  }

  /**
   * A missing key returns 0, the same as a stored 0.
   */
  public final int getInt(String key) {
    if (this.prefs == null) {
      return 0;
    }
    return this.prefs.getInt(key, 0);
  }

  public final void putBoolean(String key, boolean var) {
    if (this.editor == null) {
      return;
    }
    this.editor.putBoolean(key, var);
    this.editor.commit();
  }

  public final boolean getBoolean(String key) {
    if (this.prefs == null) {
      return false;
    }
    return this.prefs.getBoolean(key, false);
  }

  public final void putLong(String key, long var) {
    if (this.editor == null) {
      return;
    }
    this.editor.putLong(key, var);
    this.editor.commit();
  }

  public final long getLong(String key) {
    if (this.prefs == null) {
      return 0L;
    }
    return this.prefs.getLong(key, 0L);
  }

  /**
   * Same lookup as getString, without logging.
   */
  public final String getStringValue(String key) {
    if (this.prefs == null) {
      return "";
    }
    return this.prefs.getString(key, "");
  }

  public final void remove(String key) {
    if (this.editor == null) {
      return;
    }
    BnLog.d("SharePreDataUtils", "delete data");
    String log = "delete data, name: " + this.prefName + ", key: " + key;
    BnLog.hideLog("SharePreDataUtils", log);
    this.editor.remove(key);
    this.editor.commit();
  }

  /**
   * Keeps the key with an empty value rather than removing it.
   */
  public final void clearValue(String key) {
    putString(key, "");
  }
}
