/*
 * All fields are public ints, so Gson reads and writes them by field name, and a new instance
 * starts with every counter and date field at 0.
 */
package prj.iyinghun.platform.sdk.realname.entity;

/**
 * Per-user, per-day counters stored as JSON with Gson: the date they belong to, how often each
 * prompt was shown that day and the minutes played that day.
 */
public class VerifyNameTimeEntity {
    /**
     * Together with month and day, this names the calendar day the counters belong to.
     */
    public int year;
    // 1-12
    public int month;
    public int day;
    // 未强制实名提示次数
    public int v3_times;
    // 游客提示次数
    public int visitor_times;
    // 未成年登录提示次数
    public int not_adult_num;
    // 当天累计游戏分钟数
    public int totalMinute;
}
