/*
 * Static helpers that read the current time as Unix seconds or as formatted text. They also test
 * whether a date string or date fields fall on today or yesterday in the device's default time
 * zone. Five of the formatting helpers build an android.text.format.Time in the GMT+8 zone, while
 * now1, getRegNameNow and formatTime use the default zone.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Seconds since the epoch, truncated by integer division; if anything throws, the catch
     * returns a fixed fallback constant.
     */
    public static long unixTime()
    {
        try {
            return System.currentTimeMillis() / 1000;
        } catch (Throwable e) {
            BnLog.catchLog("TimeUtil unixTime, " + e.getMessage(), e);
        }
        return 19970701L;
    }

    public static String unixTimeString()
    {
        try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Throwable e) {
            BnLog.catchLog("TimeUtil unixTime, " + e.getMessage(), e);
        }
        return "19970701";
    }

    public static String now()
    {
        // Formats the current moment in the GMT+8 zone with dashes between every field, so the
        // result contains no spaces or colons.
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M-%S");
    }

    public static String now1()
    {
        // No zone is given, so this uses the device's default zone, and the fields run together as
        // fourteen digits.
        Time t = new Time();
        t.set(System.currentTimeMillis());
        return t.format("%Y%m%d%H%M%S");
    }

    public static String nowYYDDMM()
    {
        Time t = new Time("GMT+8");
        t.setToNow(); // 取得系统时间
        return t.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute()
    {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H");
    }

    public static String nowDay() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d");
    }

    /**
     * Parses del_time as yyyy-MM-dd and compares year and day of year with the current local date;
     * null or text that does not parse makes the catch return false.
     */
    public static boolean isToday(String del_time) {
        try {
            Calendar expiredTime = Calendar.getInstance();
            expiredTime.setTime(new Date(System.currentTimeMillis()));
            Calendar cal = Calendar.getInstance();
            Date date = getDateFormat().parse(del_time);
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == expiredTime.get(Calendar.YEAR)) {
                return cal.get(Calendar.DAY_OF_YEAR) - expiredTime.get(Calendar.DAY_OF_YEAR) == 0;
            }
        } catch (Throwable e) {

        }
        return false;
    }
    public static boolean isToday(int year, int month, int day) {
        Calendar expiredTime = Calendar.getInstance();
        if (year == expiredTime.get(Calendar.YEAR)) {
            // Calendar.MONTH counts from zero, hence the +1: month is taken as 1 to 12, so 4 means
            // April.
            return month == expiredTime.get(Calendar.MONTH) + 1 && day == expiredTime.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    /**
     * 返回 160410170044
     * 16年04月10日 17：00：44
     */
    @SuppressLint("SimpleDateFormat")
    public static String getRegNameNow() {
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            return formatter.format(System.currentTimeMillis());
        }catch (Throwable e){

        }
        return "";
    }


    public static SimpleDateFormat getDateFormat() {
        // The ThreadLocal is created anew on each call, so it is always empty here and every call
        // returns a fresh formatter.
        ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<SimpleDateFormat>();
        if (null == threadLocal.get()) {
            threadLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return threadLocal.get();
    }

    /**
     * 判断传入时间是否在昨天，昨天返回true
     *
     * @param time
     * @return
     */
    public static boolean isYesterday(String time, boolean isPamams) {

        try {
            if (isPamams) {
                // With isPamams set, time must be Unix seconds as decimal text. It becomes
                // milliseconds and then yyyy-MM-dd HH:mm:ss text, and the yyyy-MM-dd parse below
                // reads only its leading date part, ignoring the trailing time. Non-numeric text
                // throws and ends in false.
                long timeLong = Long.valueOf(time) * 1000;
                time = formatTime(timeLong);
            }

            Calendar expiredTime = Calendar.getInstance();
            expiredTime.setTime(new Date(System.currentTimeMillis()));
            // 取前一天，使跨年时也能正确比较
            expiredTime.add(Calendar.DAY_OF_YEAR, -1);
            Calendar cal = Calendar.getInstance();
            Date date = getDateFormat().parse(time);
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == expiredTime.get(Calendar.YEAR)) {
                return cal.get(Calendar.DAY_OF_YEAR) == expiredTime.get(Calendar.DAY_OF_YEAR);
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public static String formatTime(long mTime) {
        Date currentTime = new Date(mTime);

        // Uses the device's default zone; Locale.CHINA affects only locale-dependent symbols, not
        // the zone.
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sformat.format(currentTime);
    }
}
