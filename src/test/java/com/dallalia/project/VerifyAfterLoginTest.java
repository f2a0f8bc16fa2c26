/*
 * Drives the real-name, visitor and minor play-time checks that follow a login response, through
 * AppHost, PlatformServer and the RealNameSteps helpers. Each test calls start(), which fixes the
 * pid and sets the is_verify_v3 open flag of the init response. It then sets verify_v3 fields with
 * verifyV3, runs initAndChannelLogin once and delivers each login with loginRsp. The tests advance
 * the app's timers with host.waitMs and read back per-user counters from the "verifyname" store
 * for unverified users and from the "childplay" store for minors. makeYesterday moves a user's
 * counters to the previous day to test the daily reset. A test passes on the texts on screen and,
 * where the user leaves, on the process being killed and the activity finishing.
 */
package com.dallalia.project;

import static com.dallalia.project.RealNameSteps.counters;
import static com.dallalia.project.RealNameSteps.idCard;
import static com.dallalia.project.RealNameSteps.initAndChannelLogin;
import static com.dallalia.project.RealNameSteps.loginRsp;
import static com.dallalia.project.RealNameSteps.makeYesterday;
import static com.dallalia.project.RealNameSteps.verifyV3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.PlatformServer;

/** The verification that starts after a good login response, by the server's is_verify_v3 and verify_v3. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAfterLoginTest {
    /**
     * Set as the process's own pid in start(), so ShadowProcess.wasKilled(PID) tells whether the
     * app killed its own process.
     */
    private static final int PID = 4242;

    /**
     * open is the is_verify_v3 open flag of the init response: the tests use "1" for the forced
     * verification and "2" for the unforced prompt.
     */
    private static AppHost start(String open) {
        AppHost host = AppHost.start();
        ShadowProcess.setPid(PID);
        PlatformServer.configure("{\"init\":{\"content\":{\"is_verify_v3\":{\"open\":\"" + open + "\"}}}}");
        return host;
    }

    private static boolean shows(AppHost host, String text) {
        // The texts are joined with "|", so a search text, which holds no "|", can match inside
        // one text but never across two.
        return String.join("|", host.texts()).contains(text);
    }

    /**
     * Leaving the game means both that the process was killed and that the activity is finishing.
     */
    private static void assertLeftTheGame(AppHost host) {
        assertTrue(ShadowProcess.wasKilled(PID));
        assertTrue(host.activity.isFinishing());
    }

    /** A user verified by name and id card whose verify_v3 marks a minor. */
    private static void verifiedMinor(String restTime) {
        PlatformServer.configure("{\"info\":{\"content\":{\"name\":\"张小明\",\"idCard\":\"" + idCard("11010520120315002") + "\"}}}");
        // child_limit_hour 0.05 is 0.05 × 60 = 3 minutes, the 3 minutes the login hint names.
        // child_tip_min 1 warns when 1 minute is left. rest_time is a "start,end" pair of clock
        // times.
        verifyV3("is_adult", "0", "child_limit_hour", "0.05", "child_tip_min", "1", "rest_time", restTime);
    }

    @Test
    public void forcedFormAfterLoginLeavesTheGameOnCancel() {
        AppHost host = start("1");
        verifyV3("is_visitor", "0");
        PlatformServer.configure("{\"info\":{\"content\":{\"realInfo\":{\"isRealName\":\"1\"}}}}");
        initAndChannelLogin(host);
        // u0 logs in while the server says the name is already verified, so no form with the
        // submit button appears; u1 then logs in with isRealName 0 and gets the forced form.
        loginRsp(host, "u0");
        assertFalse("verified by the channel", shows(host, "提交"));
        PlatformServer.configure("{\"info\":{\"content\":{\"realInfo\":{\"isRealName\":\"0\"}}}}");
        loginRsp(host, "u1");
        assertTrue(host.texts().toString(), shows(host, "提交"));
        host.click("退出游戏");
        assertLeftTheGame(host);
    }

    @Test
    public void openRealNameZeroSkipsTheVerification() {
        AppHost host = start("1");
        // open_real_name 0 turns the verification off even though the is_verify_v3 open flag is
        // "1".
        PlatformServer.configure("{\"init\":{\"content\":{\"open_real_name\":0}}}");
        verifyV3("is_visitor", "0");
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertFalse(shows(host, "实名认证"));
        assertFalse(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void unforcedPromptShowsTipCountTimesADay() throws Exception {
        AppHost host = start("2");
        // tip_count 2 allows two unforced prompts a day for each user.
        verifyV3("is_visitor", "0", "tip_count", "2");
        initAndChannelLogin(host);
        for (int login = 1; login <= 2; login++) {
            loginRsp(host, "u1");
            assertTrue("login " + login, shows(host, "请尽快完成实名认证"));
            host.click("下次再说");
            assertFalse(shows(host, "实名认证"));
        }
        // A third login on the same day shows no prompt, yet v3_times still counts it and reaches
        // 3.
        loginRsp(host, "u1");
        assertFalse("quota reached", shows(host, "实名认证"));
        assertEquals(3, counters("verifyname", "u1").getInt("v3_times"));
        // u2 has its own count, so its first login prompts again.
        loginRsp(host, "u2");
        assertTrue("counted per user", shows(host, "请尽快完成实名认证"));
        host.click("下次再说");

        // Moving u1's counters to the previous day makes the next login a new day: v3_times
        // restarts at 1, and day holds today's Calendar.DATE, the day of the month.
        makeYesterday("verifyname", "u1");
        loginRsp(host, "u1");
        assertTrue("new day", shows(host, "请尽快完成实名认证"));
        assertEquals(1, counters("verifyname", "u1").getInt("v3_times"));
        assertEquals(Calendar.getInstance().get(Calendar.DATE), counters("verifyname", "u1").getInt("day"));
    }

    @Test
    public void visitorCountdownWarnsPausesInTheBackgroundAndEnds() throws Exception {
        AppHost host = start("1");
        // not_verify_limit_hour 0.05 is 3 minutes, as the start notice says. not_verify_tip_min 1
        // warns when 1 minute is left. visitor_tip_cnt 1 allows one start notice a day.
        verifyV3("is_visitor", "1", "not_verify_limit_witch", "1", "not_verify_limit_hour", "0.05",
                "not_verify_tip_min", "1", "visitor_tip_cnt", "1");
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertTrue(host.texts().toString(), shows(host, "每天可体验游戏3分钟"));
        host.click("下次再说");
        // One minute in the foreground adds one to totalMinute.
        host.waitMs(60_000);
        assertEquals(1, counters("verifyname", "u1").getInt("totalMinute"));

        // While the app is stopped, 3 minutes pass without counting. After resuming, the second
        // minute brings the total to 2 of 3 and shows the 1-minute warning, and the third minute
        // ends the quota.
        host.stop();
        host.waitMs(180_000);
        assertEquals("paused", 1, counters("verifyname", "u1").getInt("totalMinute"));
        host.resume();
        host.waitMs(60_000);
        assertTrue(host.texts().toString(), shows(host, "还剩1分钟"));
        host.click("下次再说");
        host.waitMs(60_000);
        assertTrue(shows(host, "游客体验时长（3分钟）已用完"));
        host.click("退出游戏");
        assertLeftTheGame(host);
    }

    @Test
    public void visitorStartNoticeOnceADayAndTheQuotaCountedAcrossLogins() throws Exception {
        AppHost host = start("1");
        verifyV3("is_visitor", "1", "not_verify_limit_witch", "1", "not_verify_limit_hour", "0.05", "visitor_tip_cnt", "1");
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertTrue(shows(host, "每天可体验游戏3分钟"));
        host.click("下次再说");
        // The second login on the same day shows no start notice, but the counting goes on: the 3
        // minutes that follow still use up the quota.
        loginRsp(host, "u1");
        assertFalse("one start notice a day", shows(host, "每天可体验"));
        host.waitMs(180_000);
        assertTrue("counted without the notice: " + counters("verifyname", "u1"), shows(host, "已用完"));

        host.click("立即认证");
        // After choosing to verify and then logging in again on the same day, the used-up quota is
        // shown at once.
        loginRsp(host, "u1");
        assertTrue("quota used up at login", shows(host, "已用完"));

        // On a new day the start notice returns and totalMinute starts over.
        makeYesterday("verifyname", "u1");
        loginRsp(host, "u1");
        assertTrue("new day", shows(host, "每天可体验游戏3分钟"));
        assertEquals(1, counters("verifyname", "u1").getInt("totalMinute"));
        host.click("立即认证");
        // Fills in the form by view id and submits it; waitFor polls for up to 10,000 ms until the
        // server holds u1's real name and the used-up notice is shown.
        host.type("iyh_real_etx_name", "张三");
        host.type("iyh_real_etx_idc", idCard("11010519900307123"));
        host.click("iyh_real_btn_ok");
        assertTrue(host.waitFor(() -> PlatformServer.realName("u1") != null && shows(host, "已用完"), 10_000));
    }

    @Test
    public void minorGetsLoginHintAndPlayTimeLimitPausedInTheBackground() throws Exception {
        AppHost host = start("1");
        // The curfew starts 120 minutes from now and ends 60 minutes after that, so it never
        // covers the test's few minutes; clock() wraps both times past midnight when needed.
        verifiedMinor(clock(now() + 120) + "," + clock(now() + 180));
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        assertTrue(host.texts().toString(), shows(host, "每日游戏时长不得超过3分钟"));
        host.click("关闭提示");
        host.waitMs(60_000);
        assertEquals(1, counters("childplay", "u1").getInt("totalMinute"));

        // Stopping pauses the childplay count as it does for visitors. After resuming, minute 2 of
        // 3 brings the 1-minute warning and minute 3 brings the end.
        host.stop();
        host.waitMs(180_000);
        assertEquals("paused", 1, counters("childplay", "u1").getInt("totalMinute"));
        host.resume();
        host.waitMs(60_000);
        assertTrue(host.texts().toString(), shows(host, "还剩1分钟"));
        host.click("关闭提醒");
        host.waitMs(60_000);
        assertTrue(shows(host, "游戏时长已用完"));
        host.click("退出游戏");
        assertLeftTheGame(host);
    }

    @Test
    public void minorWithoutAPlayTimeLimitKeepsPlaying() throws Exception {
        AppHost host = start("1");
        verifiedMinor("");
        // The test expects this later value to take the place of the 0.05 set by verifiedMinor,
        // and expects 0 to mean no limit.
        verifyV3("child_limit_hour", "0");
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        host.waitMs(60_000);
        // Minutes are still counted under childplay when there is no limit.
        assertEquals(1, counters("childplay", "u1").getInt("totalMinute"));
        assertFalse("0: no limit", shows(host, "请注意休息"));
        // An empty child_limit_hour is expected to mean no limit as well.
        verifyV3("child_limit_hour", "");
        loginRsp(host, "u1");
        assertFalse("not set: no limit", shows(host, "请注意休息"));
        assertFalse(ShadowProcess.wasKilled(PID));
    }

    /** Minutes since midnight on the wall clock the app reads. */
    private static int now() {
        Calendar c = Calendar.getInstance();
        // At 14:07 this gives 14 × 60 + 7 = 847.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static String clock(int minutes) {
        // floorMod wraps any minute count into one day, so 1445 gives "0:05" and -60 gives
        // "23:00". Hours are not padded; minutes are.
        int m = Math.floorMod(minutes, 1440);
        return (m / 60) + ":" + String.format("%02d", m % 60);
    }

    @Test
    public void curfewInsideOutsideAndAcrossMidnight() throws Exception {
        AppHost host = start("1");
        int t = now();
        // a curfew starting in 5 minutes warns on the minute-ticks before it (unless that is past midnight)
        boolean warns = t < 1430;
        verifiedMinor(clock(t + 5) + "," + clock(t + 65));
        // Several warning minutes around the 5-minute gap are listed, so the first minute tick
        // after login warns however many seconds of the current minute have already passed.
        verifyV3("rest_tip_min", "3,4,5,6");
        initAndChannelLogin(host);
        loginRsp(host, "u1");
        // At login the curfew is still about 5 minutes off, so only the login hint shows, not the
        // curfew notice.
        assertFalse(shows(host, "禁止向未成年人提供游戏服务"));
        host.click("关闭提示");
        if (warns) {
            host.waitMs(60_000);
            assertTrue(host.texts().toString(), shows(host, "禁止向未成年人提供游戏服务") && shows(host, "关闭提醒"));
            host.click("关闭提醒");
        }

        // The window starts 60 minutes ahead and ends 60 minutes back, so it crosses midnight and
        // leaves now out. The clamps keep both ends inside today: at t = 1400 it runs from 23:59
        // to 22:20.
        String outsideAcross = clock(Math.min(1439, t + 60)) + "," + clock(Math.max(0, t - 60));
        // A window across midnight that holds now: at t = 600 it runs from 9:00 to 0:30. Below t =
        // 120, a start of t - 60 would not fall after 0:30, so 22:00 to t + 60 is used instead,
        // for example 22:00 to 1:30 at t = 30.
        String insideAcross = t >= 120 ? clock(t - 60) + ",0:30" : "22:00," + clock(t + 60);
        // An ordinary window from an hour before now to an hour after, clamped to the day.
        String inside = clock(Math.max(0, t - 60)) + "," + clock(Math.min(1439, t + 60));
        String[][] cases = {{outsideAcross, "no"}, {insideAcross, "yes"}, {inside, "yes"}};
        for (String[] c : cases) {
            verifiedMinor(c[0]);
            // Cleared so that each case's kill check sees only that case's login.
            ShadowProcess.clearKilledProcesses();
            loginRsp(host, "u1");
            boolean curfew = shows(host, "禁止向未成年人提供游戏服务");
            assertEquals(c[0] + " at " + clock(t) + ": " + host.texts(), c[1].equals("yes"), curfew);
            // The curfew notice is left by quitting, which must kill the process; the login hint
            // is closed, which must not.
            host.click(curfew ? "退出游戏" : "关闭提示");
            assertEquals(curfew, ShadowProcess.wasKilled(PID));
        }
    }
}
