/*
 * On app start, runs ProxyApplication's setup first, then BnLog.init with this application, then
 * YH_Common.initChannel, always in that order.
 */
package prj.iyinghun.platform.sdk;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The game's application base: sets the SDK context, the log level and loads the channel.
 */
public class YH_Application extends ProxyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        BnLog.init(this);
        YH_Common.initChannel();
    }
}
