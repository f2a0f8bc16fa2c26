/*
 * Gathers device, app and network details for the Unity side, either as one JSON object or as
 * single values. instance() creates the singleton and init stores the application context in the
 * static _context, which all getters except getOSVersion and getMacAddress read. getStatistics
 * calls the other getters and writes thirteen keys. Failures mostly become empty strings or fixed
 * labels instead of exceptions; getStatisticsJsonString turns a JSON error into "".
 */
package com.dallalia.project.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dallalia.project.GameApplicationBase;
import com.dallalia.project.util.PlatformUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsModel {

	protected static StatisticsModel _instance = null;
	/**
	 * Static, so every instance shares it; it is set once on the first instance() call.
	 */
	protected static Context _context = null;
	
	public static StatisticsModel instance() {
		if (_instance == null) {
			_instance = new StatisticsModel();
			// init runs before the instance is returned, so _context is set before any getter can
			// use it.
			_instance.init();
		}
		return _instance;
	}
	
	protected void init() {
		_context = GameApplicationBase.GetApplication();
	}
	
	public JSONObject getStatistics() throws JSONException {
		JSONObject obj = new JSONObject();

		String os_version = android.os.Build.VERSION.RELEASE;
		String network_operator = getNetworkOperator();
		String network_state = getNetworkState();
		String device_id = getDeviceId();
		String mac_address = getMacAddress();
		String version_name = "";
		String version_code = "";
		String sdcard_write_path = "";
		String internal_write_path = "";

		// The app version and both storage paths share one try block, so a failed package lookup
		// leaves all four of them as "".
		try {
			PackageInfo info = _context.getPackageManager()
					.getPackageInfo(_context.getPackageName(), 0);
			version_name = info.versionName;
			version_code = Integer.toString(info.versionCode);

			// A null directory, for example with no SD card, is recorded as "".
			File filesDir = PlatformUtils.GetSDCardFilesDir(_context);
			if (filesDir != null) {
				sdcard_write_path = filesDir.getAbsolutePath();
			} else {
				sdcard_write_path = "";
			}
			internal_write_path = _context.getFilesDir().getAbsolutePath();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// The hardware serial is read directly from Build.
		String serial = android.os.Build.SERIAL;
		String android_id = getAndroidID();

		obj.put("os_version", os_version);
		obj.put("network_operator", network_operator);
		obj.put("network_state", network_state);
		obj.put("device_id", device_id);
		obj.put("version_name", version_name);
		obj.put("version_code", version_code);
		obj.put("manufacturer", manufacturer);
		obj.put("model", model);
		obj.put("serial", serial);
		obj.put("mac_address", mac_address);
		obj.put("sdcard_write_path", sdcard_write_path);
		obj.put("internal_write_path", internal_write_path);
		obj.put("android_id", android_id);
		return obj;
	}
	
	public String getStatisticsJsonString() {
		String json = "";
		try {
			json = this.getStatistics().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The integer versionCode is returned as a string, and a failed package lookup gives "0".
	 */
	public String getVersionCode() {
		String versionCode;
		try {
			PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			versionCode = Integer.toString(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = "0";
		}
		return versionCode;
	}

	/**
	 * Same lookup as getVersionCode, with "0" again as the fallback.
	 */
	public String getVersionName() {
		String versionName;
		try {
			PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0";
		}
		return versionName;
	}

	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * This one uses the current Unity activity rather than the stored application context.
	 */
	public String getMacAddress() {
		return MacUtils.getLocalMacAddress(UnityPlayer.currentActivity);
	}

	/**
	 * Maps the SIM operator code to a label; 46000 and 46002 share one label, and an empty or
	 * unmatched code or any exception gives "未知".
	 */
	public String getNetworkOperator() {

		String operator = "未知";

		try {
			TelephonyManager man = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = man.getSimOperator();
			if (simOperator != null && simOperator.length() > 0) {
				if (simOperator.equals("46000") || simOperator.equals("46002")) {
					// 中国移动
					operator = "中国移动";
				} else if (simOperator.equals("46001")) {
					// 中国联通
					operator = "中国联通";
				} else if (simOperator.equals("46003")) {
					// 中国电信
					operator = "中国电信";
				}
			}

		} catch (Exception e) {
			operator = "未知";
		}

		return operator;
	}


	/**
	 * A Wi-Fi network that is connected or connecting takes priority. Otherwise a connected mobile
	 * network is graded by TelephonyManager network type, so LTE gives "Mobile 4G" and an unlisted
	 * type gives "Mobile Unkown". With neither network up the result is "Unkown".
	 */
	public String getNetworkState() {
		String network;
		ConnectivityManager conMan = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			network = "WIFI";
		} else {
			// mobile data network; a device without a mobile radio has no such network info
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				TelephonyManager phoneMan = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
				int netType = phoneMan.getNetworkType();
				switch (netType) {
				// 2g
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					network = "Mobile 2G";
					break;
				// 3g
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					network = "Mobile 3G";
					break;
				// 4g
				case TelephonyManager.NETWORK_TYPE_LTE:
					network = "Mobile 4G";
					break;
				default:
					network = "Mobile Unkown";
					break;
				}
			} else {
				network = "Unkown";
			}
		}
		return network;
	}

	/**
	 * Both a refused permission and other exceptions end the same way as a null ID, as an empty
	 * string.
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// app not allowed to read device id
		} catch (Exception e) {
			// something bad happened
		}
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * A null ANDROID_ID is returned as "" so that callers always get a string.
	 */
	public String getAndroidID() {
		String android_Id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_Id == null) {
			android_Id = "";
		}
		return android_Id;
	}

}
