/*
 * Counts foreground play periods for the logged-in role. A tick runnable on a main-looper Handler
 * reschedules itself every PERIOD_MS: reportLogin starts the chain from zero, onBackground pauses
 * it, onForeground resumes it, and reset stops it. Each tick increments the count, reads sid and
 * rid from ChannelManager again, and uploads the period.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Counts the play periods (one per PERIOD_MS in the foreground) of the role that entered the game
 * and uploads each period through StatisticsUploader.uploadPeriod.
 */
public final class RoleStatistics {
    public static final long PERIOD_MS = 60_000L;
    private static final RoleStatistics INSTANCE = new RoleStatistics();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread. The upload is wrapped in a catch so that a throw there cannot skip
     * the reschedule at the end and end the chain.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The first tick reports 1. After three uninterrupted foreground periods the count is
            // 3.
            periodCount++;
            // Read at each period: YH_Common calls reportLogin before the GAME upload stores the role.
            HashMap<String, Object> roleInfo = ChannelManager.getInstance().getRole_info();
            String serverId = readValue(roleInfo, "sid");
            String roleId = readValue(roleInfo, "rid");
            BnLog.d("RoleStatistics period : " + periodCount + " , sid : " + serverId + " , rid : " + roleId);
            try {
                StatisticsUploader.getInstance().uploadPeriod(periodCount, serverId, roleId);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
            // Rescheduling is the last step; the chain stops only when a removeCallbacks call
            // clears the pending tick.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    /**
     * Set only by reportLogin and cleared by reset. onForeground checks it, so no ticks start
     * before a login.
     */
    private boolean counting = false;
    private int periodCount = 0;

    public static RoleStatistics getInstance() {
        return INSTANCE;
    }

    private RoleStatistics() {
    }

    /**
     * Starts counting from zero for the role in ChannelManager's role info (sid, rid).
     */
    public void reportLogin() {
        periodCount = 0;
        counting = true;
        // Clearing first means a second reportLogin restarts a single chain instead of running
        // two.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MS);
        BnLog.d("RoleStatistics reportLogin");
    }

    public void onBackground() {
        handler.removeCallbacks(tick);
    }

    public void onForeground() {
        if (counting) {
            handler.removeCallbacks(tick);
            // A resumed chain waits a full period, so the part of a period spent before going to
            // the background is dropped. For example, 40 s in the foreground, then background,
            // then foreground needs another full PERIOD_MS before the next count.
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void reset() {
        handler.removeCallbacks(tick);
        counting = false;
        periodCount = 0;
    }

    /**
     * A missing map or key gives "". Any other value is sent through toString, so a number such as
     * 1001 becomes "1001".
     */
    private static String readValue(HashMap<String, Object> roleInfo, String key) {
        if (roleInfo == null || roleInfo.get(key) == null) {
            return "";
        }
        return roleInfo.get(key).toString();
    }
}
