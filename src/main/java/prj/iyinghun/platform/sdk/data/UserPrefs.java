/*
 * Static access to the "bn_user" preferences file through one shared prefs/editor pair. init must
 * run before any other method, because every accessor dereferences the static fields without a
 * null check and would throw NullPointerException. Each write commits synchronously.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.common.BnLog;

public final class UserPrefs {
  private static SharedPreferences prefs;
  private static SharedPreferences.Editor editor;
  private static final String prefsName = "bn_user";

  public static void init(Context context) {
    BnLog.d("[init] init sharepreference");
    // Calling init again replaces both fields, and later writes go through the new editor.
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    editor = prefs.edit();
    editor.apply();
  }

  public static void putString(String key, String str) {
    editor.putString(key, str);
    editor.commit();
  }

  public static String getString(String key) {
    return prefs.getString(key, "");
  }

  private static void putInt(String key, int value) {
    editor.putInt(key, value);
    editor.commit();
  }

  private static int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  public static void putBoolean(String key, boolean var) {
    editor.putBoolean(key, var);
    editor.commit();
  }

  public static boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  private static String getStringValue(String key) {
    return prefs.getString(key, "");
  }

  private static void remove(String key) {
    editor.remove(key);
    editor.commit();
  }

  /**
   * Leaves the key present with an empty value instead of removing it.
   */
  private static void clearValue(String key) {
    putString(key, "");
  }
}
