/*
 * Pure static builders of notice strings. Limits arrive in hours and are turned into whole minutes
 * by toMinutes. Minutes left are clamped at 0. Curfew windows are checked by isValidRestTimes and
 * worded by getRestTimeText, which adds "次日" when the window crosses midnight.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import java.util.List;

/**
 * Builds the notice texts of the real-name and minor-protection flow from the configured limits.
 * Hours are turned into whole minutes (1.5 hours → 90 minutes).
 */
public class VerifyNameV3JointHelper {

    /**
     * 游客开始限时提示
     */
    public static String getVisitorStartHint(double limitHour) {
        return "根据国家相关法规，游戏用户需要进行实名认证。您当前为游客身份，每天可体验游戏"
                + toMinutes(limitHour) + "分钟，体验时间结束后需完成实名认证方可继续游戏。";
    }

    /**
     * 游客时长已用完提示
     */
    public static String getVisitorTimeendHint(double limitHour) {
        return "您今日的游客体验时长（" + toMinutes(limitHour)
                + "分钟）已用完，根据国家相关法规，请完成实名认证后继续游戏。";
    }

    /**
     * 游客时长即将用完提示
     */
    public static String getVisitorTimeWillHint(double limitHour, int totalMinute) {
        // Example: limitHour 1.0 and totalMinute 70 give max(0, 60 - 70) = 0 minutes left, never a
        // negative number.
        int left = Math.max(0, toMinutes(limitHour) - totalMinute);
        return "您今日的游客体验时长还剩" + left
                + "分钟，体验结束后需完成实名认证方可继续游戏，建议您立即进行实名认证。";
    }

    /**
     * 未强制实名提示
     */
    public static String getUnforceHint() {
        return "根据国家相关法规，游戏用户需要进行实名认证，请尽快完成实名认证。";
    }

    /**
     * 未成年宵禁提示，restTimes 例 ["22:00","8:00"]
     */
    public static String getCpCurfewHint(List<String> restTimes) {
        // A missing or malformed rest-time list still yields a notice, just without the hours.
        if (!isValidRestTimes(restTimes)) {
            return "根据国家相关法规，当前时段禁止向未成年人提供游戏服务，请合理安排游戏时间。";
        }
        return "根据国家相关法规，每日" + getRestTimeText(restTimes)
                + "禁止向未成年人提供游戏服务，该时段内您将无法进行游戏，请合理安排游戏时间。";
    }

    /**
     * 未成年当日游戏时长已用完提示
     */
    public static String getCpPlaytimeTimeendHint(double childLimitHour) {
        int minutes = toMinutes(childLimitHour);
        // Example: childLimitHour 0.004 gives 0.24 minutes, which rounds to 0, so the text without
        // a number is used.
        if (minutes <= 0) {
            return "根据国家相关法规，您今日的游戏时长已达上限，请注意休息。";
        }
        return "根据国家相关法规，未成年人每日游戏时长不得超过" + minutes
                + "分钟，您今日的游戏时长已用完，请注意休息。";
    }

    /**
     * 未成年登录提示，没有任何限制时返回 null
     */
    public static String getCpPlaytimeLoginHint(double childLimitHour, List<String> restTimes) {
        // The check uses the hours themselves, not the rounded minutes.
        boolean hasPlaytime = childLimitHour > 0;
        boolean hasCurfew = isValidRestTimes(restTimes);
        if (!hasPlaytime && !hasCurfew) {
            return null;
        }
        StringBuilder hint = new StringBuilder("您当前为未成年用户，根据国家相关法规，");
        if (hasPlaytime) {
            hint.append("每日游戏时长不得超过").append(toMinutes(childLimitHour)).append("分钟");
        }
        if (hasCurfew) {
            if (hasPlaytime) {
                hint.append("，且");
            }
            // Example: childLimitHour 1.5 and ["22:00","8:00"] build
            // "…每日游戏时长不得超过90分钟，且每日22:00至次日8:00无法进行游戏，请合理安排游戏时间。"
            hint.append("每日").append(getRestTimeText(restTimes)).append("无法进行游戏");
        }
        hint.append("，请合理安排游戏时间。");
        return hint.toString();
    }

    /**
     * 未成年游戏时长即将用完提示
     */
    public static String getCpPlaytimeWeakHint(double childLimitHour, int totalMinute) {
        int left = Math.max(0, toMinutes(childLimitHour) - totalMinute);
        return "根据国家相关法规，未成年人每日游戏时长不得超过" + toMinutes(childLimitHour)
                + "分钟，您今日的游戏时长还剩" + left + "分钟，请合理安排游戏时间。";
    }

    private static int toMinutes(double hours) {
        // Rounds to the nearest minute: 1.5 → 90, 0.01 → 0.6 → 1.
        return (int) Math.round(hours * 60);
    }

    /**
     * Two non-empty, different entries, as VerifyNameV3Manager requires for a curfew.
     */
    private static boolean isValidRestTimes(List<String> restTimes) {
        // The entries are compared untrimmed here, while getRestTimeText trims them before
        // building the text.
        return restTimes != null
                && restTimes.size() == 2
                && !TextUtils.isEmpty(restTimes.get(0))
                && !TextUtils.isEmpty(restTimes.get(1))
                && !restTimes.get(0).equals(restTimes.get(1));
    }

    /**
     * "22:00至次日8:00" when the end is earlier than the start, else "12:00至14:00".
     */
    private static String getRestTimeText(List<String> restTimes) {
        String start = restTimes.get(0).trim();
        String end = restTimes.get(1).trim();
        int startMin = clockMinutes(start);
        int endMin = clockMinutes(end);
        // Example: "22:00" is 1320 and "8:00" is 480; since 480 < 1320 the window ends the next
        // day. If either time cannot be parsed, "次日" is left out.
        boolean nextDay = startMin != -1 && endMin != -1 && endMin < startMin;
        return start + "至" + (nextDay ? "次日" : "") + end;
    }

    /**
     * "22:30" → 1350, -1 when it is not H:mm.
     */
    private static int clockMinutes(String time) {
        // Exactly one colon is required, so "22:00:00" and "8" both give -1, and non-numeric parts
        // such as "a:b" give -1 through the catch.
        String[] parts = time.split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
