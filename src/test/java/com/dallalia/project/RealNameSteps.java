/*
 * Static steps shared by the real-name tests. They run init and the channel login, deliver a login
 * response and wait for its /user/bind follow-up, shape the verify_v3 info reply, build valid id
 * numbers, and read or backdate the per-user counter files. The counter path depends on
 * ChannelManager's app id, so those helpers only work after init.
 */
package com.dallalia.project;

import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import standin.PlatformServer;

/** The README's start for the real-name tests: init, first login, login responses, stored counters. */
final class RealNameSteps {
    private RealNameSteps() {
    }

    static YingHunSDKModel model() {
        return (YingHunSDKModel) YingHunSDKModel.instance();
    }

    /** Init and the channel login (protocol closed), as Lua does before any login response. */
    static YingHunSDKModel initAndChannelLogin(AppHost host) {
        YingHunSDKModel model = model();
        host.grantAll("android.permission.READ_PHONE_STATE");
        model.InitActivity(host.activity);
        model.TryInitSDK();
        assertNotNull(host.awaitEvent("OnInitSucceed"));
        model.loginSdk();
        host.waitMs(0);
        host.click("关闭");
        assertNotNull(host.awaitEvent("OnLoginSucceed"));
        return model;
    }

    /** A good login response for uid, returning once the app has handled the /user/info reply. */
    static void loginRsp(AppHost host, String uid) {
        // Bind requests are counted before the response, so the wait below works even when earlier
        // logins in the test already sent one.
        long binds = count("/user/bind");
        host.clearEvents();
        model().HandleLoginRsp("{\"userId\":\"" + uid + "\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c" + uid + "\"}}");
        assertNotNull(host.awaitEvent("OnLoginRspSucceed"));
        // the bind request is sent from the /user/info reply handler, just before the verification starts
        host.waitFor(() -> count("/user/bind") > binds, 10_000);
        // waitMs(0) runs the UI work posted after the bind.
        host.waitMs(0);
    }

    static long count(String path) {
        return PlatformServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** verify_v3 of the info reply, from key/value pairs. */
    static void verifyV3(String... keyValues) {
        StringBuilder json = new StringBuilder("{\"info\":{\"content\":{\"verify_v3\":{");
        // Arguments are taken as key/value pairs; an odd count throws, and every value is quoted
        // as a string. For example ("is_visitor", "1") gives
        // {"info":{"content":{"verify_v3":{"is_visitor":"1"}}}}.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"").append(keyValues[i + 1]).append('"');
        }
        PlatformServer.configure(json.append("}}}}").toString());
    }

    /** 17 digits plus their ISO 7064 MOD 11-2 check character. */
    static String idCard(String digits17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (digits17.charAt(i) - '0') * weights[i];
        }
        // The remainder picks the check character: 0 gives '1', 2 gives 'X' and 10 gives '2'.
        return digits17 + "10X98765432".charAt(sum % 11);
    }

    /** The per-user, per-day counter file of VerifyNameV3Manager: "verifyname" or "childplay". */
    static File counterFile(String kind, String uid) {
        // Files live under external storage, then kind, "v3" and the app id, with the uid as the
        // file name.
        return new File(Environment.getExternalStorageDirectory() + "/ibingniao/iyinghun/" + kind + "/v3/"
                + ChannelManager.getInstance().getAppID(), uid);
    }

    static JSONObject counters(String kind, String uid) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(counterFile(kind, uid).toPath()), StandardCharsets.UTF_8));
    }

    /** Moves the stored counters to yesterday, as if the next login were on a new day. */
    static void makeYesterday(String kind, String uid) throws Exception {
        JSONObject data = counters(kind, uid);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Calendar.MONTH counts from 0, so 1 is added to store 1 to 12. On January 1, add moves
        // the date back to December 31 of the previous year.
        data.put("year", day.get(Calendar.YEAR)).put("month", day.get(Calendar.MONTH) + 1).put("day", day.get(Calendar.DATE));
        // Only the date fields are changed, so the stored counts carry over to the next day's
        // login.
        Files.write(counterFile(kind, uid).toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }
}
