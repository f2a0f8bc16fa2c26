/*
 * Checks the device statistics that StatisticsModel reports, both as one JSON string and through
 * its single getters, plus ChannelManager's local IP, against device conditions set on Robolectric
 * shadows. setUp starts an AppHost, grants READ_PHONE_STATE and keeps the telephony and
 * connectivity shadows, which networks() and the tests then change in place. The tests call
 * StatisticsModel.instance() again after every change and expect the new condition in the answer,
 * so the model is expected to read the device state on each call rather than once. All expected
 * strings, including the spelling "Unkown", are compared exactly.
 */
package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dallalia.project.statistics.StatisticsModel;

import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/** StatisticsModel as Unity's Lua calls it, on device conditions set through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsModelTest {
    private AppHost host;
    private Context app;
    private ShadowTelephonyManager phone;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        host = AppHost.start();
        // Granted before any test reads the phone, since reading the device id and the telephony
        // network type needs READ_PHONE_STATE on Android.
        host.grantAll(Manifest.permission.READ_PHONE_STATE);
        app = RuntimeEnvironment.getApplication();
        // Kept as fields so that the tests and networks() change the same TelephonyManager and
        // ConnectivityManager that the code under test gets from this application.
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Sets the Wi-Fi and mobile NetworkInfo states together, and gives mobileType both as the
     * mobile subtype and as the telephony network type, so the generation checked below is the
     * same whichever of the two the model reads.
     */
    private void networks(NetworkInfo.State wifi, NetworkInfo.State mobile, int mobileType) {
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, mobileType, true, mobile));
        phone.setNetworkType(mobileType);
    }

    @Test
    public void statisticsJsonCarriesEveryKey() throws Exception {
        // 46001 is one of the listed SIM operators, so network_operator is expected to be its name
        // from the table tested in networkOperatorNamesTheListedSimOperators.
        phone.setSimOperator("46001");
        phone.setDeviceId("860000000000017");
        // Wi-Fi connected and mobile disconnected, so network_state is expected to be WIFI below.
        networks(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The MAC address is set on a WifiInfo, and that WifiInfo is installed as the
        // WifiManager's connection info, where mac_address is expected to come from.
        shadowOf(wifi).setMacAddress("AC:DE:48:00:11:22");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Mounted external storage makes sdcard_write_path the external files directory; the
        // second half of the test removes the storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        JSONObject stats = new JSONObject(StatisticsModel.instance().getStatisticsJsonString());
        // Exactly 13 keys, the ones asserted below, so adding or dropping a key in the JSON fails
        // here.
        assertEquals(13, stats.length());
        assertEquals(Build.VERSION.RELEASE, stats.getString("os_version"));
        assertEquals("中国联通", stats.getString("network_operator"));
        assertEquals("WIFI", stats.getString("network_state"));
        assertEquals("860000000000017", stats.getString("device_id"));
        assertEquals("1.0.0", stats.getString("version_name"));
        // version_code is compared as the string "1", not as a number.
        assertEquals("1", stats.getString("version_code"));
        assertEquals(Build.MANUFACTURER, stats.getString("manufacturer"));
        assertEquals(Build.MODEL, stats.getString("model"));
        assertEquals(Build.SERIAL, stats.getString("serial"));
        assertEquals("AC:DE:48:00:11:22", stats.getString("mac_address"));
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), stats.getString("sdcard_write_path"));
        assertEquals(app.getFilesDir().getAbsolutePath(), stats.getString("internal_write_path"));
        assertEquals("3f5c2a9b81d04e67", stats.getString("android_id"));

        // With the storage removed, only sdcard_write_path changes: it becomes empty while
        // internal_write_path stays the files directory. The JSON is built again to see this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        stats = new JSONObject(StatisticsModel.instance().getStatisticsJsonString());
        assertEquals("", stats.getString("sdcard_write_path"));
        assertEquals(app.getFilesDir().getAbsolutePath(), stats.getString("internal_write_path"));
    }

    @Test
    public void platformLocalIpAddressIsTheWifiAddressInItsOrder() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("192.168.1.20", ChannelManager.getInstance().getLocalIpAddress());
    }

    @Test
    public void versionNameAndCodeComeFromTheManifest() {
        assertEquals("1.0.0", StatisticsModel.instance().getVersionName());
        assertEquals("1", StatisticsModel.instance().getVersionCode());
    }

    @Test
    public void networkOperatorNamesTheListedSimOperators() {
        // 46000 and 46002 share one name. An unlisted code such as 46011 and the empty operator
        // both fall back to the same unknown name.
        String[][] cases = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46001", "中国联通"}, {"46003", "中国电信"},
            {"46011", "未知"}, {"", "未知"}};
        for (String[] c : cases) {
            phone.setSimOperator(c[0]);
            // c[0] is the assertion message, so a failure names the operator code.
            assertEquals(c[0], c[1], StatisticsModel.instance().getNetworkOperator());
        }
    }

    @Test
    public void networkStateMapsWifiFirstThenTheMobileGeneration() {
        NetworkInfo.State on = NetworkInfo.State.CONNECTED;
        NetworkInfo.State off = NetworkInfo.State.DISCONNECTED;
        StatisticsModel stats = StatisticsModel.instance();
        // Wi-Fi is checked first: with both networks connected and LTE set, the answer is still
        // WIFI.
        networks(on, on, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("WIFI", stats.getNetworkState());
        // A CONNECTING Wi-Fi already counts as WIFI.
        networks(NetworkInfo.State.CONNECTING, off, 0);
        assertEquals("WIFI", stats.getNetworkState());
        // A mobile network type alone is not enough: with both networks disconnected, the result
        // is "Unkown" despite LTE.
        networks(off, off, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("Unkown", stats.getNetworkState());
        // A mobile network that is only CONNECTING still counts, so with LTE it gives "Mobile 4G".
        networks(off, NetworkInfo.State.CONNECTING, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("Mobile 4G", stats.getNetworkState());
        // No mobile NetworkInfo at all must also give "Unkown" rather than fail.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("a Wi-Fi-only tablet off Wi-Fi", "Unkown", stats.getNetworkState());

        int[] g2 = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN};
        int[] g3 = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP};
        // UNKNOWN and NR are expected outside the 2G and 3G groups, as "Mobile Unkown"; LTE was
        // already checked above as 4G.
        int[] other = {TelephonyManager.NETWORK_TYPE_UNKNOWN, TelephonyManager.NETWORK_TYPE_NR};
        // Each row pairs an int[] of network types with the text expected for all of them;
        // group[0] is cast back to int[] below.
        Object[][] groups = {{g2, "Mobile 2G"}, {g3, "Mobile 3G"}, {other, "Mobile Unkown"}};
        for (Object[] group : groups) {
            for (int type : (int[]) group[0]) {
                // Wi-Fi off and mobile connected, so only the generation of type decides the text;
                // the message names the failing type.
                networks(off, on, type);
                assertEquals("type " + type, group[1], stats.getNetworkState());
            }
        }
    }
}
