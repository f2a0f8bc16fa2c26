/*
 * Runs the real-name checks and the limits for minors after login. setData parses the server's
 * verify_v3 settings from UserInfo into fields, startVerifyName chooses a path, and each outcome
 * reaches the host through the OnVerifiNameCallBack set on the singleton. A user with no real-name
 * data gets a prompt dialog through a VerifyNameV3ShowAdapter. A guest may also get a countdown
 * that ticks once a minute on the main thread and adds to a daily minute total, kept in a JSON
 * store per app ID and uid. A user with real-name data goes straight to childProtect, which checks
 * a curfew window and a separate daily play-time total for minors, shows reminder or blocking
 * dialogs, and ticks once a minute. The host pauses and resumes the two countdowns with
 * suspend/reStart and suspendChild/reStartChild.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.DataStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * Singleton that is also the listener of the show adapter it creates, so the answer to each
 * verification dialog comes back into vnCannel or vnSure with the mode string as its tag.
 */
public class VerifyNameV3Manager implements VerifyNameV3ShowAdapter.OnVerifyNameCallBack {

    // -- 未强制实名--
    // 不提示
    public final static String MODE_NO_HINT = "mode_no_hint";
    // 执行未强制实名验证弹窗
    public final static String MODE_UNFORCE_VN = "mode_unforce_vn";

    // -- 强制实名 游客 --
    // 强制实名，不允许游客
    public final static String MODE_UNVISITOR_STRONG_TIPS = "mode_unvisitor_strong_tips";
    // 强制实名，游客开始限时(游客刚登录并且未完成实名)，弹框提示
    public final static String MODE_VISITOR_START = "mode_visitor_start";
    // 强制实名，游客倒计时，立刻实名
    public final static String MODE_VISITOR_COUNTDOWN_NOW = "mode_visitor_countdown_now";
    // 强制实名，即将结束(时长临界提醒）
    public final static String MODE_VISITOR_WEAK_TIPS = "mode_visitor_weak_tips";
    // 强制实名，结束提示
    public final static String MODE_VISITOR_STRONG_TIPS = "mode_visitor_strong_tips";

    // -- 未成年 宵禁 --
    // 宵禁提示（宵禁开始时间前）
    public final static String MODE_CURFEW_WEAK_TIPS = "mode_curfew_weak_tips";
    // 宵禁游戏结束提示
    public final static String MODE_CURFEW_STRONG_TIPS = "mode_curfew_strong_tips";

    // -- 未成年 游戏时长 --
    // 未成年游戏时长提示（游戏时长临界提示）
    public final static String MODE_PLAYTIME_WEAK_TIPS = "mode_playtime_weak_tips";
    // 未成年游戏时长结束提示
    public final static String MODE_PLAYTIME_STRONG_TIPS = "mode_playtime_strong_tips";


    /**
     * One tick of either countdown lasts this many minutes. Each tick adds exactly one to the
     * stored totalMinute, so the stored totals count ticks, not measured time.
     */
    public static final int INTERVAL_TIME_MIN = 1;// 间隔时间 ，单位min
    /**
     * With INTERVAL_TIME_MIN at 1 this is 1 * 60 * 1000 = 60000 ms, the delay passed to both
     * handlers' postDelayed.
     */
    public static final int INTERVAL_TIME = INTERVAL_TIME_MIN * 60 * 1000; //转换成毫秒


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile VerifyNameV3Manager verifyNameV3Manager;
    /**
     * Created only in startVerifyName, and only when the user has no real-name data. verifiName
     * and the countdown-state calls use it, so prompts depend on that path having run first.
     */
    private VerifyNameV3ShowAdapter verifyNameV3ShowAdapter;
    /**
     * Holds the raw verifyState from the last startVerifyName call. childProtect enforces the
     * minor limits only when this is "1".
     */
    private String is_verify_v3;
    private String is_adult;
    /**
     * Of these values, only 2 changes behaviour in the code shown: back stops sending close
     * callbacks while it holds.
     */
    private int verifyNameState = 0; // 认证状态，1强制实名认证，2游客认证，3未强制实名认证
    /**
     * startTime sets 1, suspend moves 1 or 3 to 2, reStart moves 2 to 3, and endTime and vnSure
     * reset it to 0. The tick reposts itself only in state 1 or 3.
     */
    private int forceVisitorTimeState = 0; // 游客限时状态，0关闭，1正在倒计时，2倒计时暂停，3倒计时恢复
    private int childTimeState = 0; // 未成年限时状态，0关闭，1正在倒计时，2倒计时暂停，3倒计时恢复
    /**
     * Hours as a double, compared with stored minutes as limit_hour * 60. For example, 1.5 gives a
     * guest quota of 90 minutes.
     */
    private double limit_hour = -1; // 游客时长限制，-1表示不限制，0表示时长额度已满
    private int tip_count = -1; // 未强制实名校验提示限制次数
    private int visitor_tip_cnt = -1;// 每日游客提示次数
    /**
     * Each entry is a number of minutes before the guest quota runs out; endTime shows a weak
     * reminder when the stored total reaches that point.
     */
    private List<Integer> tipmins = new ArrayList<>(); // 提示提醒时间节点
    private double child_limit_hour = -1;// 未成年游戏时长限制
    private List<Integer> childTipMins = new ArrayList<>(); // 未成年游戏时长提示提醒时间节点
    /**
     * limitCurfew uses the curfew only when this holds exactly two distinct "H:MM" entries, start
     * first and end second.
     */
    private List<String> restTimes = new ArrayList<>();// 宵禁时间段
    private List<Integer> restTipMins = new ArrayList<>(); // 宵禁提醒分钟
    private Handler handler; // 强制实名 倒计时 - 游客
    private Handler childplayHandler; // 设置时间 - 未成年
    private String verifyLimitSitch = "0"; // 1 累计时长限制， 0关闭
    /**
     * Guards against handling one dialog twice. verifiName sets it to 1, and vnCannel acts only
     * while it is 1 and then sets it to 2, so a repeated callback for the same dialog does
     * nothing.
     */
    private int vnState = 0; // 二次验证回调 操作标记，0初始，1表示弹出二次验证回调未执行任何操作，2表示二次验证回调操作后

    private OnVerifiNameCallBack onVerifiNameCallBack;
    private int curfewLeftMin = -1; // 当前宵禁时间段 左时间总分钟 例 1320(22点)
    private int curfewRightMin = -1; // 当前宵禁时间段 右时间总分钟
    /**
     * Set by limitCurfew and read on every childplayEndTime tick, together with the two cached
     * bounds above.
     */
    private boolean isNextDay; // 当前宵禁区间段跨天

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null,
     * and the second check stops two threads from both creating one.
     */
    public static VerifyNameV3Manager getInstance() {

        if (verifyNameV3Manager == null) {
            synchronized (VerifyNameV3Manager.class) {
                if (verifyNameV3Manager == null) {
                    verifyNameV3Manager = new VerifyNameV3Manager();
                }
            }
        }
        return verifyNameV3Manager;
    }

    private void showLog(String log) {
        BnLog.d("[VerifyNameV3Manager] " + log);
    }


    //start function
    public void setData() {
        // Copies the verify_v3 settings into fields. Each numeric field is reset to -1 before
        // parsing, so an empty or unparsable value reads as "not set" instead of keeping the value
        // from a previous login.
        showLog("get info data start");
        // Without settings, every field keeps whatever the previous call stored.
        if(UserInfo.getInstance().getInfoVerify_v3() == null) {
            showLog("can not verifyname, accountInfoEntity or verify_v3 is null");
            return;
        }

        // not_verify_limit_hour 游客时长额度
        limit_hour = -1;
        if(!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour())) {
            try {
                limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour());
            } catch (Throwable e) {
                showLog("get limit_hour error : " + e.getMessage());
                BnLog.catchLog(e);
            }
        }

        // not_verify_limit_witch  1启用
        verifyLimitSitch = UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_witch();

        // not_verify_tip_min  逗号分隔的分钟数
        showLog("will get verify tips");
        // A comma-separated string such as "10,5" becomes [10, 5]; see getTipsList.
        tipmins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_tip_min());

        // tip_count  校验提示限制次数  -1  不限制
        tip_count = -1;
        if(!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getTip_count())) {
            try {
                tip_count = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getTip_count());
            } catch (Throwable e) {
                showLog("get tip_count error : " + e.getMessage());
                BnLog.catchLog(e);
            }
        }

        // 每日游客提示次数
        visitor_tip_cnt = -1;
        if(!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt())) {
            try {
                visitor_tip_cnt = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt());
            } catch (Throwable e) {
                showLog("get visitor_tip_cnt error " + e.getMessage());
                BnLog.catchLog(e);
            }
        }

        // 未成年游戏时长
        child_limit_hour = -1;
        if(!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour())) {
            try {
                child_limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour());
            } catch (Throwable e) {
                showLog("get child_limit_hour error " + e.getMessage());
                BnLog.catchLog(e);
            }
        }

        // is_adult    0：未成年  其它值：成年
        is_adult = UserInfo.getInstance().getInfoVerify_v3().getIs_adult();

        // child_tip_min  提示时间，分钟
        showLog("will get child tips");
        childTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getChild_tip_min());


        // rest_tip_min  宵禁提示时间，分钟
        showLog("will get rest tips");
        // Reminder offsets for the curfew, counted back from its start time in childplayEndTime.
        restTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getRest_tip_min());

        // rest_time   未成年人每天限制游戏时间段，例 23:00,5:00
        restTimes = getTimeSlot(UserInfo.getInstance().getInfoVerify_v3().getRest_time());

        showLog("set verifyname data result limit_hour : " + limit_hour + " , tip_count : " + tip_count);
    }


    /**
     * Parses each comma-separated entry on its own and drops any that fail. For example, "10,x,5"
     * gives [10, 5], and " 5" is dropped too because parseInt does not trim. Null or empty input
     * gives an empty list, so no reminders are shown.
     */
    private List<Integer> getTipsList(String tips) {
        List<Integer> tipsList = new ArrayList<>();
        if(!TextUtils.isEmpty(tips)) {
            try {
                String[] tipsMin = tips.split(",");
                showLog("split tips and the size is " + tipsMin.length);
                for(int i = 0; i < tipsMin.length; i++) {
                    try {
                        tipsList.add(Integer.parseInt(tipsMin[i]));
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                }
            } catch (Throwable e) {
                showLog("get tips error " + e.getMessage());
                BnLog.catchLog(e);
            }
        }
        return tipsList;
    }

    /**
     * Splits without trimming or checking. "23:00,5:00" gives ["23:00", "5:00"]; limitCurfew
     * validates the parts later.
     */
    private List<String> getTimeSlot(String slot) {
        List<String> slotList = new ArrayList<>();
        if(!TextUtils.isEmpty(slot)) {
            try {
                String[] slotGet = slot.split(",");
                showLog("split time slot and the size is " + slotGet.length);
                for(int i = 0; i < slotGet.length; i++) {
                    slotList.add(slotGet[i]);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        return slotList;
    }

    /**
     * verifyState "1" means verification is forced, "2" means it is prompted but optional, and any
     * other value reports completion at once. isVisitor picks the guest branch when verification
     * is forced.
     */
    public void startVerifyName(String verifyState, boolean isVisitor) {
        showLog("start verify name state : " + verifyState + " , isVisitor : " + isVisitor);
        this.is_verify_v3 = verifyState;
        // 实名信息不为空时，直接进入未成年限时
        String real_name = UserInfo.getInstance().getReal_name();
        String idCard = UserInfo.getInstance().getIdCard();
        String channel_realName = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String channel_idcard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean channel_isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();
        // Real-name data from this SDK or from the channel, or a channel real-name flag, skips
        // every prompt and goes to the minor checks. The show adapter is then never created.
        if((!TextUtils.isEmpty(real_name) && !TextUtils.isEmpty(idCard))
                || (!TextUtils.isEmpty(channel_realName) && !TextUtils.isEmpty(channel_idcard))
                || channel_isRealName) {
            BnLog.d("startVerifyName , FX RealName , hasName : " + !TextUtils.isEmpty(real_name) + " , hasIdCard : " + !TextUtils.isEmpty(idCard));
            BnLog.d("startVerifyName , Channel isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            showLog("real_name or real_id is not null , isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            // 未成年限时
            childProtect();
            return;
        }

        // 创建弹窗管理器
        this.verifyNameV3ShowAdapter = new VerifyNameV3ShowAdapter();
        this.verifyNameV3ShowAdapter.init(this);
        showLog("will start verify name");
        if("1".equals(verifyState)) {
            if(!isVisitor) {
                // 强制实名
                this.verifyNameState = 1;
                // A forced non-guest user gets the blocking dialog. Cancelling it sends exitGame
                // through back(0).
                forceVeruftyName();
                return;
            }

            // 通知调用方已完成验证
            back(2, MODE_NO_HINT);

            // 游客 以及 开启游客限时才执行倒计时
            this.verifyNameState = 2;
            // The back(2) call above runs before verifyNameState becomes 2, so the host still gets
            // close unless an earlier call left the state at 2. For the rest of the guest session,
            // later back(2) calls send nothing. The countdown runs only when the limit switch is
            // "1".
            if("1".equals(verifyLimitSitch)) {
                // 强制实名 ， 游客累计在线时长开启
                // 游客时长类型为1
                int times = this.getVnTimesFromNative(1);
                showLog("get visitor times form native is " + times + " and max " + visitor_tip_cnt);
                forceVisitorTimeState = 0;
                // The call to getVnTimesFromNative(1) counts this login and returns the count
                // before it. With visitor_tip_cnt 2, the start dialog appears on the first two
                // guest logins of the day, and later logins go straight to the countdown. A
                // visitor_tip_cnt of -1, or -1 from a missing uid, also skips the dialog.
                if(visitor_tip_cnt >= 0 && times >= 0 && times < visitor_tip_cnt) {
                    this.verifiName(MODE_VISITOR_START, VerifyNameV3JointHelper.getVisitorStartHint(limit_hour));
                } else {
                    // With no start dialog, the countdown starts without waiting for a user
                    // answer.
                    startTime();
                }
            }
        } else if("2".equals(verifyState)) {
            // 未强制实名
            this.verifyNameState = 3;
            // The optional-verification path, which may show a prompt the user can skip.
            this.unforcedVerifyName();
        } else {
            // 通知调用方已完成验证
            back(2, MODE_NO_HINT);
        }
    }

    /**
     * 未强制实名
     */
    private void unforcedVerifyName() {
        // When tip_count is -1 the prompt is skipped entirely. Otherwise it is shown while today's
        // count is below tip_count: with 2 it appears on the first and second calls and not from
        // the third, and with 0 it never appears.
        showLog("get unforce times max " + tip_count);

        // tip_count 不等-1时，在提醒次数内才弹窗
        if(tip_count != -1) {
            // The daily counter advances only when tip_count is set, because the read also
            // increments it.
            int times = getVnTimesFromNative(0);
            showLog("get unforce times form native is " + times + " and max " + tip_count);
            if(times != -1 && times < tip_count) {
                this.verifiName(MODE_UNFORCE_VN, VerifyNameV3JointHelper.getUnforceHint());
                return;
            }
        }

        back(2, MODE_NO_HINT);
    }

    /**
     * 获取存储时间
     * @param type 0表示获取未强制实名次数，1表示获取游客次数 ， 2表示获取是否成年提示次数
     */
    private int getVnTimesFromNative(int type) {
        // Read-then-increment counter: it returns today's count for the type and stores the count
        // plus one. It shares the "verifyname" store per app ID and uid with the guest minute
        // total read by beforeStart and endTime. Without a uid it returns -1 and leaves the store
        // untouched.
        String fileName = DataStore.getExternalPath("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }
        int times = 0;
        // 拿到缓存数据
        String cache = DataStore.getJsonData("verifyname", fileName, uid);
        // 获取当前的时间
        Calendar now = Calendar.getInstance();
        // 获取储存的时间
        VerifyNameTimeEntity cacheData;
        // A fresh record carries today's date, so it takes the today branch below, returns 0 and
        // stores 1.
        if(TextUtils.isEmpty(cache)) {
            cacheData = new VerifyNameTimeEntity();
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            cacheData.v3_times = 0;
            cacheData.visitor_times = 0;
            cacheData.not_adult_num = 0;
        } else {
            // Unreadable stored JSON is replaced by a fresh record for today instead of failing
            // the check.
            try {
                Gson gson = new Gson();
                cacheData = gson.fromJson(cache, VerifyNameTimeEntity.class);
            } catch (Throwable e) {
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = now.get(Calendar.YEAR);
                cacheData.month = now.get(Calendar.MONTH) + 1;
                cacheData.day = now.get(Calendar.DATE);
                cacheData.v3_times = 0;
                cacheData.visitor_times = 0;
                cacheData.not_adult_num = 0;
            }
        }

        // An unknown type matches no branch here, so it returns 0 and increments nothing, though
        // the record is still saved.
        if(TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
            if(type == 0) {
                times = cacheData.v3_times;
                cacheData.v3_times++;
            } else if(type == 1) {
                times = cacheData.visitor_times;
                cacheData.visitor_times++;
            } else if(type == 2) {
                times = cacheData.not_adult_num;
                cacheData.not_adult_num++;
            }
        } else {
            // On a new day, this call counts as the first of the day for every type: all three
            // counters become 1 while times stays 0. The guest total also restarts at 1.
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            cacheData.v3_times = 1;
            cacheData.visitor_times = 1;
            cacheData.not_adult_num = 1;
            cacheData.totalMinute = 1; // 游客总时长
        }
        showLog("current time , totalMinute : " + cacheData.totalMinute);
        // Saved on every call so the incremented counter persists across logins of the same day.
        saveTimeToNative("verifyname", fileName, uid, cacheData);
        showLog("get native times, the result is " + times);
        return times;
    }

    /**
     * 强制弹出实名
     */
    public void forceVeruftyName() {
        // Shows the blocking dialog with no hint text. Its cancel answer ends in exitGame.
        showLog("force verifyname and no visitor");
        this.verifiName(MODE_UNVISITOR_STRONG_TIPS);
    }

    public void startTime() {
        showLog("start countdown");
        // A limit of -1 means no guest quota, so no countdown starts and no dialog is shown.
        if (limit_hour == -1) {
            showLog("start countdown finish, limit hour is null");
            return;
        }
        // When the day's quota is already used, the blocking dialog is shown and no ticks are
        // scheduled.
        if (beforeStart()) {
            showLog("timeover befour countdown");
            this.verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
            return;
        }
        // 开启时间限制
        forceVisitorTimeState = 1;

        // Tells the adapter that a countdown is running; stopTime sets this back to 0.
        if(this.verifyNameV3ShowAdapter != null) {
            // 倒计时进行中
            this.verifyNameV3ShowAdapter.setCountdownState(1);
        }
        // 消息判断
        if (handler == null) {
            // Bound to the main looper, so each tick, and any dialog it opens, runs on the UI
            // thread.
            handler = new Handler(Looper.getMainLooper());
        }
        // The first tick comes one full interval later, so starting the countdown adds nothing by
        // itself.
        handler.postDelayed(runnable, INTERVAL_TIME);
    }

    /**
     * Returns true when the guest quota is already used today. A limit of 0 always means used up.
     * Otherwise it compares the stored minutes with limit_hour * 60; with 1.5 hours, a stored 90
     * returns true. A missing uid, a missing record or a record from another day returns false, so
     * a new day starts fresh.
     */
    private boolean beforeStart() {
        if(limit_hour == 0) {
            return true;
        }

        // 获取判断
        try {
            String fileName = DataStore.getExternalPath("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
            String uid = UserInfo.getInstance().getUid();
            if(TextUtils.isEmpty(uid)) {
                showLog("before start time error uid is null");
                return false;
            }
            String cache = DataStore.getJsonData("verifyname", fileName, uid);
            if(TextUtils.isEmpty(cache)) {
                showLog("before start time error cache is null");
                return false;
            }
            // 获取储存的时间
            Gson gson = new Gson();
            // Malformed JSON throws here, and the catch below turns that into false.
            VerifyNameTimeEntity cacheData = gson.fromJson(cache, VerifyNameTimeEntity.class);
            if(cacheData == null) {
                showLog("before start time error cacheData is null");
                return false;
            }
            // 判断当前日期是否相同
            if(!TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                return false;
            }
            // 判断限制
            if(cacheData.totalMinute >= limit_hour * 60) {
                showLog("before start time end, exceeding number");
                return true;
            }
        } catch (Throwable e) {
            showLog("before start time error " + e.getMessage());
            BnLog.catchLog(e);
        }

        return false;
    }

    /**
     * Counts one minute via endTime and then reposts itself while the state is still 1 or 3. A
     * tick that reaches the limit sets the state to 0 inside endTime, which ends the chain.
     * suspend removes a pending post between ticks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                endTime();
                if(forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
                    showLog("开始游客倒计时");
                    handler.postDelayed(this, INTERVAL_TIME);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * 游客计时，每分钟执行一次
     */
    private void endTime() {
        // Adds one guest minute to today's stored total. It shows the blocking dialog when the
        // quota is reached, or a weak reminder at the configured offsets, and saves the record
        // every tick.
        boolean limit = false; // 是否超出时长限制


        // 获取判断
        String fileName = DataStore.getExternalPath("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            showLog("end time error, uid is null");
            return;
        }
        String cache = DataStore.getJsonData("verifyname", fileName, uid);
        Calendar now = Calendar.getInstance();
        VerifyNameTimeEntity cacheData;
        // With no stored record the total starts at 0 for today, and this tick makes it 1.
        if(TextUtils.isEmpty(cache)) {
            showLog("end time and create cache data");
            cacheData = new VerifyNameTimeEntity();
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            cacheData.totalMinute = 0;
        } else {
            try {
                Gson gson = new Gson();
                cacheData = gson.fromJson(cache, VerifyNameTimeEntity.class);
            } catch (Throwable e) {
                showLog("end time error, and reset cache data " + e.getMessage());
                BnLog.catchLog(e);
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = now.get(Calendar.YEAR);
                cacheData.month = now.get(Calendar.MONTH) + 1;
                cacheData.day = now.get(Calendar.DATE);
                cacheData.totalMinute = 0;
            }
        }
        // 判断日期
        if(TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
            // One tick counts as one minute. With limit_hour 1, the 60th tick of the day reaches
            // 60 >= 60 and triggers the limit.
            cacheData.totalMinute++;
            if(cacheData.totalMinute >= limit_hour * 60) {
                showLog("end time and exceeding time");
                limit = true;
                // The state is set to 0 before stopTime so the runnable does not repost after this
                // tick returns.
                forceVisitorTimeState = 0;
                stopTime();
                this.verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
            }
        } else {
            // A record from an earlier day is restarted, and this path skips the limit check for
            // the current tick.
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            // On a new day the current tick counts as its first minute, and no prompt was shown yet.
            cacheData.totalMinute = 1;
            cacheData.v3_times = 0;
            cacheData.visitor_times = 0;
            cacheData.not_adult_num = 0;
        }

        // Each offset fires once, on the exact minute that equals limit_hour * 60 minus the
        // offset. With limit_hour 1 and tipmins [10, 5], reminders appear at minutes 50 and 55. No
        // reminder appears on the tick that hits the limit.
        if(!limit) { // 未超出时长
            for(int i = 0; i < tipmins.size(); i++) {
                if(cacheData.totalMinute == limit_hour * 60 - tipmins.get(i)) {
                    this.verifiName(MODE_VISITOR_WEAK_TIPS, VerifyNameV3JointHelper.getVisitorTimeWillHint(limit_hour, cacheData.totalMinute));
                }
            }
        }

        showLog("current time , totalMinute : " + cacheData.totalMinute);
        // Saved on every tick, including the tick that hits the limit, so the next login's
        // beforeStart sees the full total.
        saveTimeToNative("verifyname", fileName, uid, cacheData);
    }





    /**
     * 储存时间
     * @param fileName  文件名
     */
    public void saveTimeToNative(String type, String fileName, String uid, VerifyNameTimeEntity timeEntity) {
        // serializeNulls writes null fields explicitly. An empty JSON result is not written.
        // Failures are only logged, so a failed write loses that tick's count.
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String data = gson.toJson(timeEntity);
            if(TextUtils.isEmpty(data)) {
                return;
            }
            showLog("will save time data to native");
            DataStore.saveJsonData(type, fileName, uid, data);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 重启倒计时
     */
    public void reStart() {
        // Acts only from the paused state 2. The first tick after resuming comes a full interval
        // later, so any partial minute before suspend is not counted.
        if(forceVisitorTimeState == 2) {
            forceVisitorTimeState = 3;
            if(this.verifyNameV3ShowAdapter != null) {
                // 重启时间
                this.verifyNameV3ShowAdapter.setCountdownState(1);
            }
            if(handler != null) {
                showLog("reStart time");
                handler.postDelayed(runnable, INTERVAL_TIME);
            }
        }
    }

    public void suspend() {
        // Pauses only a running countdown (state 1 or 3), removing the pending tick while leaving
        // the stored total as it is.
        if(forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
            forceVisitorTimeState = 2;
            showLog("stop time");
            stopTime();
        }
    }

    /**
     * 关闭计时
     */
    public void stopTime() {
        // Does not change forceVisitorTimeState itself. suspend, endTime and vnSure set the state
        // before calling it, and the runnable's state check relies on that.
        if(this.verifyNameV3ShowAdapter != null) {
            // 停止时间
            this.verifyNameV3ShowAdapter.setCountdownState(0);
        }
        if(handler != null) {
            try {
                showLog("close time");
                handler.removeCallbacks(runnable);
            } catch (Throwable e) {
                showLog("stop time error " + e.getMessage());
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * 显示二次验证弹框
     * @param mode 弹框模式
     */
    public void verifiName(String mode) {
        // Shows the dialog for the mode with no hint text.
        this.verifiName(mode, null);
    }

    /**
     * 显示二次验证弹框
     * @param mode 弹框模式
     * @param contentHint 提示语
     */
    public synchronized void verifiName(String mode, CharSequence contentHint) {
        showLog("show verifiName dialog , type : " +mode);
        showLog("即将展示实名认证弹框");
        // Opens a new round of answer handling: the next vnCannel or vnSure for this dialog will
        // be processed once.
        this.vnState = 1; // 为1表示弹出二次验证回调未执行任何操作
        VerifyNameHintEntity entity = new VerifyNameHintEntity();
        entity.tag = mode;
        // The value is passed to the adapter's show. It is 1 for the prompts whose cancel label
        // offers "later" and 2 for the blocking ones whose cancel label exits the game. A mode not
        // listed below keeps 0 and carries only its tag.
        int type = 0;

        // start
        if(mode.equals(MODE_UNFORCE_VN)) {
            type = 1;
            entity.contentHint = contentHint;
            entity.isChangeVn = true;
            entity.cancelVn = "下次再说";
            entity.verifyNameType = 1;
        } else if(mode.equals(MODE_UNVISITOR_STRONG_TIPS)) {
            type = 2;
            entity.cancelVn = "退出游戏";
            entity.verifyNameType = 2;
        } else if(mode.equals(MODE_VISITOR_START)) {
            type = 1;
            entity.contentHint = contentHint;
            entity.isChangeVn = true;
            entity.cancelVn = "下次再说";
            entity.sureHint = "立即认证";
            entity.cancelHint = "下次再说";
            entity.hintType = 1;
        } else if(mode.equals(MODE_VISITOR_WEAK_TIPS)) {
            type = 1;
            entity.contentHint = contentHint;
            entity.cancelVn = "下次再说";
            entity.sureHint = "立即认证";
            entity.cancelHint = "下次再说";
            entity.hintType = 1;
        } else if(mode.equals(MODE_VISITOR_STRONG_TIPS)) {
            type = 2;
            entity.contentHint = contentHint;
            entity.cancelVn = "退出游戏";
            entity.sureHint = "立即认证";
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
        }
        // end

        YH_Common.getInstance();
        // The dialog is built on the activity that YH_Common holds as the login activity.
        entity.context = YH_Common.getLoginActivity();
        // Depends on startVerifyName having created the adapter on the path without real-name
        // data.
        this.verifyNameV3ShowAdapter.show(entity, type);
    }

    @Override
    public void vnCannel(String tag) {
        // Maps a cancelled dialog to its outcome: the optional prompt sends close, both blocking
        // dialogs send exitGame, and the guest start dialog starts the countdown.
        showLog("cancel vn dialog " + tag);
        showLog("回调实名认证取消  " + tag);
        // Only the first answer after verifiName counts; the state then moves to 2.
        if(this.vnState == 1) {
            this.vnState = 2;

            // start
            if(tag.equals(MODE_UNFORCE_VN)) {
                back(2, tag);
            } else if(tag.equals(MODE_UNVISITOR_STRONG_TIPS)) {
                back(0, tag);
            } else if(tag.equals(MODE_VISITOR_START)) {
                // Declining the start dialog is how a guest enters timed play. A cancelled weak
                // reminder matches no branch, and the countdown keeps running.
                startTime();
            } else if(tag.equals(MODE_VISITOR_STRONG_TIPS)) {
                back(0, tag);
            }
            // end

        }
    }

    @Override
    public void vnSure(String tag) {
        // Confirming any dialog, a weak guest reminder included, first ends the guest countdown
        // and resets its state.
        showLog("sure vn dialog " + tag);
        showLog("回调实名认证确认  " + tag);

        // 重置为初始状态
        forceVisitorTimeState = 0;
        stopTime();

        // Locks on the singleton, which is the same monitor the synchronized verifiName uses when
        // this object is that instance, so vnState is read and written in step with a dialog being
        // opened.
        synchronized (verifyNameV3Manager) {
            // 这个tips要单独判断
            if(MODE_VISITOR_COUNTDOWN_NOW.equals(tag)) {
                // This tag runs the minor checks without the vnState guard.
                childProtect();
            } else {
                // 发起验证
                if(this.vnState == 1) {
                    // Runs the minor checks only for the first answer to the current dialog; the
                    // state is set to 2 either way.
                    childProtect();
                }
                this.vnState = 2;
            }
        }
    }

    /**
     * 未成年限时
     */
    public void childProtect() {
        // Checks run in order: adult, forced verification, curfew, then play time. Each blocking
        // case shows its dialog and returns without calling back; the dialog's answer later sends
        // exitGame. If nothing blocks, it may show the login reminder, starts the minute ticks and
        // reports completion.
        showLog("will start child protect");
        // Refreshes the settings, since the curfew and play-time fields are read straight from
        // them below.
        if(UserInfo.getInstance().getInfoVerify_v3() != null) {
            // 先更新数据
            setData();
        }
        // 判断是否成年
        if(!"0".equals(is_adult)) {
            // Any is_adult other than "0", null included, is treated as an adult.
            showLog("child protect end, the user adult");
            // 通知调用方已完成验证
            back(2, MODE_NO_HINT);
            return;
        }

        // 判断是否限制
        if(!"1".equals(is_verify_v3)) {
            // is_verify_v3 comes from startVerifyName; before that call it is null, so no limits
            // apply.
            showLog("child protect end, unforce");
            // 通知调用方已完成验证
            back(2, MODE_NO_HINT);
            return;
        }

        // 判断是否在有效宵禁时间段
        if(limitCurfew()) {
            // Besides the check, limitCurfew caches the curfew bounds that childplayEndTime uses
            // on later ticks.
            showLog("child protect finish this time cannot play");
            showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
            return;
        }

        // 判断游戏时长
        if(limitChildTime()) {
            showLog("child protect finish, over time");
            // Today's stored play total already reached child_limit_hour * 60.
            showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS, VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
            return;
        }

        // start
        // 非成年限制
        if(VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes) != null) {
            // The counter is read and then incremented, so the reminder appears on the first two
            // calls of a day (0 and 1) and not after. A -1 from a missing uid also shows it.
            int times = getVnTimesFromNative(2);
            showLog("child protect , not adult prompt , num : " + times);
            if(times <= 1) {
                showNotAdultPrompt();
            }
        } else {
            showLog("child protect , not adult prompt show fail , time is null");
        }
        // end


        // 开始进行宵禁或游戏时长验证
        if(childplayHandler == null) {
            // Bound to the main looper, so curfew and play-time ticks run on the UI thread.
            childplayHandler = new Handler(Looper.getMainLooper());
        }
        childTimeState = 1;
        // The first minute is counted one interval later. Completion is reported right after
        // scheduling.
        childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
        // 通知调用方已完成验证
        back(2, MODE_NO_HINT);
    }






    /**
     * 未成年登录提示
     */
    public void showNotAdultPrompt() {
        // Shows the login reminder text in a HintDialog with one labelled button. Both clicks only
        // dismiss it, and nothing reaches the host.
        YH_Common.getInstance();
        Activity activity = YH_Common.getLoginActivity();
        HintDialog dialog = new HintDialog(activity);
        dialog.setData("", VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes));
        dialog.setOnClick("关闭提示", "");
        dialog.setOnClickListener(new HintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                dialog.dismiss();
            }

            @Override
            public void clickRight() {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * 重启未成年限时
     */
    public void reStartChild() {
        // Resumes only from the paused state 2, posting the next tick a full interval later.
        if(childTimeState == 2) {
            childTimeState = 3;
            // 添加消息
            if(childplayHandler != null) {
                showLog("reStart child time from cp");
                childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
            }
        }
    }

    /**
     * 暂停未成年限时
     */
    public void suspendChild() {
        // Pauses only a running child countdown (state 1 or 3), removing its pending tick.
        if(childTimeState == 1 || childTimeState == 3) {
            // 暂停消息
            showLog("stop child time from cp");
            childTimeState = 2;
            stopChildTime();
        }
    }

    /**
     * 未成年限时 重置
     */
    public void stopChildTime() {
        // Removes the pending tick only; callers set childTimeState first so the runnable does not
        // repost.
        if(childplayHandler != null) {
            try {
                showLog("close child time from cp");
                childplayHandler.removeCallbacks(childplayRunnable);
            } catch (Throwable e) {
                showLog("stop time from cp error " + e.getMessage());
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * Builds the minor-protection dialog for a mode. The blocking modes get hintType 2 and an
     * exit-game label, and the reminders get hintType 1 and a close-reminder label. An unknown
     * mode carries only its tag and context.
     */
    private void showChildOvertimeHint(String type, CharSequence contentHint) {
        showLog("show child over time hint and type is " + type);
        // 标记，用于区分是哪个弹框执行的回调
        ChildProtectHintEntity childProtectHintEntity = new ChildProtectHintEntity();
        childProtectHintEntity.tag = type;
        if(type.equals(MODE_CURFEW_STRONG_TIPS)) {
            childProtectHintEntity.contentHint = contentHint;
            childProtectHintEntity.cancelHint = "退出游戏";
            childProtectHintEntity.hintType = 2;
        } else if(type.equals(MODE_CURFEW_WEAK_TIPS)) {
            childProtectHintEntity.contentHint = contentHint;
            childProtectHintEntity.cancelHint = "关闭提醒";
            childProtectHintEntity.hintType = 1;
        } else if(type.equals(MODE_PLAYTIME_STRONG_TIPS)) {
            childProtectHintEntity.contentHint = contentHint;
            childProtectHintEntity.cancelHint = "退出游戏";
            childProtectHintEntity.hintType = 2;
        } else if(type.equals(MODE_PLAYTIME_WEAK_TIPS)) {
            childProtectHintEntity.contentHint = contentHint;
            childProtectHintEntity.cancelHint = "关闭提醒";
            childProtectHintEntity.hintType = 1;
        }
        // 传入当前的Activity
        YH_Common.getInstance();
        childProtectHintEntity.context = YH_Common.getLoginActivity();
        // 实现回调监听器
        childProtectHintEntity.onChildProtectCallBack = new ChildProtectDialogManager.OnChildProtectCallBack() {

            @Override
            public void cancel(String tag) {
                showLog("cancel cp dialog " + tag);
                // For a blocking dialog, either button sends exitGame to the host; a reminder's
                // buttons send nothing.
                if(tag.equals(MODE_CURFEW_STRONG_TIPS) || tag.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, tag);
                }
            }

            @Override
            public void sure(String tag) {
                showLog("sure cp dialog " + tag);
                if(tag.equals(MODE_CURFEW_STRONG_TIPS) || tag.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, tag);
                }
            }
        };
        // dialog manager 展示弹窗
        ChildProtectDialogManager.getInstance().show(childProtectHintEntity);
    }


    /**
     * 宵禁限制
     */
    private boolean limitCurfew() {
        // 先验证是否需要使用宵禁方法
        if(restTimes == null || restTimes.size() != 2) {
            // Returns true when the current time falls inside the curfew window, boundaries
            // included. It also stores the window in minutes of the day for the ticks. An empty
            // list, a count other than two, or equal start and end turns the curfew off.
            showLog("can get curfew time, restTimes error");
            return false;
        }
        if(TextUtils.isEmpty(restTimes.get(0)) || TextUtils.isEmpty(restTimes.get(1))) {
            showLog("can get curfew time, restTimes error");
            return false;
        }
        if(restTimes.get(0).equals(restTimes.get(1))) {
            showLog("can get curfew time, restTimes error");
            return false;
        }

        // 获取时间
        int leftHour = -1;
        int leftMimute = -1;
        int rightHour = -1;
        int rightMinute = -1;
        // restTimes 0  left   1  right
        String[] left = restTimes.get(0).split(":");
        String[] right = restTimes.get(1).split(":");
        // Each part must split into exactly two fields. A failed parse leaves some values at -1,
        // and the check below then turns the curfew off.
        if(left.length == 2 && right.length == 2) {
            try {
                leftHour = Integer.parseInt(left[0]);
                leftMimute = Integer.parseInt(left[1]);
                rightHour = Integer.parseInt(right[0]);
                rightMinute = Integer.parseInt(right[1]);
            } catch (Throwable e) {
                showLog("get xiaojin time error, change error");
                BnLog.catchLog(e);
            }
        }

        // 获取时间是否正常
        if(leftHour == -1
                || leftMimute == -1
                || rightHour == -1
                || rightMinute == -1) {
            return false;
        }

        // Minutes since midnight, for example "22:00" gives 22 * 60 + 0 = 1320 and "8:00" gives
        // 480. The bounds stay -1 until a valid window is parsed here.
        this.curfewLeftMin = leftHour * 60 + leftMimute;
        this.curfewRightMin = rightHour * 60 + rightMinute;

        // 判断是否为跨天
        isNextDay = rightHour < leftHour;

        // 获取当前时间
        int todayHour = -1;
        int todayMinute = -1;
        try {
            long time = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            todayHour = now.get(Calendar.HOUR_OF_DAY);
            todayMinute = now.get(Calendar.MINUTE);
        } catch (Throwable e) {
            showLog("get now time error " + e.getMessage());
            BnLog.catchLog(e);

            // 获取当前时间错误，返回不验证宵禁
            return false;
        }

        // 判断当前时间
        if(todayHour != -1
                && todayMinute != -1) {

            // A window across midnight matches either end. With 1320 to 480, 23:30 (1410) and
            // 07:00 (420) are inside, while 12:00 (720) is not.
            if(isNextDay) {
                if(todayHour * 60 + todayMinute >= this.curfewLeftMin || todayHour * 60 + todayMinute <= this.curfewRightMin) {
                    // 提示
                    return true;
                }
            } else {
                // A same-day window such as "12:00,14:00" matches 720 through 840 inclusive.
                if(todayHour * 60 + todayMinute >= this.curfewLeftMin && todayHour * 60 + todayMinute <= this.curfewRightMin) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 游戏时长限制
     * @return true ：只返回游戏时长超限情况；false ：返回游戏时长未超限情况;
     */
    private boolean limitChildTime() {
        // Here 0 means no limit, the opposite of limit_hour in beforeStart; -1 (not set) too.
        if(child_limit_hour <= 0) {
            // Any value up to 0 disables the play-time limit here.
            return false;
        }
        try {
            // 留下判断存储
            String fileName = DataStore.getExternalPath("ibingniao") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
            String uid = UserInfo.getInstance().getUid();
            if(TextUtils.isEmpty(uid)) {
                showLog("get cp limit time error, uid is null");
                return false;
            }
            // Uses a separate "childplay" store from the guest minutes. With no record yet, the
            // first login of a day is allowed.
            String cache = DataStore.getJsonData("childplay", fileName, uid);
            if(TextUtils.isEmpty(cache)) {
                showLog("get cp limit time error, cache is null");
                return false;
            }
            VerifyNameTimeEntity cacheData;
            Gson gson = new Gson();
            cacheData = gson.fromJson(cache, VerifyNameTimeEntity.class);
            if(cacheData == null) {
                return false;
            }
            // 判断当前日期
            if(!TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                return false;
            }

            // 判断限制
            if(cacheData.totalMinute >= child_limit_hour * 60) {
                // With child_limit_hour 2, a stored total of 120 or more blocks play.
                showLog("get cp limit time end, over time");
                return true;
            }

            return false;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return false;
        }
    }

    /**
     * Runs one child tick and reposts itself while the state is 1 or 3. A tick that blocks play
     * sets the state to 0 first, which ends the chain.
     */
    private Runnable childplayRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // 须做倒计时
                childplayEndTime();

                if(childTimeState == 1 || childTimeState == 3) {
                    showLog("开始未成年倒计时");
                    childplayHandler.postDelayed(this, INTERVAL_TIME);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * 每分钟验证一次
     */
    // 宵禁根据 rest_tip_min 提示
    // 游戏限时根据 child_tip_min 提示
    private void childplayEndTime() {
        // Checks the curfew first, from the bounds cached by limitCurfew, then counts one play
        // minute in the "childplay" store. A curfew block returns before the minute is counted or
        // saved.
        boolean limit = false;// false 没超出限制  true 超出限制
        /**
         * 宵禁限制
         */
        showLog("will judge this time is curfew");
        // 如果限制未开启，不判断
        if(curfewLeftMin != -1 && curfewRightMin != -1) {
            // 获取当前时间
            int todayHour = -1;
            // The curfew part runs only after limitCurfew has parsed a valid window, because the
            // bounds stay -1 until then.
            int todayMinute = -1;
            try {
                long time = System.currentTimeMillis();
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(time);
                todayHour = now.get(Calendar.HOUR_OF_DAY);
                todayMinute = now.get(Calendar.MINUTE);
            } catch (Throwable e) {
                showLog("get now time error " + e.getMessage());
                BnLog.catchLog(e);
            }
            // 判断时间是否错误
            if(todayHour != -1
                    && todayMinute != -1) {
                // 判断是不是跨天
                if(isNextDay) {
                    // 跨天 判断条件
                    if(todayHour * 60 + todayMinute >= curfewLeftMin || todayHour * 60 + todayMinute <= curfewRightMin) {
                        // Inside the curfew, the ticks stop and the blocking dialog opens; its
                        // answer sends exitGame.
                        childTimeState = 0;
                        // 时间超出、停止时间
                        stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                } else {
                    // 当天 判断条件
                    if(todayHour * 60 + todayMinute >= curfewLeftMin && todayHour * 60 + todayMinute <= curfewRightMin) {
                        childTimeState = 0;
                        // 时间超出、停止时间
                        stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                }

                // 遍历宵禁提示时间 提示
                for(int i = 0; i < restTipMins.size(); i++) {
                    // A reminder fires on the exact minute equal to the curfew start minus the
                    // offset. With a start of 1320 and an offset of 10, it fires at 21:50 (1310).
                    // The play-time checks below still run on this tick.
                    if(todayHour * 60 + todayMinute == curfewLeftMin - restTipMins.get(i)) {
                        showChildOvertimeHint(MODE_CURFEW_WEAK_TIPS, VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                    }
                }
            }
        }

        /**
         * 游戏时长限制
         */
        showLog("will judge this time is cp overTime");
        String fileName = DataStore.getExternalPath("ibingniao") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            // Without a uid, no play minute is counted.
            return;
        }
        String cache = DataStore.getJsonData("childplay", fileName, uid);
        Calendar now = Calendar.getInstance();
        VerifyNameTimeEntity cacheData;
        // With no stored record the total starts at 0 for today, and this tick makes it 1.
        if(TextUtils.isEmpty(cache)) {
            showLog("end time and create cache data");
            cacheData = new VerifyNameTimeEntity();
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            cacheData.totalMinute = 0;
        } else {
            try {
                Gson gson = new Gson();
                cacheData = gson.fromJson(cache, VerifyNameTimeEntity.class);
            } catch (Throwable e) {
                showLog("end time error, and reset cache data " + e.getMessage());
                BnLog.catchLog(e);
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = now.get(Calendar.YEAR);
                cacheData.month = now.get(Calendar.MONTH) + 1;
                cacheData.day = now.get(Calendar.DATE);
                cacheData.totalMinute = 0;
            }
        }
        // 判断日期
        if(TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
            // One tick adds one play minute to today's stored total.
            cacheData.totalMinute++;
            // child_limit_hour 2 means a quota of 120 minutes; 0 or -1 means no limit, as at login.
            if(child_limit_hour > 0 && cacheData.totalMinute >= child_limit_hour * 60) {
                limit = true;
                childTimeState = 0;
                stopChildTime();
                showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS, VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
            }
        } else {
            cacheData.year = now.get(Calendar.YEAR);
            cacheData.month = now.get(Calendar.MONTH) + 1;
            cacheData.day = now.get(Calendar.DATE);
            // On a new day this tick counts as the first minute, and the limit check is skipped.
            cacheData.totalMinute = 1;
        }

        if(!limit) {
            for(int i = 0; i < childTipMins.size(); i++) {
                // With child_limit_hour 2 and an offset of 10, a reminder fires at minute 110.
                // When the limit is 0 or -1, the target is never positive, so no reminder fires.
                if(cacheData.totalMinute == child_limit_hour * 60 - childTipMins.get(i)) {
                    showChildOvertimeHint(MODE_PLAYTIME_WEAK_TIPS, VerifyNameV3JointHelper.getCpPlaytimeWeakHint(child_limit_hour, cacheData.totalMinute));
                }
            }
        }
        showLog("current time , totalMinute : " + cacheData.totalMinute);
        // Saved on every counted tick, including the one that triggers the block.
        saveTimeToNative("childplay", fileName, uid, cacheData);
    }

    /**
     * The host's receiver for results, each carrying the mode tag that produced it.
     */
    public interface OnVerifiNameCallBack {
        // 强制终止游戏  type 标记
        void exitGame(String type);
        // 关闭回调  type 标记
        void close(String type);
        // 完成回调  type 标记
        void finish(String type);
    }

    public void setOnVerifiNameCallBack(OnVerifiNameCallBack onVerifiNameCallBack) {
        this.onVerifiNameCallBack = onVerifiNameCallBack;
    }


    /**
     * type
     *  0  终止游戏
     *  2  关闭回调（游客认证时不回调）
     *  1  完成
     */
    private void back(int type, String data) {
        // Type 0 sends exitGame and type 1 sends finish. Any other type sends close, except while
        // verifyNameState is 2 (the guest path), when it sends nothing. With no listener set,
        // every result is dropped.
        if(onVerifiNameCallBack == null) {
            return;
        }
        if(type == 0) {
            this.onVerifiNameCallBack.exitGame(data);
            return;
        }
        if(type == 1) {
            this.onVerifiNameCallBack.finish(data);
            return;
        }
        if(this.verifyNameState != 2) {
            this.onVerifiNameCallBack.close(data);
        }
    }
}
