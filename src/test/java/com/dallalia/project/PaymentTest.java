/*
 * Robolectric tests for YingHunSDKModel.pay on each route that the ChannelManager platform
 * selects: channel billing, the platform cashier, a server-decided cashier, and the real-name
 * spending limit. Each test builds its own AppHost through login. login runs init, the channel
 * login with the protocol closed, and a good login response for user u1, then clears events so
 * that only payment events remain. Results are read from OnBuy events, toasts, on-screen texts and
 * views, and the orders and requests recorded by PlatformServer. Billing's paid flag is static, so
 * it is reset after every test.
 */
package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.realname.VerifNameLimitHelper;
import prj.iyinghun.platform.sdk.statistics.BnStatisticsProto;
import standin.Billing;
import standin.PlatformServer;

/** Payment (YingHunSDKModel.pay) from the README's start, on every route, against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Every test pays this order. The amount 6, role level 3, product name and cpOrderID reappear
     * in server orders and request params.
     */
    private static final String ORDER = "{\"cpOrderID\":\"cp1\",\"roleID\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":3,"
            + "\"vipLevel\":1,\"serverID\":7,\"serverName\":\"S7\",\"amount\":6,\"productCount\":1,"
            + "\"productName\":\"60 gems\",\"productID\":11}";
    private AppHost host;
    private YingHunSDKModel model;

    /**
     * Billing.setPaid is static, so resetting it keeps a paid test from turning later tests'
     * payments into successes.
     */
    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    @Test
    public void payOrdersFromTheServerPaysThroughTheChannelAndReportsTheUnpaidAnswer() throws Exception {
        // With no channel and no server config, the default channel and default server replies are
        // used.
        login(null, null);
        model.pay(ORDER);
        // Billing is unpaid, so the server still creates order YH1 while the channel answers with
        // a failure; the failure event carries that server order id.
        JSONObject failed = new JSONObject(host.awaitEvent("OnBuyFailed"));
        assertEquals("YH1", failed.getString("yh_order_id"));
        Map<String, String> order = PlatformServer.orders().get("YH1");
        assertEquals("cp1", order.get("cpOrderId"));
        assertEquals("60 gems", order.get("productName"));
        assertEquals("6", order.get("amount"));
        // The PAYFAIL report naming YH1 is sent asynchronously, so the test polls up to 5 s.
        assertTrue(host.waitFor(() -> payFails().stream().anyMatch(r -> r.params.get("data").contains("YH1")), 5000));
    }

    @Test
    public void payLimitCheckOfAnotherTypeAnswersFromTheServerReply() throws Exception {
        login(null, null);
        // JsonStr2PayParams turns the order JSON into the parameter map that the helper and
        // YH_Platform.buy take.
        VerifNameLimitHelper helper = new VerifNameLimitHelper(host.activity, YingHunSDKModel.JsonStr2PayParams(ORDER));
        // A one-element array lets the lambda store the answer; 0 means no answer yet.
        int[] result = {0};
        helper.setOnVerifNameHelperListener((type, msg) -> result[0] = type);
        helper.getLimitResult(1);
        assertTrue(host.waitFor(() -> result[0] != 0, 10_000));
        assertEquals(1, result[0]);
    }

    @Test
    public void payBeforeLoginFailsWithAToast() throws Exception {
        // There is only init with no login response, so there is no uid; pay fails with a toast
        // before any /pay/order request.
        init(null, null);
        model.pay(ORDER);
        assertEquals("当前用户 UserID 为 null", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));
        assertEquals("用户信息异常 请尝试重新登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("/pay/order").isEmpty());
    }

    @Test
    public void channelRouteWritesTheServerOrderIntoTheOrderAndPaysWhenBillingSaysPaid() throws Exception {
        login(null, null);
        // After login, ChannelManager reports the channel's own platform, which sends buy through
        // channel billing.
        assertEquals("bingniao", ChannelManager.getInstance().getPlatform());
        HashMap<String, Object> params = YingHunSDKModel.JsonStr2PayParams(ORDER);
        Billing.setPaid(true);
        int[] code = {0};
        // buy is called directly on YH_Platform with a map the test keeps, so the server order
        // fields it adds can be read afterwards.
        YH_Platform.getInstance().buy(host.activity, params, (c, data) -> code[0] = c);
        assertTrue(host.waitFor(() -> code[0] != 0, 10_000));
        assertEquals(32, code[0]);
        // The server order id, notify URL, rate "10" and a 32-character sign are written into the
        // caller's map.
        assertEquals("YH1", params.get("yh_order_id"));
        assertEquals("https://pay.platform.example/pay/notify", params.get("yh_notify_url"));
        assertEquals("10", params.get("rate"));
        assertEquals(32, params.get("sign").toString().length());
        // The next pay gets YH2, so PlatformServer numbers orders in sequence.
        model.pay(ORDER);
        assertEquals("YH2", new JSONObject(host.awaitEvent("OnBuySucceed")).getString("yh_order_id"));
        // With billing paid, no PAYFAIL report is sent.
        assertTrue(payFails().isEmpty());
    }

    @Test
    public void refusedOrderFailsWithItsMessageAndEveryEndLetsTheNextPayRunButNotAConcurrentOne() throws Exception {
        login("17", null);
        // The server refuses the order with ret 1; its message becomes both the failure message
        // and the toast, and no order is stored.
        PlatformServer.configure("{\"order\":{\"ret\":1,\"msg\":\"商品已下架\"}}");
        model.pay(ORDER);
        assertEquals("商品已下架", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        assertTrue(PlatformServer.orders().isEmpty());
        // The /data/xiadan upload is still sent for the refused order, carrying the uid and the
        // order's role, amount and cpOrderID.
        assertTrue(host.waitFor(() -> !requests("/data/xiadan").isEmpty(), 5000));
        BnStatisticsProto.XiaoDanRequest xiaoDan = (BnStatisticsProto.XiaoDanRequest) requests("/data/xiadan").get(0).upload;
        assertEquals("u1", xiaoDan.getUid());
        assertEquals("r1", xiaoDan.getName());
        assertEquals(6, xiaoDan.getAmount());
        assertEquals("cp1", xiaoDan.getGoodsId());

        PlatformServer.configure("{\"order\":{\"ret\":0}}");
        host.clearEvents();
        // Two pays back to back: the second is dropped while the first is still running, so only
        // one server order and one OnBuy message result.
        model.pay(ORDER);
        model.pay(ORDER);
        host.awaitEvent("OnBuyFailed");
        // Waiting 1 s gives a second event time to arrive before counting.
        host.waitMs(1000);
        assertEquals(1, PlatformServer.orders().size());
        // Only messages whose third field contains OnBuy are counted.
        assertEquals(1, host.messages().stream().filter(m -> m[2].contains("OnBuy")).count());
    }

    @Test
    public void platformCashierShowsTheOrderKeepsItOnContinueCancelsOnCloseAndPaysAServerOrder() throws Exception {
        login(null, null);
        // Setting this platform value routes pay to the platform cashier screen.
        ChannelManager.getInstance().setPlatform("yinghun");
        model.pay(ORDER);
        host.waitMs(0);
        List<String> cashier = host.texts();
        assertTrue(cashier.toString(), cashier.contains("60 gems") && cashier.contains("6") && cashier.contains("支付中心"));
        // The Ali option is selected by default; clicking the wx view moves the selection.
        assertEquals(View.VISIBLE, view("iyh_iv_ali_buyment_select").getVisibility());
        host.click("iyh_wx_view");
        assertEquals(View.VISIBLE, view("iyh_iv_wx_buyment_select").getVisibility());
        assertEquals(View.GONE, view("iyh_iv_ali_buyment_select").getVisibility());
        // Close asks for confirmation; continue returns to the same cashier texts; closing from
        // the dialog sends OnBuyCancel and creates no order.
        host.click("iyh_btn_close");
        assertTrue(host.texts().contains("确定要放弃支付吗？"));
        host.click("iyh_dialog_buy_quit_btn_continue");
        assertEquals(cashier, host.texts());
        host.click("iyh_btn_close");
        host.click("iyh_dialog_buy_quit_btn_close");
        assertEquals("支付取消", new JSONObject(host.awaitEvent("OnBuyCancel")).getString("msg"));
        assertTrue(!host.texts().contains("支付中心") && PlatformServer.orders().isEmpty());

        // With billing paid, the OK button creates the order, and it is YH1 because the cancelled
        // cashier created none.
        Billing.setPaid(true);
        model.pay(ORDER);
        host.waitMs(0);
        host.click("iyh_btn_ok");
        assertEquals("YH1", new JSONObject(host.awaitEvent("OnBuySucceed")).getString("yh_order_id"));
        assertEquals("60 gems", PlatformServer.orders().get("YH1").get("productName"));
    }

    @Test
    public void anyOtherPlatformAsksTheServerWhetherTheCashierIsOpen() throws Exception {
        login(null, null);
        // Any other platform value asks /pay/isopen with the amount, role level and uid. switch 1
        // opens the cashier; switch 0 falls back to channel billing, which fails unpaid with YH1.
        ChannelManager.getInstance().setPlatform("other");
        PlatformServer.configure("{\"isOpen\":{\"content\":{\"switch\":1}}}");
        model.pay(ORDER);
        assertTrue(host.waitFor(() -> host.texts().contains("支付中心"), 10_000));
        Map<String, String> asked = requests("/pay/isopen").get(0).params;
        assertEquals("6", asked.get("amount"));
        assertEquals("3", asked.get("roleLevel"));
        assertEquals("u1", asked.get("userId"));
        host.click("iyh_btn_close");
        host.click("iyh_dialog_buy_quit_btn_close");
        host.awaitEvent("OnBuyCancel");

        PlatformServer.configure("{\"isOpen\":{\"content\":{\"switch\":0}}}");
        model.pay(ORDER);
        assertEquals("YH1", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("yh_order_id"));
        // Each pay sends its own /pay/isopen request, so nothing is cached between the two.
        assertEquals(2, requests("/pay/isopen").size());
    }

    @Test
    public void realNameLimitAsksUnverifiedPlayersFirstAndFollowsThePreRequestAnswer() throws Exception {
        // With verify_v3 open, fork_limit_pay "1" and a visitor user, pay first shows the
        // real-name dialog.
        login(null, "{\"init\":{\"content\":{\"is_verify_v3\":{\"open\":\"1\",\"fork_limit_pay\":\"1\"}}},"
                + "\"info\":{\"content\":{\"verify_v3\":{\"is_visitor\":\"1\"}}}}");
        model.pay(ORDER);
        host.waitMs(0);
        assertTrue(host.texts().contains("实名认证"));
        // Declining there fails the purchase before any /pay/prerequest is sent.
        host.click("暂不充值");
        assertEquals("支付失败, 暂不充值", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));
        assertTrue(requests("/pay/prerequest").isEmpty());

        host.clearEvents();
        model.pay(ORDER);
        host.waitMs(0);
        // Filling in name and id and confirming sends /pay/prerequest with the amount; channel
        // billing then fails unpaid with YH1.
        host.type("iyh_real_etx_name", "张三");
        host.type("iyh_real_etx_idc", "11010519491231002X");
        host.click("iyh_real_btn_ok");
        assertEquals("YH1", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("yh_order_id"));
        assertEquals("6", requests("/pay/prerequest").get(0).params.get("amount"));

        host.clearEvents();
        // ret 2 shows a dialog whose text has the markup stripped, while the failure message keeps
        // the raw msg after its own prefix.
        PlatformServer.configure("{\"preRequest\":{\"ret\":2,\"msg\":\"<b>未成年人</b>每月限额\"}}");
        model.pay(ORDER);
        assertTrue(host.waitFor(() -> host.texts().contains("未成年人每月限额"), 10_000));
        host.click("暂不充值");
        assertEquals("充值失败，<b>未成年人</b>每月限额", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));

        host.clearEvents();
        // ret 3 fails without a dialog, and the order count stays 1 because neither limited
        // attempt created an order.
        PlatformServer.configure("{\"preRequest\":{\"ret\":3,\"msg\":\"暂停充值\"}}");
        model.pay(ORDER);
        assertEquals("充值失败，暂停充值", new JSONObject(host.awaitEvent("OnBuyFailed")).getString("msg"));
        assertEquals(1, PlatformServer.orders().size());
    }

    /**
     * Channel id and server config are set before the model is initialised, so init and later
     * replies use them.
     */
    private void init(String channel, String serverConfig) {
        host = AppHost.start();
        if (channel != null) {
            AppHost.setChannelId(channel);
        }
        if (serverConfig != null) {
            PlatformServer.configure(serverConfig);
        }
        model = (YingHunSDKModel) YingHunSDKModel.instance();
        host.grantAll("android.permission.READ_PHONE_STATE");
        model.InitActivity(host.activity);
        model.TryInitSDK();
        assertTrue(host.awaitEvent("OnInitSucceed") != null);
    }

    private void login(String channel, String serverConfig) {
        init(channel, serverConfig);
        model.loginSdk();
        host.waitMs(0);
        host.click("关闭");
        assertTrue(host.awaitEvent("OnLoginSucceed") != null);
        // The bare response shape is used; the 500 ms wait lets the follow-up requests settle
        // before events are cleared.
        model.HandleLoginRsp("{\"userId\":\"u1\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c1\"}}");
        assertTrue(host.awaitEvent("OnLoginRspSucceed") != null);
        host.waitMs(500);
        host.clearEvents();
    }

    /**
     * PAYFAIL reports go to /event with the event name in the params.
     */
    private List<PlatformServer.Request> payFails() {
        return requests("/event").stream().filter(r -> "PAYFAIL".equals(r.params.get("event"))).collect(Collectors.toList());
    }

    /**
     * The id name is resolved through the app resources and searched in the top view.
     */
    private View view(String idName) {
        return host.top().findViewById(host.activity.getResources().getIdentifier(idName, "id", host.activity.getPackageName()));
    }

    private static List<PlatformServer.Request> requests(String path) {
        return PlatformServer.requests().stream().filter(r -> path.equals(r.path)).collect(Collectors.toList());
    }
}
