package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dallalia.project.yinghunsdk.YingHunSDKModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import standin.PlatformServer;

/** Runtime permissions and SDK init, driven as Lua drives them through YingHunSDKModel. */
@RunWith(RobolectricTestRunner.class)
public class InitPermissionTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private AppHost host;
    private YingHunSDKModel sdk;

    /**
     * The host comes first, because its reset must happen before the model is bound to the new
     * activity.
     */
    private void start() {
        host = AppHost.start();
        sdk = (YingHunSDKModel) YingHunSDKModel.instance();
        sdk.InitActivity(host.activity);
    }

    private List<String> requested() {
        // Runs the main looper so the posted request is made before it is read.
        host.waitMs(0);
        return Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
    }

    private List<PlatformServer.Request> served(String path) {
        return PlatformServer.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /**
     * Waits up to 10 s for OnInitFailed and returns the msg from its data JSON, or null when no
     * failure arrived.
     */
    private String initFailure() throws Exception {
        String data = host.awaitEvent("OnInitFailed");
        return data == null ? null : new JSONObject(data).getString("msg");
    }

    private void configureInit(String content) {
        PlatformServer.configure("{\"init\":{\"content\":" + content + "}}");
    }

    @Test
    public void aReplyCutShortReachesTheCallerAsAFailure() throws Exception {
        start();
        // Port 0 picks a free port on loopback; the server reads one request and announces a
        // 50-byte body but sends only 8 bytes, and the try block then closes the socket mid-reply.
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 50\r\n\r\n{\"ret\":0".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // the test fails on its own wait
                }
            }).start();
            String[] failure = {null};
            OkHttpClientInstance.getInstance().get("http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/",
                    null, new OkHttpInterface.CallBack() {
                        @Override
                        public void onSuccess(int code, Call call, Response response, String result) {
                        }

                        @Override
                        public void onFailure(int code, Call call, String msg) {
                            failure[0] = msg;
                        }
                    });
            // waitFor runs the main looper while polling, so a callback delivered there is seen.
            assertTrue(host.waitFor(() -> failure[0] != null, 10_000));
            assertTrue(failure[0], failure[0].startsWith("网络异常"));
        }
    }

    @Test
    public void requestedPermissionsGrantedReachLuaAsSucceed() {
        start();
        // The unknown name is dropped, and the other two are asked as their android.permission
        // forms, in the given order.
        assertTrue(sdk.RequestRunPermissions("[\"READ_PHONE_STATE\",\"NO_SUCH_PERMISSION\",\"RECORD_AUDIO\"]"));
        assertEquals(Arrays.asList(PHONE, AUDIO), requested());
        host.answerPermissions(true);
        // The event carries no data, so eventData gives "".
        assertEquals("", host.awaitEvent("OnRequestPermSucceed"));
        assertNull(host.eventData("OnRequestPermFailed"));
    }

    @Test
    public void refusalReachesLuaAsFailed() {
        start();
        sdk.RequestRunPermissions("[\"RECORD_AUDIO\"]");
        requested();
        host.answerPermissions(false);
        assertEquals("", host.awaitEvent("OnRequestPermFailed"));
        assertNull(host.eventData("OnRequestPermSucceed"));
    }

    /**
     * The request is never answered directly: while the permission is refused, stop and resume
     * send nothing; once it is granted, the next resume settles the request.
     */
    @Test
    public void aRequestLeftPendingIsSettledOnResumeOnceGranted() {
        start();
        sdk.RequestRunPermissions("[\"RECORD_AUDIO\"]");
        assertEquals(Arrays.asList(AUDIO), requested());
        host.stop();
        host.resume();
        assertTrue("still refused: the request stays pending", host.messages().isEmpty());
        host.grantAll(AUDIO); // granted in the system settings meanwhile
        host.stop();
        host.resume();
        assertEquals("", host.awaitEvent("OnRequestPermSucceed"));
    }

    /**
     * The configured set is asked without a list from Lua; GetIsWaitReqPermFinished stays true
     * until the answer arrives and then turns false.
     */
    @Test
    public void noCallbackRequestAsksTheConfiguredPermissionsAndClearsTheWaitWhenAnswered() {
        start();
        sdk.RequestRunPermissionsNoCallback();
        assertTrue(sdk.GetIsWaitReqPermFinished());
        assertEquals(Arrays.asList(PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, AUDIO), requested());
        assertTrue(sdk.GetIsWaitReqPermFinished());
        host.answerPermissions(true);
        assertFalse(sdk.GetIsWaitReqPermFinished());
        assertTrue("the no-callback form sends Lua nothing", host.messages().isEmpty());
    }

    @Test
    public void initWithPermissionsGoesThroughServerAndChannelOnce() {
        start();
        sdk.RequestRunPermissions("[\"READ_PHONE_STATE\"]");
        requested();
        host.answerPermissions(true);
        // TryInitSDK returns true when an init starts; IsIniting holds until the server's reply is
        // handled.
        assertTrue(sdk.TryInitSDK());
        assertTrue(sdk.IsIniting());
        assertEquals("", host.awaitEvent("OnInitSucceed"));
        assertFalse(sdk.IsIniting());
        assertTrue(sdk.IsInitSucceed());

        assertFalse("a second init after success does nothing", sdk.TryInitSDK());
        host.waitMs(3000);
        List<PlatformServer.Request> inits = served("/sdk/init");
        assertEquals(1, inits.size());
        // The ids sent are the ones the app read at start-up.
        assertEquals("1001", inits.get(0).params.get("gameId"));
        assertEquals("5", inits.get(0).params.get("channelId"));
        assertEquals("2001", inits.get(0).params.get("appId"));
        // the stand-in answers its init config only to a valid sign and a decodable pkgCheck
        assertTrue(inits.get(0).reply, inits.get(0).reply.contains("\"content\""));
        assertEquals(1, host.messages().stream().filter(m -> m[2].contains("OnInitSucceed")).count());
        assertEquals("START is uploaded once", 1, served("/data/start").size());
    }

    @Test
    public void initBeforeTheMustPermissionsFailsUnlessTheManifestLiftsTheRule() throws Exception {
        start();
        assertTrue(sdk.TryInitSDK());
        // With READ_PHONE_STATE not granted, init fails before any request reaches the server.
        assertEquals("应用存在必须使用的权限未被申请", initFailure());
        assertFalse(sdk.IsIniting());
        assertTrue(served("/sdk/init").isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The package info is shared and mutable, so the flag is removed in finally to keep it out
        // of later tests.
        meta.putString("YH_FORCE_PERMISSION", "false");
        try {
            // Clears the earlier failure so the wait below sees only the new init.
            host.clearEvents();
            assertTrue(sdk.TryInitSDK());
            assertEquals("", host.awaitEvent("OnInitSucceed"));
        } finally {
            meta.remove("YH_FORCE_PERMISSION");
        }
    }

    @Test
    public void boardMessageLeadsToTheUpdateWhoseConfirmOpensTheLinkAndEntersTheGame() {
        start();
        // boardMsg with forceMsg 0 shows a dismissible notice, and a non-forced update follows it.
        configureInit("{\"boardMsg\":\"今晚22点停服维护\",\"forceMsg\":0,\"updateUrl\":\"https://dl.example/game.apk\","
                + "\"updateMsg\":\"发现新版本 2.0\",\"isForce\":0}");
        host.grantAll(PHONE);
        sdk.TryInitSDK();
        assertTrue(host.waitFor(() -> host.texts().contains("今晚22点停服维护"), 10_000));
        assertTrue(host.texts().contains("公告"));
        host.click("确定");
        assertTrue(host.texts().toString(), host.texts().contains("发现新版本 2.0"));
        // Init success waits until the update dialog is answered.
        assertNull(host.eventData("OnInitSucceed"));
        host.click("确定");
        // The confirm opens a chooser wrapping an ACTION_VIEW on updateUrl, and init then goes on.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dl.example/game.apk", view.getDataString());
        assertEquals("", host.awaitEvent("OnInitSucceed"));
    }

    @Test
    public void forcedMessageOnlyLetsThePlayerLeave() {
        start();
        // forceMsg 1 shows the notice with only an exit button.
        configureInit("{\"boardMsg\":\"本服已关闭\",\"forceMsg\":1}");
        host.grantAll(PHONE);
        sdk.TryInitSDK();
        assertTrue(host.waitFor(() -> host.texts().contains("本服已关闭"), 10_000));
        assertFalse(host.texts().contains("确定"));
        host.click("退出游戏");
        assertTrue(host.activity.isFinishing());
        // 4242 is the pid AppHost.start set, so this checks that the app killed its own process.
        assertTrue(ShadowProcess.wasKilled(4242));
        host.waitMs(1000);
        // Leaving sends Lua no init event at all.
        assertTrue(host.messages().isEmpty());
    }

    @Test
    public void cancellingAForcedUpdateLeavesTheGame() {
        start();
        // isForce 1 makes cancelling the update end the game, as the exit button does.
        configureInit("{\"updateUrl\":\"https://dl.example/game.apk\",\"updateMsg\":\"必须更新到 3.0\",\"isForce\":1}");
        host.grantAll(PHONE);
        sdk.TryInitSDK();
        assertTrue(host.waitFor(() -> host.texts().contains("必须更新到 3.0"), 10_000));
        host.click("取消");
        assertTrue(ShadowProcess.wasKilled(4242));
        host.waitMs(1000);
        assertTrue(host.messages().isEmpty());
    }

    @Test
    public void serverErrorsBrokenRepliesAndMissingIdsFailInit() throws Exception {
        start();
        host.grantAll(PHONE);
        // Four failures run in turn; each one after the first clears the events first, so each
        // wait sees only its own failure.
        PlatformServer.configure("{\"init\":{\"ret\":1,\"msg\":\"游戏暂未开放\"}}");
        assertTrue(sdk.TryInitSDK());
        assertEquals("游戏暂未开放", initFailure());

        host.clearEvents();
        // A reply that is not JSON fails with the config error.
        PlatformServer.configure("{\"init\":{\"raw\":\"<html>oops\"}}");
        assertTrue("a failed init can be tried again", sdk.TryInitSDK());
        assertEquals("初始化配置错误", initFailure());

        host.clearEvents();
        // With the server down, the app tries 4 times (one try and 3 retries), so the total
        // becomes 1 + 1 + 4 = 6.
        PlatformServer.configure("{\"down\":true}");
        sdk.TryInitSDK();
        assertEquals("请求初始化配置失败", initFailure());
        assertEquals("retried 3 times", 6, served("/sdk/init").size());

        host.clearEvents();
        PlatformServer.configure("{\"down\":false,\"init\":{\"raw\":null}}");
        // An empty channel id fails init before any request is sent, so the count stays at 6;
        // finally puts back the null that start() left.
        AppHost.setChannelId("");
        try {
            sdk.TryInitSDK();
            assertEquals("SDK参数缺失", initFailure());
        } finally {
            AppHost.setChannelId(null);
        }
        assertEquals(6, served("/sdk/init").size());
        assertFalse(sdk.IsInitSucceed());
    }

    @Test
    public void ret2ShowsTheServerMessageAndSendsNoEvent() {
        start();
        host.grantAll(PHONE);
        // ret 2 shows the server's msg in a dialog instead of sending a failure event.
        PlatformServer.configure("{\"init\":{\"ret\":2,\"msg\":\"服务器维护中，请稍后再试\"}}");
        sdk.TryInitSDK();
        assertTrue(host.waitFor(() -> host.texts().contains("服务器维护中，请稍后再试"), 10_000));
        host.click("确定");
        host.waitMs(1000);
        assertTrue(host.messages().isEmpty());
        assertFalse(sdk.IsInitSucceed());
    }

    @Test
    public void switchToTheAbsentBnChannelKeepsTheChannelAndGoesOn() {
        start();
        configureInit("{\"isSwBn\":1,\"boardMsg\":\"欢迎回来\",\"forceMsg\":0}");
        host.grantAll(PHONE);
        sdk.TryInitSDK();
        // Fx game: the Bn channel fails to load and the board message and init go on
        assertTrue(host.waitFor(() -> host.texts().contains("欢迎回来"), 10_000));
        host.click("确定");
        assertEquals("", host.awaitEvent("OnInitSucceed"));

        // A second start() in the same test resets all state and builds a new activity.
        start();
        configureInit("{\"isSwBn\":1,\"boardMsg\":\"欢迎回来\",\"forceMsg\":0}");
        // Set after start(), because start() renews ChannelManager; this sdkConfig makes the game
        // count as not Fx.
        ReflectionHelpers.setField(ChannelManager.getInstance(), "sdkConfig", "{\"IS_FX_GAME\":\"false\"}");
        host.grantAll(PHONE);
        sdk.TryInitSDK();
        // not an Fx game: switch channels (code 3), skipping the board message
        assertEquals("", host.awaitEvent("OnInitSucceed"));
        assertFalse(host.texts().contains("欢迎回来"));
    }
}
