/*
 * Hands out the ChannelAPI built by Instantializer.instantialize, unchanged.
 */
package prj.iyinghun.platform.sdk.test;

import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.Instantializer;

/**
 * The channel YH_Common falls back to when the reflective load fails: the same wrapper the
 * Instantializer builds.
 */
public class TestInstantializer {

    /**
     * Each call returns whatever Instantializer gives; nothing is cached here.
     */
    public static ChannelAPI instantialize() {
        return Instantializer.instantialize();
    }
}
