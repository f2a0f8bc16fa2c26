/*
 * Robolectric tests that drive YingHunSDKModel through init, the channel login, the login-response
 * handoff, logout and the exit dialog. They check both the events the host records and the
 * requests PlatformServer logs. setUp gives every test a fresh AppHost with the model singleton
 * bound to its activity. Init has to run first, because every account call made before
 * OnInitSucceed must fail with a message. The helpers build on each other: init, then initAndLogin
 * (which closes the protocol on the first login), and sent/await read the server request log by
 * path. Static state such as UserInfo and ChannelManager carries over between calls within a test.
 */
package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.data.DataStore;
import prj.iyinghun.platform.sdk.data.SharedPrefStore;
import prj.iyinghun.platform.sdk.data.UserPrefs;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto;
import prj.iyinghun.platform.sdk.ui.fragment.GameProtocolFragment;
import standin.PlatformServer;

/** Login, login response, logout and exit, driven as Lua and the player would. */
@RunWith(RobolectricTestRunner.class)
public class LoginExitTest {
    /**
     * Every malformed response shape in loginResponseShapesAndFailures expects this one message,
     * so a change in the SDK's wording touches only this line.
     */
    private static final String BAD_DATA = "回传的数据异常 或 格式错误";
    private AppHost host;
    private YingHunSDKModel model;

    @Before
    public void setUp() {
        // The model is a singleton but the host is new each time, so it is re-bound to the new
        // activity; this is what lets a test call setUp again to act as a restart.
        host = AppHost.start();
        model = (YingHunSDKModel) YingHunSDKModel.instance();
        model.InitActivity(host.activity);
    }

    /**
     * The permission is granted before TryInitSDK, so init always runs with it already held.
     */
    private void init() {
        host.grantAll("android.permission.READ_PHONE_STATE");
        model.TryInitSDK();
        assertNotNull(host.awaitEvent("OnInitSucceed"));
    }

    /** Init, the first login with the protocol closed; the OnLoginSucceed data. */
    private JSONObject initAndLogin() throws Exception {
        init();
        model.loginSdk();
        // waitMs(0) runs the UI work posted by loginSdk, so the protocol dialog is on screen
        // before the click.
        host.waitMs(0);
        // OnLoginSucceed is only awaited after the protocol is closed; the first test checks that
        // no login event is sent while the protocol shows.
        host.click("关闭");
        return new JSONObject(host.awaitEvent("OnLoginSucceed"));
    }

    /**
     * A missing event fails with a named message instead of a JSON error on null data.
     */
    private String msg(String event) throws Exception {
        String data = host.awaitEvent(event);
        assertNotNull(event + " not sent", data);
        return new JSONObject(data).getString("msg");
    }

    /**
     * Requests are matched on the exact path, in the order PlatformServer reports them.
     */
    private static List<PlatformServer.Request> sent(String path) {
        return PlatformServer.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private PlatformServer.Request await(String path) {
        // Requests go out asynchronously, so this polls for up to 10 seconds; it returns the first
        // match, so an earlier request on the same path wins over a later one.
        assertTrue("no " + path, host.waitFor(() -> !sent(path).isEmpty(), 10_000));
        return sent(path).get(0);
    }

    @Test
    public void firstLoginShowsTheProtocolThenTheChannelSignsInTheGuest() throws Exception {
        init();
        model.loginSdk();
        host.waitMs(0);
        // The protocol screen lists title, body text, then the two link labels at indexes 2 and 3.
        List<String> texts = host.texts();
        assertEquals("用户协议", texts.get(0));
        assertTrue(texts.get(1).contains("在开始游戏前，请仔细阅读本协议"));
        assertEquals(Arrays.asList("用户协议", "隐私政策"), texts.subList(2, 4));
        host.click("隐私政策");
        assertEquals("隐私政策", host.texts().get(0));
        assertTrue(host.texts().get(1).contains("我们重视您的个人信息保护"));
        // eventData does not wait, so this only proves that no login has been sent yet at this
        // moment.
        assertNull("no login while the protocol shows", host.eventData("OnLoginSucceed"));

        host.click("关闭");
        JSONObject login = new JSONObject(host.awaitEvent("OnLoginSucceed"));
        // The guest uid is "guest_" followed by 12 lowercase hex digits, and the session id is 32
        // characters long.
        assertTrue(login.getString("extra").matches("guest_[0-9a-f]{12}"));
        assertEquals(32, login.getString("sid").length());
        assertEquals("1001", login.getString("gameId"));
        // The channel id "5" here is the same value that getPlatformId turns into 5 in the last
        // test.
        assertEquals("5", login.getString("channelId"));
        assertEquals("2001", login.getString("appId"));
        assertFalse("protocol closed", host.texts().contains("用户协议"));
    }

    @Test
    public void protocolShowsOnlyUntilClosedOnceEvenAfterARestart() throws Exception {
        // Closing the protocol on the first login stores true under yh_game_protocol_is_show in
        // the "bn_user" preferences.
        String uid = initAndLogin().getString("extra");
        assertTrue(host.activity.getSharedPreferences("bn_user", Context.MODE_PRIVATE)
                .getBoolean("yh_game_protocol_is_show", false));
        host.clearEvents();
        // The second login in the same process skips the protocol and returns the same guest uid.
        model.loginSdk();
        assertEquals("second login goes straight to the channel", uid,
                new JSONObject(host.awaitEvent("OnLoginSucceed")).getString("extra"));

        setUp(); // a new process: statics cleared, preferences kept
        // setUp does not init, so init must be repeated before the login.
        init();
        model.loginSdk();
        assertNotNull(host.awaitEvent("OnLoginSucceed"));
        assertFalse(host.texts().contains("隐私政策"));

        // Setting IS_SHOW back to false brings the protocol back on the next login, so the flag is
        // read at each login.
        UserPrefs.putBoolean(GameProtocolFragment.IS_SHOW, false);
        model.loginSdk();
        host.waitMs(0);
        assertTrue("a cleared flag shows the protocol again", host.texts().contains("隐私政策"));
        // Both stores are checked to read back a stored false as false, each under its own name.
        DataStore data = new DataStore("flags");
        data.putBoolean("k", false);
        assertFalse(data.getBoolean("k"));
        SharedPrefStore prefs = new SharedPrefStore("flags2");
        prefs.putBoolean("k", false);
        assertFalse(prefs.getBoolean("k"));
    }

    @Test
    public void everyAccountCallBeforeInitFails() throws Exception {
        // No init here: each account call must answer with the not-initialised message through its
        // own failure event.
        model.loginSdk();
        assertEquals("未初始化", msg("OnLoginFailed"));
        model.HandleLoginRsp("{\"userId\":\"u1\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}");
        assertEquals("未初始化", msg("OnLoginRspFailed"));
        // logoutSdk and showPlatformExitDialog return true even when they refuse, so the refusal
        // only shows in the event or in the missing dialog.
        assertTrue(model.logoutSdk());
        assertEquals("未初始化", msg("OnLogoutFailed"));
        assertTrue(model.showPlatformExitDialog());
        // The 500 ms gives a dialog time to appear before the test asserts that none did.
        host.waitMs(500);
        assertFalse("no exit dialog", host.texts().contains("确定要退出游戏吗？"));
        assertTrue("no server call for the user", sent("/user/info").isEmpty());
    }

    @Test
    public void goodLoginResponseStartsTheSession() throws Exception {
        // The init reply enables verify_v3 and the info reply supplies the user, real-name and
        // svip fields asserted below; it is configured before init and login so every reply uses
        // it.
        PlatformServer.configure("{\"init\":{\"content\":{\"is_verify_v3\":{\"open\":\"1\"}}},"
                + "\"info\":{\"content\":{\"name\":\"张三\",\"idCard\":\"\",\"isCollectInfo\":1,\"svipUrl\":\"https://svip.example/v\","
                + "\"verify_v3\":{\"is_visitor\":\"0\",\"child_limit_hour\":\"1.5\"},"
                + "\"realInfo\":{\"isRealName\":\"0\",\"name\":\"李四\",\"idCard\":\"\",\"age\":\"15\",\"isAdult\":\"0\"}}}}");
        initAndLogin();
        host.clearEvents();
        // This is the fullest accepted shape, with the data nested under ret and content.
        model.HandleLoginRsp("{\"ret\":0,\"content\":{\"data\":{\"userId\":\"u1001\",\"accessToken\":\"tok-1\",\"sdkData\":{\"channelUid\":\"c1001\"}}}}");
        assertEquals("回传数据成功", msg("OnLoginRspSucceed"));

        // One good response leads to /user/info with the uid, /user/bind with bnuser "bn_" plus
        // the uid, and a /data/enter upload for the same uid.
        assertEquals("u1001", await("/user/info").params.get("userId"));
        assertEquals("bn_u1001", await("/user/bind").params.get("bnuser"));
        assertEquals("u1001", ((StatisticsProto.EnterRequest) await("/data/enter").upload).getUid());
        UserInfo user = UserInfo.getInstance();
        assertEquals("张三", user.getReal_name());
        // An empty idCard in the reply stays an empty string rather than null.
        assertEquals("", user.getIdCard());
        assertEquals("bn_u1001", user.getBnUid());
        assertEquals("0", user.getInfoVerify_v3().getIs_visitor());
        assertEquals("1.5", user.getInfoVerify_v3().getChild_limit_hour());
        assertEquals("李四", user.getChannelRealNameInfo().getReal_name());
        assertEquals("15", user.getChannelRealNameInfo().getAge());
        assertFalse(user.getChannelRealNameInfo().isRealName());
        // The svip button is on and its URL is taken from the info reply's svipUrl.
        assertTrue(ChannelManager.getInstance().isShowSvipButton());
        assertEquals("https://svip.example/v", ChannelManager.getInstance().getSvipUrl());
        assertTrue("banner of gvn_config.json", host.banner().startsWith("抵制不良游戏"));
        // After the response the real-name flow is the top screen, since verify_v3 is open and the
        // channel real-name info says not real-named.
        assertEquals("real-name flow started", "实名认证", host.texts().get(0));

        // Waiting just over 60 seconds lets the heartbeat fire at least once, carrying the uid and
        // token from the login response.
        host.waitMs(61_000);
        PlatformServer.Request beat = await("/heartbeat/kick");
        assertEquals("u1001", beat.params.get("userId"));
        assertEquals("tok-1", beat.params.get("token"));

        // Entering a role through LogEnterGame removes the banner within 100 ms.
        model.LogEnterGame("{\"uid\":\"u1001\",\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,\"serverID\":1}");
        host.waitMs(100);
        assertNull("banner gone once a role entered", host.banner());
    }

    @Test
    public void loginResponseShapesAndFailures() throws Exception {
        initAndLogin();
        // Each pair is a response and its expected message. A nonzero ret gives the status-code
        // message. Missing sdkData, an empty token, sdkData without channelUid, unknown keys and
        // non-JSON text all give BAD_DATA.
        String[][] bad = {
                {"{\"ret\":1,\"content\":{\"data\":{\"userId\":\"u1\"}}}", "服务器返回状态码错误"},
                {"{\"data\":{\"userId\":\"u1\",\"accessToken\":\"t\"}}", BAD_DATA},
                {"{\"userId\":\"u1\",\"accessToken\":\"\",\"sdkData\":{\"channelUid\":\"c\"}}", BAD_DATA},
                {"{\"userId\":\"u1\",\"accessToken\":\"t\",\"sdkData\":{}}", BAD_DATA},
                {"{\"user\":\"u1\"}", BAD_DATA},
                {"not json", BAD_DATA}};
        for (String[] c : bad) {
            host.clearEvents();
            model.HandleLoginRsp(c[0]);
            // The response text is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], msg("OnLoginRspFailed"));
            assertNull(c[0], host.eventData("OnLoginRspSucceed"));
        }
        // After six rejected responses the uid is still empty, so a rejected response never sets
        // the user.
        assertEquals("no user was taken from a bad response", "", UserInfo.getInstance().getUid());

        // Three accepted shapes: wrapped in ret/content/data, wrapped in data only, and bare
        // fields.
        String[] good = {
                "{\"ret\":0,\"content\":{\"data\":{\"userId\":\"ua\",\"accessToken\":\"ta\",\"sdkData\":{\"channelUid\":\"ca\"}}}}",
                "{\"data\":{\"userId\":\"ub\",\"accessToken\":\"tb\",\"sdkData\":{\"channelUid\":\"cb\"}}}",
                "{\"userId\":\"uc\",\"accessToken\":\"tc\",\"sdkData\":{\"channelUid\":\"cc\"}}"};
        for (int i = 0; i < good.length; i++) {
            host.clearEvents();
            model.HandleLoginRsp(good[i]);
            assertNotNull(good[i], host.awaitEvent("OnLoginRspSucceed"));
            // k is "a", "b", "c" for i = 0, 1, 2, so the second case expects ub, tb and cb.
            String k = "abc".substring(i, i + 1);
            UserInfo user = UserInfo.getInstance();
            // getcUid holds the sdkData channelUid.
            assertEquals(Arrays.asList("u" + k, "t" + k, "c" + k), Arrays.asList(user.getUid(), user.getToken(), user.getcUid()));
        }
    }

    @Test
    public void logoutAfterInitSucceeds() throws Exception {
        initAndLogin();
        // After a login, logout answers with the success message and sends no failure event.
        assertTrue(model.logoutSdk());
        assertEquals("注销成功", msg("OnLogoutSucceed"));
        assertNull(host.eventData("OnLogoutFailed"));
    }

    @Test
    public void exitDialogCancelStaysConfirmUploadsOnlineTimeAndExits() throws Exception {
        // The exit dialog only needs init, not a login.
        init();
        assertTrue(model.showPlatformExitDialog());
        host.waitMs(0);
        // The dialog shows exactly title, question, confirm and cancel, in that order.
        assertEquals(Arrays.asList("退出游戏", "确定要退出游戏吗？", "确定", "取消"), host.texts());
        host.click("取消");
        // One second after cancel, the dialog is gone, no exit event has been sent and no online
        // time has been uploaded.
        host.waitMs(1000);
        assertFalse(host.texts().contains("退出游戏"));
        assertNull(host.eventData("OnExitGame"));
        assertTrue("cancel uploads nothing", sent("/data/dur").isEmpty());

        // The extra 3 s make the online time at confirm at least 3 s.
        host.waitMs(3000);
        model.showPlatformExitDialog();
        host.waitMs(0);
        host.click("确定");
        // OnExitGame is sent with empty data.
        assertEquals("", host.awaitEvent("OnExitGame"));
        StatisticsProto.DurationRequest dur = (StatisticsProto.DurationRequest) await("/data/dur").upload;
        assertEquals("1001", dur.getGameId());
        // The two waits add up to 4 s, so asserting at least 3 leaves a second of slack.
        assertTrue("online time " + dur.getDuration(), dur.getDuration() >= 3);
    }

    @Test
    public void sdkIdIsSevenAndPlatformIdIsTheNumericChannelId() throws Exception {
        // The sdk id is fixed at 7. The platform id is the channel id parsed as a number: "5"
        // gives 5 and the non-numeric "yh5" gives 0.
        assertEquals(7, model.getSdkId());
        assertEquals(5, model.getPlatformId());
        AppHost.setChannelId("yh5");
        assertEquals(0, model.getPlatformId());
    }
}
