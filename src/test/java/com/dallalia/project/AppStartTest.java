/*
 * Checks the app as Robolectric launches it from the manifest, before AppHost resets anything: the
 * Application class, the static handles to it, the channel loaded at start-up and the game id. It
 * then checks that AppHost.start makes its activity the one UnityPlayer tracks.
 */
package com.dallalia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.ibn.BN_YingHunSDK;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;
import prj.iyinghun.platform.sdk.manager.YH_Common;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestWithTheChannelLoaded() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameMainApplication);
        assertSame(RuntimeEnvironment.getApplication(), ProxyApplication.context);
        assertSame(RuntimeEnvironment.getApplication(), GameApplicationBase.GetApplication());
        // channelLoaded and channelAPI are private statics of YH_Common, so they are read by
        // reflection.
        Field loaded = YH_Common.class.getDeclaredField("channelLoaded");
        loaded.setAccessible(true);
        assertTrue("channel loaded through Instantializer, not the fallback", (Boolean) loaded.get(null));
        Field channel = YH_Common.class.getDeclaredField("channelAPI");
        channel.setAccessible(true);
        assertTrue(((ChannelAPI) channel.get(null)).getIAppStatus() instanceof BN_YingHunSDK);
        // The same game id that InitPermissionTest later sees sent to the server as gameId.
        assertEquals("1001", ChannelManager.getInstance().getGameID());

        // Started only after the checks, because start() clears and re-initialises ChannelManager.
        AppHost host = AppHost.start();
        assertSame(host.activity, UnityPlayer.currentActivity);
    }
}
