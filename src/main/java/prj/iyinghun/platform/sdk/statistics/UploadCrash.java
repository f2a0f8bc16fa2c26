/*
 * Reports errors to the platform. init installs a default uncaught-exception handler once; that
 * handler uploads the crash and then passes it to the handler that was installed before.
 * uploadErrInfo builds a signed map with the ids, tag, type, stack trace and common info map, and
 * posts it asynchronously. All of this runs inside a catch, so reporting never throws back to its
 * caller, including from inside the crash handler.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * Uploads caught errors and uncaught crashes to the platform. Payment errors are sent with type
 * "pay", all others with type "common".
 */
public final class UploadCrash {
    private static final UploadCrash INSTANCE = new UploadCrash();
    private static final String TAG_UNCAUGHT = "崩溃-未捕获异常";

    /**
     * Checked and set inside the synchronized init, so concurrent or repeated calls install the
     * handler only once. A second install would wrap this handler around itself.
     */
    private boolean handlerInstalled = false;

    public static UploadCrash getInstance() {
        return INSTANCE;
    }

    private UploadCrash() {
    }

    /**
     * Installs the default uncaught-exception handler once. It queues the crash upload (best
     * effort) and then hands the crash to the handler that was there before.
     */
    public synchronized void init(Context context) {
        if (handlerInstalled) {
            BnLog.d("UploadCrash init 不重复初始化");
            return;
        }
        handlerInstalled = true;
        // Captured before the replacement, so the crash still reaches whatever handler was there
        // before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The upload call only queues a post; afterwards the crash is handed straight to
                // the previous handler.
                uploadErrInfo(TAG_UNCAUGHT, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        BnLog.d("UploadCrash init");
    }

    /**
     * Errors reported without a flag are sent with type "common".
     */
    public void uploadErrInfo(String tag, Throwable th) {
        uploadErrInfo(tag, th, false);
    }

    public void uploadErrInfo(final String tag, Throwable th, boolean isPay) {
        try {
            BnLog.d("uploadErrInfo Start , tag : " + tag);
            HashMap<String, Object> params = new HashMap<>();
            params.put("gameId", ChannelManager.getInstance().getGameID());
            params.put("channelId", ChannelManager.getInstance().getChannelID());
            params.put("appId", ChannelManager.getInstance().getAppID());
            params.put("userId", UserInfo.getInstance().getUid());
            params.put("tag", tag);
            params.put("type", isPay ? "pay" : "common");
            // The full stack trace text of the throwable, including its causes.
            params.put("msg", Log.getStackTraceString(th));
            // The device and app facts are gathered at upload time, at the moment of the error.
            params.put("info", HttpParam.map2JsonURLEncodeString(CommonParams.getInfoParams()));
            // Must stay after the other puts so the sign covers every field.
            params.put("sign", MyCommon.getSign(params));
            OkHttpClientInstance.getInstance().post(COMMON_URL.URL.UPLOAD_CRASH, params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String result) {
                    BnLog.d("uploadErrInfo " + tag + " Response : " + result);
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    BnLog.d("uploadErrInfo " + tag + " Fail , msg : " + msg);
                }
            });
        } catch (Throwable e) {
            // A failure while building or posting is only logged, so callers and the crash handler
            // keep running.
            BnLog.catchLog("uploadErrInfo Fail", e);
        }
    }
}
