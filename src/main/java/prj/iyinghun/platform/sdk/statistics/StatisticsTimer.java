/*
 * Runs the online heartbeat for the logged-in user. A beat runnable on a main-looper Handler posts
 * itself every INTERVAL_MS once start is called. Each beat sends a signed request with ids and the
 * token to KICK_URL. A reply with ret 0 and content.kick 1 calls reset and shows the server
 * message in a MessageDialog on the activity given to init. The running flag blocks duplicate
 * starts; stop only removes pending beats, and reset also clears the flag.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.ui.MessageDialog;

/**
 * The login heartbeat: every INTERVAL_MS it tells the platform the user is online. When the reply
 * says kick, the heartbeat stops and the server's message is shown.
 */
public final class StatisticsTimer {
    public static final long INTERVAL_MS = 60_000L;
    private static final StatisticsTimer INSTANCE = new StatisticsTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // The next beat is queued before the request goes out, so the interval does not depend
            // on how long the request takes. A kick reply later removes this queued beat through
            // reset.
            handler.postDelayed(this, INTERVAL_MS);
            sendBeat();
        }
    };

    /**
     * Set by init and used only to host the kick dialog. While it is null, a kick is only logged.
     */
    private Activity activity;
    /**
     * Guards start; only reset sets it back to false.
     */
    private boolean running = false;

    public static StatisticsTimer getInstance() {
        return INSTANCE;
    }

    private StatisticsTimer() {
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first beat goes out one interval after start. Does nothing while already running.
     */
    public void start() {
        if (running) {
            BnLog.d("[HeartBeatKick] is running");
            return;
        }
        running = true;
        handler.postDelayed(beat, INTERVAL_MS);
        BnLog.d("[HeartBeatKick] start");
    }

    /**
     * Removes pending beats; the running state stays, so start() only works again after reset().
     */
    public void stop() {
        handler.removeCallbacks(beat);
        BnLog.d("[HeartBeatKick] stop");
    }

    public void reset() {
        stop();
        running = false;
    }

    private void sendBeat() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("token", UserInfo.getInstance().getToken());
        // Computed last, so that it covers every field put above.
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.KICK_URL, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {
                BnLog.d("[HeartBeatKick] Response : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject content = json.optJSONObject("content");
                    // ret defaults to 1, so a reply without ret never counts as a kick, and kick
                    // defaults to 0. For example, {"ret":0,"content":{"kick":1,"msg":"..."}} kicks
                    // the user, while {"ret":0,"content":{"kick":0}} does nothing.
                    if (json.optInt("ret", 1) == 0 && content != null && content.optInt("kick", 0) == 1) {
                        // Reset runs before the dialog so no further beats are sent. Because
                        // running is cleared, a later start() begins the heartbeat again.
                        reset();
                        showKickDialog(content.optString("msg", ""));
                    }
                } catch (Throwable e) {
                    // A reply that is not JSON lands here. It is only logged and the heartbeat
                    // keeps going.
                    BnLog.catchLog("[HeartBeatKick] parse fail", e);
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                BnLog.d("[HeartBeatKick] Fail , msg : " + msg);
            }
        });
    }

    private void showKickDialog(String msg) {
        // A finishing activity cannot host a dialog, so the kick message is only logged.
        if (activity == null || activity.isFinishing()) {
            BnLog.e("[HeartBeatKick] kick , activity is null , msg : " + msg);
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(msg);
        dialog.show();
    }
}
