/*
 * Returns the MAC as text, trying WifiManager's connection info first and the wlan0 network
 * interface second. It never throws: errors are printed and give "".
 */
package com.dallalia.project.statistics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address.
 */
public class MacUtils {

    /**
     * From WifiManager, else from the wlan0 interface; "" when neither gives one.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // A null address or 02:00:00:00:00:00 counts as no answer and falls through to the
            // interface scan.
            if (info != null && info.getMacAddress() != null && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
                return info.getMacAddress();
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    // Each byte prints as two upper-case hex digits, negatives as unsigned, so
                    // {0x0A, -1} gives 0A:FF: before the trailing colon is cut.
                    text.append(String.format("%02X:", b));
                }
                return text.length() > 0 ? text.substring(0, text.length() - 1) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
