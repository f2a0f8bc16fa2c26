/*
 * Checks that role and event reports, online-time tracking, the heartbeat, the web windows and
 * crash reports reach PlatformServer with the expected contents. Most tests call login, which runs
 * init (permission grant, InitActivity, TryInitSDK) and then signIn (SDK login, closing the
 * dialog, HandleLoginRsp for u1), because reports are refused until both have happened. Uploads
 * are read back through sent, await and upload: these filter PlatformServer.requests by path and
 * cast the decoded body of the count-th request to the caller's protobuf type. The role helper
 * flattens RoleInfo into one string so a single assertion covers every field.
 */
package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.statistics.BnStatisticsProto.PeriodRequest;
import prj.iyinghun.platform.sdk.statistics.RoleStatistics;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto.ConsumeRequest;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto.DurationRequest;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto.RoleInfo;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto.TaskRequest;
import prj.iyinghun.platform.sdk.statistics.StatisticsTimer;
import standin.PlatformServer;

/**
 * The role and event reports, online time, heartbeat and web windows, driven as Lua and Android
 * drive them, checked on what the platform server stand-in decodes.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleReportsTest {
    /**
     * Role checks compare against "12 S12 r7 Ayla 3 1 40 Owls u1", which lists this JSON's fields
     * in RoleInfo order: server id, server name, role id, role name, level, vip level, coin,
     * party, uid.
     */
    private static final String ROLE = "{\"uid\":\"u1\",\"roleID\":\"r7\",\"roleName\":\"Ayla\",\"roleLevel\":3,"
            + "\"vipLevel\":1,\"serverID\":12,\"serverName\":\"S12\",\"remainCoin\":40,\"partyName\":\"Owls\"}";
    private static final String ORDER = "{\"fromPay\":false,\"isBind\":true,\"isGain\":true,\"coin\":30,\"remainCoin\":25,"
            + "\"actionName\":\"shop\",\"itemCount\":2,\"itemName\":\"potion\",\"itemDesc\":\"heals\"}";
    private static final String SPIRIT = "https://oauth.platform.example/spirit?g=1001";
    private static final String SVIP = "https://pay.platform.example/svip?u=u1";
    /**
     * Assigned either by init or by a test that must configure the server or channel before init;
     * init reuses a host that already exists.
     */
    private AppHost host;
    private YingHunSDKModel model;

    @Test
    public void logCreateRoleUploadsTheRole() {
        login();
        model.LogCreateRole(ROLE);
        StatisticsProto.RoleRequest sent = upload("/data/role", 1);
        // The game, channel and app ids do not appear in ROLE, so they come from the SDK side.
        assertEquals("1001/5/2001", sent.getGameId() + "/" + sent.getChannelId() + "/" + sent.getAppId());
        assertEquals("12 S12 r7 Ayla 3 1 40 Owls u1", role(sent.getRoleInfo()));
    }

    @Test
    public void logEnterGameUploadsTheRoleAndDismissesTheBanner() {
        login();
        // The banner appears after login, and entering the game dismisses it.
        assertTrue(host.waitFor(() -> host.banner() != null, 5_000));
        model.LogEnterGame(ROLE);
        assertEquals("12 S12 r7 Ayla 3 1 40 Owls u1", role(this.<StatisticsProto.GameRequest>upload("/data/game", 1).getRoleInfo()));
        assertNull(host.banner());
    }

    @Test
    public void logLevelUpUploadsTheUpdatedRole() {
        login();
        // Raises roleLevel to 4 and, because "40" occurs only in remainCoin, changes the coin to
        // 55.
        model.LogLevelUp(ROLE.replace("\"roleLevel\":3", "\"roleLevel\":4").replace("40", "55"));
        assertEquals("12 S12 r7 Ayla 4 1 55 Owls u1", role(this.<StatisticsProto.RoleUpdateRequest>upload("/data/roleup", 1).getRoleInfo()));
    }

    @Test
    public void logBuyItemUploadsTheConsumption() {
        login();
        model.LogBuyItem(ROLE, ORDER);
        ConsumeRequest c = upload("/data/gold", 1);
        // The expected text shows getItemName carrying ORDER's actionName (shop) and getItemId
        // carrying its itemName (potion); remainCoin is not checked.
        assertEquals("u1 12 r7 3 gain=true coin=30 pay=false shop potion 2 bind=true", c.getUid() + " " + c.getServerId()
                + " " + c.getRoleId() + " " + c.getRoleLevel() + " gain=" + c.getGain() + " coin=" + c.getCoin() + " pay="
                + c.getPay() + " " + c.getItemName() + " " + c.getItemId() + " " + c.getItemCount() + " bind=" + c.getBind());
    }

    @Test
    public void logTaskEventUploadsTheTask() {
        login();
        model.LogTaskEvent("main_quest_3", ROLE);
        assertEquals("u1 12 r7 3 main_quest_3", task(upload("/data/task", 1)));
    }

    /** YH_Common's gate: nothing is sent before init or before the login response. */
    @Test
    public void reportsAreRefusedBeforeInitAndLoginAndAnEmptyTaskIsUnknown() {
        host = AppHost.start();
        model = (YingHunSDKModel) YingHunSDKModel.instance();
        // InitActivity without TryInitSDK leaves the game uninitialised, so every report is
        // refused and only logged.
        model.InitActivity(host.activity);
        logAll();
        // The refusals are listed in the same order logAll makes the calls.
        List<String> five = Arrays.asList("onUploadCreateRole", "onLoginRoleInfo", "onUpdateRoleInfo", "onBuyItem", "onReportTaskEvent");
        assertEquals(five, refused(" Fail : The Game is Not Initialized"));
        // After init but before signIn the refusal changes to the missing user id message. Still
        // nothing reaches any report path, /role/report included.
        init();
        logAll();
        assertEquals(five, refused(" Fail : UsetID 为 null "));
        for (String path : new String[]{"/data/role", "/data/game", "/data/roleup", "/data/gold", "/data/task", "/role/report"}) {
            assertTrue(path, sent(path).isEmpty());
        }
        signIn();
        // An empty task name is uploaded as unknown rather than refused.
        model.LogTaskEvent("", ROLE);
        assertEquals("u1 12 r7 3 unknown", task(upload("/data/task", 1)));
    }

    @Test
    public void goingToTheBackgroundUploadsTheOnlineTime() throws Exception {
        long begun = System.currentTimeMillis();
        login();
        model.LogEnterGame(ROLE);
        upload("/data/game", 1);
        // A real sleep is used because the duration is checked against System.currentTimeMillis.
        // Stopping the activity is what sends /data/dur.
        Thread.sleep(2_000);
        host.stop();
        DurationRequest dur = upload("/data/dur", 1);
        assertEquals("u1 12 r7 3", dur.getUid() + " " + dur.getServerId() + " " + dur.getRoleId() + " " + dur.getRoleLevel());
        // For example, if 2.4 s pass between begun and this check, the duration must lie in 2..3,
        // since 2400/1000+1 is 3. The lifeId is a seconds timestamp no earlier than the test's
        // start.
        assertTrue("duration " + dur.getDuration(), dur.getDuration() >= 2 && dur.getDuration() <= (System.currentTimeMillis() - begun) / 1000 + 1);
        assertTrue(Long.parseLong(dur.getLifeId()) >= begun / 1000);
    }

    /** Background pauses the heartbeat and the channel-17 periods; resume restarts them and the time mark. */
    @Test
    public void backgroundPausesTheHeartbeatAndPeriodsUntilResume() {
        host = AppHost.start();
        // Channel 17 is set before login so that period reports run for this session.
        AppHost.setChannelId("17");
        login();
        model.LogEnterGame(ROLE);
        upload("/data/game", 1);
        host.stop();
        DurationRequest first = upload("/data/dur", 1);
        // During 61 s in the background, neither a heartbeat nor a period is sent.
        host.waitMs(61_000);
        assertTrue(sent("/heartbeat/kick").isEmpty());
        assertTrue(sent("/data/period").isEmpty());
        host.resume();
        long resumed = System.currentTimeMillis();
        host.waitMs(61_000);
        await("/heartbeat/kick", 1);
        assertEquals(1, this.<PeriodRequest>upload("/data/period", 1).getPeriod());
        host.stop();
        DurationRequest second = upload("/data/dur", 2);
        // Resuming keeps the same lifeId but restarts the time mark, so the second duration cannot
        // exceed the time since the resume.
        assertEquals(first.getLifeId(), second.getLifeId());
        assertTrue("measured from the resume", second.getDuration() <= (System.currentTimeMillis() - resumed) / 1000 + 1);
    }

    @Test
    public void channel17RoleLoginCountsPeriodsForTheBoundBnUid() {
        host = AppHost.start();
        AppHost.setChannelId("17");
        login();
        model.LogEnterGame(ROLE);
        upload("/data/game", 1);
        host.waitMs(61_000);
        PeriodRequest period = upload("/data/period", 1);
        // The period carries the bound bn_u1 rather than u1. The counter starts at 1 after the
        // first 61 s and reaches 2 after another 60 s.
        assertEquals("bn_u1 1 12 r7 2001", period.getUid() + " " + period.getPeriod() + " " + period.getServer() + " "
                + period.getRole() + " " + period.getAppId());
        host.waitMs(60_000);
        assertEquals(2, this.<PeriodRequest>upload("/data/period", 2).getPeriod());
    }

    /** A dur that could not be sent stays in the init activity's preferences until the next init resends it. */
    @Test
    public void aDurThatFailedIsKeptAndResentAtTheNextInit() throws Exception {
        login();
        // With the server down, the dur sent on stop gets HTTP 503, and the request is kept under
        // the data key of onlineTimeInfo.
        PlatformServer.configure("{\"down\":true}");
        host.stop();
        assertEquals("HTTP 503", await("/data/dur", 1).get(0).reply);
        String kept = onlineTime().getString("data", "");
        assertFalse(kept.isEmpty());
        host = AppHost.start();
        init();
        // The kept value is MIME Base64 of the DurationRequest bytes. The next init resends an
        // equal request and removes the key once the send goes through.
        assertEquals(DurationRequest.parseFrom(Base64.getMimeDecoder().decode(kept)), upload("/data/dur", 1));
        assertTrue(host.waitFor(() -> !onlineTime().contains("data"), 5_000));
    }

    @Test
    public void theHeartbeatBeatsAtItsIntervalAndAKickShowsTheServersMessage() {
        login();
        // At 55 s no beat has been sent, but by 61 s one has, so the interval falls between the
        // two.
        host.waitMs(55_000);
        assertTrue(sent("/heartbeat/kick").isEmpty());
        host.waitMs(6_000);
        PlatformServer.Request beat = await("/heartbeat/kick", 1).get(0);
        // The beat carries the login's userId u1 and accessToken t.
        assertEquals("u1 t", beat.params.get("userId") + " " + beat.params.get("token"));
        assertTrue(beat.reply, beat.reply.contains("\"kick\":0"));
        PlatformServer.configure("{\"kick\":{\"content\":{\"kick\":1,\"msg\":\"账号已在别处登录\"}}}");
        host.waitMs(60_000);
        assertTrue(host.waitFor(() -> host.texts().contains("账号已在别处登录"), 5_000));
        host.waitMs(61_000);
        // There are two beats in total: the first one and the one answered with kick 1. The 61 s
        // after the kick add none.
        assertEquals("a kick stops the heartbeat", 2, sent("/heartbeat/kick").size());
    }

    @Test
    public void showGameSpriteOpensTheFullScreenWebWindowOnInitsUrl() {
        host = AppHost.start();
        // showGameSpirit together with gameSpiritUrl in the init reply turns the button on and
        // lets ShowGameSprite open the window tagged gameSpirit.
        PlatformServer.configure("{\"init\":{\"content\":{\"showGameSpirit\":1,\"gameSpiritUrl\":\"" + SPIRIT + "\"}}}");
        init();
        assertTrue(model.IsShowGameSpriteButton());
        model.ShowGameSprite();
        host.waitMs(0);
        assertFullScreenWebWindow("gameSpirit", SPIRIT);
    }

    @Test
    public void showSvipWindowOpensTheFullScreenWebWindowOnInfosUrl() {
        host = AppHost.start();
        // The svip settings come from the info reply at login, not from init.
        PlatformServer.configure("{\"info\":{\"content\":{\"isCollectInfo\":1,\"svipUrl\":\"" + SVIP + "\"}}}");
        login();
        assertTrue(YH_Platform.getInstance().isShowSvipButton());
        YH_Platform.getInstance().showSvipWindow(host.activity);
        host.waitMs(0);
        assertFullScreenWebWindow("sVipWindow", SVIP);
    }

    @Test
    public void withNoUrlNeitherWebWindowOpens() {
        host = AppHost.start();
        // The enabling flags are set but no URLs are given, so both calls add no fragment.
        PlatformServer.configure("{\"init\":{\"content\":{\"showGameSpirit\":1}},\"info\":{\"content\":{\"isCollectInfo\":1}}}");
        login();
        model.ShowGameSprite();
        YH_Platform.getInstance().showSvipWindow(host.activity);
        host.waitMs(0);
        assertNull(host.activity.getFragmentManager().findFragmentByTag("gameSpirit"));
        assertNull(host.activity.getFragmentManager().findFragmentByTag("sVipWindow"));
    }

    /** A broken info reply and an uncaught crash both reach POST /crash, signed. */
    @Test
    public void caughtErrorsAndCrashesReachTheServer() throws Exception {
        host = AppHost.start();
        // An info reply that is not JSON produces a /crash report tagged as an info parse failure,
        // and the svip button stays off.
        PlatformServer.configure("{\"info\":{\"raw\":\"not json\"}}");
        login();
        PlatformServer.Request crash = await("/crash", 1).get(0);
        assertEquals("info接口-数据解析失败 common u1", crash.params.get("tag") + " " + crash.params.get("type") + " " + crash.params.get("userId"));
        assertTrue(crash.params.get("msg").contains("JSONException"));
        assertTrue(crash.reply, crash.reply.contains("\"ret\":0"));
        assertFalse(YH_Platform.getInstance().isShowSvipButton());
        // An exception thrown on a plain thread with no handler of its own produces a second
        // /crash report carrying its message.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        crash = await("/crash", 2).get(1);
        assertEquals("崩溃-未捕获异常", crash.params.get("tag"));
        assertTrue(crash.params.get("msg").contains("boom"));
    }

    // ------------------------------------------------------------------ the README's start

    private void init() {
        if (host == null) {
            host = AppHost.start();
        }
        host.grantAll("android.permission.READ_PHONE_STATE");
        model = (YingHunSDKModel) YingHunSDKModel.instance();
        model.InitActivity(host.activity);
        model.TryInitSDK();
        assertNotNull(host.awaitEvent("OnInitSucceed"));
    }

    private void signIn() {
        model.loginSdk();
        host.waitMs(0);
        // The login dialog is dismissed with its 关闭 button, after which OnLoginSucceed arrives.
        host.click("关闭");
        assertNotNull(host.awaitEvent("OnLoginSucceed"));
        // This response fixes user u1, token t and channel uid c1 for later checks. Login is
        // complete once one /data/enter request has been sent.
        model.HandleLoginRsp("{\"userId\":\"u1\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c1\"}}");
        assertNotNull(host.awaitEvent("OnLoginRspSucceed"));
        await("/data/enter", 1);
    }

    private void login() {
        init();
        signIn();
    }

    private void logAll() {
        model.LogCreateRole(ROLE);
        model.LogEnterGame(ROLE);
        model.LogLevelUp(ROLE);
        model.LogBuyItem(ROLE, ORDER);
        model.LogTaskEvent("main_quest_3", ROLE);
        // Half a second lets all five calls finish logging before the refusals are read.
        host.waitMs(500);
    }

    /**
     * Collects, from YINGHUN log lines ending in suffix, the text before " Fail", which is the
     * refusing method's name. For example, "onBuyItem Fail : ..." yields onBuyItem. The log is not
     * cleared between reads, so each suffix must differ.
     */
    private static List<String> refused(String suffix) {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YINGHUN")) {
            if (item.msg.endsWith(suffix)) {
                names.add(item.msg.substring(0, item.msg.indexOf(" Fail")));
            }
        }
        return names;
    }

    private void assertFullScreenWebWindow(String tag, String url) {
        // The window shows only the web view text and a close button, and its dialog fills the
        // screen both ways. Back leaves it open; only 关闭 dismisses it.
        assertEquals(Arrays.asList("web: " + url, "关闭"), host.texts());
        WindowManager.LayoutParams window = ((DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag))
                .getDialog().getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.height);
        host.back();
        assertEquals("back does not close it", Arrays.asList("web: " + url, "关闭"), host.texts());
        host.click("关闭");
        assertFalse(host.texts().contains("web: " + url));
    }

    private SharedPreferences onlineTime() {
        return host.activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
    }

    private static String role(RoleInfo r) {
        return r.getServerId() + " " + r.getServerName() + " " + r.getRoleId() + " " + r.getRoleName() + " " + r.getRoleLevel()
                + " " + r.getVipLevel() + " " + r.getRoleCoin() + " " + r.getParty() + " " + r.getUid();
    }

    private static String task(TaskRequest t) {
        return t.getUid() + " " + t.getServerId() + " " + t.getRoleId() + " " + t.getRoleLevel() + " " + t.getTaskName();
    }

    private static List<PlatformServer.Request> sent(String path) {
        List<PlatformServer.Request> out = new ArrayList<>();
        for (PlatformServer.Request request : PlatformServer.requests()) {
            if (request.path.equals(path)) {
                out.add(request);
            }
        }
        return out;
    }

    private List<PlatformServer.Request> await(String path, int count) {
        // Waits up to 10 s for at least count requests on path. On failure the message lists every
        // request seen.
        assertTrue(count + " x " + path + " in " + PlatformServer.requests(), host.waitFor(() -> sent(path).size() >= count, 10_000));
        return sent(path);
    }

    @SuppressWarnings("unchecked")
    private <T> T upload(String path, int count) {
        // Returns the count-th (1-based) request's decoded upload, unchecked-cast to whatever the
        // caller expects. A wrong type fails with a ClassCastException where the caller uses it.
        return (T) await(path, count).get(count - 1).upload;
    }
}
