/*
 * Reads device identifiers and network details from Android system services through a singleton
 * whose Context is replaced on every getInstance call, so later calls use whichever Context was
 * passed last. The advertising id is loaded asynchronously by fetchADID and stays an empty string
 * until that thread finishes; the other getters query the system each time they are called.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

@SuppressLint({"NewApi", "HardwareIds", "StaticFieldLeak"})
public class DeviceInfo {

    private static DeviceInfo ourInstance = new DeviceInfo();
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static DeviceInfo getInstance(Context c) {
        // Overwrites the static Context shared by all getters, including one read by a fetch
        // thread that is already running.
        context = c;
        return ourInstance;
    }

    private DeviceInfo() {
    }

    public String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "samsung" with model "SM-G960F" gives "Samsung SM-G960F"; the
        // check is case-sensitive, so only a model starting with the exact manufacturer text is
        // returned on its own.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (null == s || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Strings already starting with an upper-case letter come back unchanged.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return String.valueOf(Character.toUpperCase(first)) + s.substring(1);
        }
    }

    public String getAndroidID() {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAD_ID() {
        return advertisingId;
    }

    private static String advertisingId = "";

    /**
     * Fetches the advertising id on a background thread.
     */
    public void fetchADID() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // Any failure leaves the previous value, initially empty, in place.
                    advertisingId = adInfo.getId();
                    boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                    BnLog.i("advertisingId" + advertisingId);
                    BnLog.i("optOutEnabled" + optOutEnabled);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        }).start();
    }


    public String getIMEI() {
        String imei = "";
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A failure here, such as a missing permission, is swallowed, and a null or empty id
            // is likewise returned as an empty string.
            imei = tm != null ? tm.getDeviceId() : "";
        }catch (Throwable e){

        }
        if (imei == null || imei.isEmpty()) {
            return "";
        } else {
            return imei;
        }
    }

    public String getLocalIpAddress() {
        WifiManager wifi_service = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi_service != null) {
            WifiInfo wifiinfo = wifi_service.getConnectionInfo();
            return intToIp(wifiinfo.getIpAddress());
        } else {
            return "0.0.0.0";
        }
    }

    // WifiInfo gives the address with its first octet in the lowest byte.
    private String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "."
                + (i >>> 24);
    }

    public String getMACAddress(){
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        // Returns an empty string only when no WifiManager or connection info is available.
        if (info != null)
            return info.getMacAddress();
        else
            return "";
    }

}
