/*
 * Drives the real-name flow through YingHunSDKModel the way the game script calls it, and checks
 * both the events the host receives and what PlatformServer recorded. Each test starts a fresh
 * AppHost and runs init and channel login through RealNameSteps. It then sends a login response
 * for a user before querying or opening the form; before that response the SDK answers as not
 * logged in. Request counts for /user/info are read just before each call, so the assertions
 * compare increases rather than totals.
 */
package com.dallalia.project;

import static com.dallalia.project.RealNameSteps.count;
import static com.dallalia.project.RealNameSteps.idCard;
import static com.dallalia.project.RealNameSteps.initAndChannelLogin;
import static com.dallalia.project.RealNameSteps.loginRsp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.UserInfo;
import standin.PlatformServer;

/** QueryRealNameInfo, ShowVerifyRealName and the real-name form, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Built from a 17-character stem by RealNameSteps.idCard; the result has at least 18
     * characters, since the refusal test replaces the character at index 17.
     */
    private static final String ID = idCard("11010519900307123");

    /**
     * Clears earlier events so the parsed reply belongs to this query, then blocks until
     * OnQueryRealNameResult arrives, which happens whether or not a user is logged in.
     */
    private static JSONObject query(AppHost host, YingHunSDKModel model) throws Exception {
        host.clearEvents();
        model.QueryRealNameInfo();
        return new JSONObject(host.awaitEvent("OnQueryRealNameResult"));
    }

    private static JSONObject showRealName(AppHost host, YingHunSDKModel model) throws Exception {
        host.clearEvents();
        model.ShowVerifyRealName();
        // Only runs posted work and never waits for an event. When the form opens, no
        // OnShowRealNameResult is sent and this returns null, which is how callers know the form
        // is on screen.
        host.waitMs(0);
        String data = host.eventData("OnShowRealNameResult");
        return data == null ? null : new JSONObject(data);
    }

    @Test
    public void queryRealNameInfoFetchesTheInfoAgainForAnUnverifiedUser() throws Exception {
        AppHost host = AppHost.start();
        YingHunSDKModel model = initAndChannelLogin(host);
        JSONObject before = query(host, model);
        assertFalse(before.getBoolean("succeed"));
        // Even after channel login has finished, the query fails with the not-logged-in message
        // until loginRsp is sent.
        assertEquals("账号未登录", before.getString("msg"));

        loginRsp(host, "u1");
        PlatformServer.configure("{\"info\":{\"content\":{\"name\":\"张三\",\"idCard\":\"" + ID + "\"}}}");
        // For an unverified user the query makes exactly one new /user/info request. That is how
        // the configured name and ID card are picked up, turning isRealName into 1.
        long infos = count("/user/info");
        JSONObject after = query(host, model);
        assertTrue(after.getBoolean("succeed"));
        assertEquals(1, after.getInt("isRealName"));
        assertEquals(infos + 1, count("/user/info"));
    }

    @Test
    public void queryCountsOwnOrChannelNameWithIdCardOrTheChannelFlag() throws Exception {
        AppHost host = AppHost.start();
        YingHunSDKModel model = initAndChannelLogin(host);
        // The configured info reply serves the next login, so it is set before loginRsp. Here only
        // realInfo.isRealName is "1", with no name or ID card.
        PlatformServer.configure("{\"info\":{\"content\":{\"realInfo\":{\"isRealName\":\"1\"}}}}");
        loginRsp(host, "u2");
        long infos = count("/user/info");
        assertEquals("channel flag alone", 1, query(host, model).getInt("isRealName"));
        assertTrue(showRealName(host, model).getBoolean("rnAlready"));

        // The channel flag is "0", but realInfo carries both a name and an ID card, which is
        // enough. The query then reuses the login's info without another /user/info request.
        PlatformServer.configure("{\"info\":{\"content\":{\"realInfo\":{\"isRealName\":\"0\",\"name\":\"李四\",\"idCard\":\"" + ID + "\"}}}}");
        loginRsp(host, "u3");
        infos = count("/user/info");
        assertEquals("channel name and id card", 1, query(host, model).getInt("isRealName"));
        assertEquals("a verified user is not fetched again", infos, count("/user/info"));
        assertTrue(showRealName(host, model).getBoolean("rnAlready"));

        // Names at both levels with an empty ID card still count as unverified, so isRealName is 0
        // and the query fetches /user/info once more.
        PlatformServer.configure("{\"info\":{\"content\":{\"name\":\"王五\",\"realInfo\":{\"isRealName\":\"0\",\"name\":\"王五\",\"idCard\":\"\"}}}}");
        loginRsp(host, "u4");
        infos = count("/user/info");
        assertEquals("names without id card", 0, query(host, model).getInt("isRealName"));
        assertEquals(infos + 1, count("/user/info"));
    }

    @Test
    public void showVerifyRealNameVerifiesThroughTheForm() throws Exception {
        AppHost host = AppHost.start();
        YingHunSDKModel model = initAndChannelLogin(host);
        JSONObject notLoggedIn = showRealName(host, model);
        assertFalse(notLoggedIn.getBoolean("rnSucceed"));
        assertEquals("账号未登录, 不能使用实名认证功能", notLoggedIn.getString("msg"));

        loginRsp(host, "u1");
        // Null here means the form opened instead of answering at once.
        assertNull(showRealName(host, model));
        host.type("iyh_real_etx_name", "张三");
        host.type("iyh_real_etx_idc", ID);
        long infos = count("/user/info");
        // A valid submit stores the pair on the server, updates UserInfo's ID card and refetches
        // /user/info once. Only then does it send OnShowRealNameResult with rnSucceed true.
        host.click("iyh_real_btn_ok");
        JSONObject done = new JSONObject(host.awaitEvent("OnShowRealNameResult"));
        assertTrue(done.getBoolean("rnSucceed"));
        assertArrayEquals(new String[]{"张三", ID}, PlatformServer.realName("u1"));
        assertEquals(ID, UserInfo.getInstance().getIdCard());
        assertEquals(infos + 1, count("/user/info"));
        // The submit label 提交 disappearing is how the test sees that the form closed.
        assertFalse("form closed", host.texts().contains("提交"));

        // Once verified, a second call answers rnAlready instead of reopening the form.
        assertTrue(showRealName(host, model).getBoolean("rnAlready"));
    }

    @Test
    public void formRefusesEmptyFieldsAndKeepsTheServersRefusal() throws Exception {
        AppHost host = AppHost.start();
        YingHunSDKModel model = initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertNull(showRealName(host, model));

        // An empty name and then an empty ID card are each refused locally with a toast, and
        // neither produces a /user/realname request.
        host.click("iyh_real_btn_ok");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        host.type("iyh_real_etx_name", "张三");
        host.click("iyh_real_btn_ok");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("/user/realname"));

        // Changes only the last character (1 becomes 2, anything else becomes 1), giving a wrong
        // number that passes the empty check and reaches the server.
        host.type("iyh_real_etx_idc", ID.substring(0, 17) + (ID.charAt(17) == '1' ? '2' : '1'));
        host.click("iyh_real_btn_ok");
        // The server's refusal text appears inside the form, which stays open. Nothing is reported
        // to the game or stored for u1, and the submit button stays enabled for another try.
        assertTrue(host.waitFor(() -> host.texts().contains("身份证号码有误"), 10_000));
        assertTrue("form stays", host.texts().contains("提交"));
        assertNull(host.eventData("OnShowRealNameResult"));
        assertNull(PlatformServer.realName("u1"));
        assertTrue(host.top().findViewById(host.activity.getResources()
                .getIdentifier("iyh_real_btn_ok", "id", host.activity.getPackageName())).isEnabled());

        // Closing the form is what sends the result here, with both rnSucceed and rnAlready false.
        host.click("iyh_real_btn_close");
        JSONObject closed = new JSONObject(host.awaitEvent("OnShowRealNameResult"));
        assertFalse(closed.getBoolean("rnSucceed"));
        assertFalse(closed.getBoolean("rnAlready"));
    }

    @Test
    public void payOfAnUnverifiedUserAsksForTheFormFirst() throws Exception {
        AppHost host = AppHost.start();
        // These init settings plus the is_visitor flag set by verifyV3 make pay() prompt an
        // unverified user, while login alone opens no form.
        PlatformServer.configure("{\"init\":{\"content\":{\"is_verify_v3\":{\"open\":\"1\",\"fork_limit_pay\":\"1\"}}}}");
        RealNameSteps.verifyV3("is_visitor", "1");
        YingHunSDKModel model = initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertFalse(host.texts().contains("提交"));
        String order = "{\"cpOrderID\":\"cp1\",\"roleID\":\"r1\",\"amount\":600,\"productID\":1,\"productName\":\"gems\"}";

        model.pay(order);
        host.waitMs(0);
        assertTrue(host.texts().toString(), host.texts().contains("暂不充值"));
        // Declining ends the purchase with OnBuyFailed, whose msg carries the decline text.
        host.click("暂不充值");
        assertEquals("支付失败, 暂不充值", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));

        host.clearEvents();
        // On the second attempt the form is filled in directly. The successful submit then carries
        // on into the purchase, shown by exactly one /pay/prerequest.
        model.pay(order);
        host.waitMs(0);
        host.type("iyh_real_etx_name", "张三");
        host.type("iyh_real_etx_idc", ID);
        host.click("iyh_real_btn_ok");
        assertTrue(host.waitFor(() -> count("/pay/prerequest") == 1, 10_000));
        assertArrayEquals(new String[]{"张三", ID}, PlatformServer.realName("u1"));
    }
}
