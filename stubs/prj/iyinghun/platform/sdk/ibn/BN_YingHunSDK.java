/*
 * Stand-in for the channel SDK (the channel's sign-in and billing), which only channel builds
 * contain and which is not rebuilt here. It does the channel's part of each call just far enough
 * for the platform SDK to run: init marks the SDK initialised, login signs in a guest account
 * derived from the device id, payment goes to the billing stand-in.
 */
package prj.iyinghun.platform.sdk.ibn;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import standin.Billing;

public class BN_YingHunSDK extends ChannelAPI {

    @Override
    public void init(Activity activity, int orientation, boolean debug, String extra, ICallback callback) {
        ChannelManager.getInstance().setPlatform("bingniao");
        YH_Common.getInstance().setInitStatus(true);
        callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
    }

    @Override
    public void login(Activity activity, ICallback callback) {
        String deviceHash = Cryptography.md5(ChannelManager.getInstance().getDeviceId());
        JSONObject data = new JSONObject();
        try {
            data.put("uid", "guest_" + deviceHash.substring(0, 12));
            data.put("sid", Cryptography.md5(deviceHash + System.currentTimeMillis()));
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        BnLog.i("channel guest login : " + data);
        callback.onFinished(0, data);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        callback.onFinished(21, MyCommon.jsonMsg("注销成功"));
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        callback.onFinished(28, MyCommon.jsonMsg("使用平台退出框"));
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        Billing.pay(activity, "channel", orderInfo, callback);
    }
}
