package net.teldavo.util;

import java.text.DecimalFormat;

/**
 * Convert value to String that is short and easy to understand
 */
public class SizeUtil {
    /**
     * Shared by every format(long) call. Grouping follows the default locale at class load.
     */
    private static DecimalFormat df = new DecimalFormat();

    /**
     * These are milliseconds. A month is 30 days and a year is 365 days. The fields are public and
     * not final.
     */
    public static long sec = 1000;
    public static long min = sec * 60;
    public static long hour = min * 60;
    public static long day = hour * 24;
    public static long week = day * 7;
    public static long month = day * 30;
    public static long year = day * 365;

    /**
     * Binary multiples, computed in long so that TB does not overflow.
     */
    public static long KB = 1024;
    public static long MB = 1024 * KB;
    public static long GB = 1024 * MB;
    public static long TB = 1024 * GB;

    /**
     * e.g., 2.34 -> 2.3, 620.6 -> 621, 6200000 -> 6,200,000
     */
    public static String format(double num) {
        // Below 10, including negatives, one decimal is shown. Below 1000 it is rounded to a whole
        // number. From 1000 up the fraction is truncated and grouped, so 6200000.9 gives
        // "6,200,000".
        if (num < 10)
            return String.format("%.1f", num);
        else if (num < 1000)
            return String.format("%.0f", num);
        else return format((long) num);
    }

    /**
     * Convert long type of time to something easily understood.
     * e.g., 15d 10h 3min
     * <p/>
     * 1, below 10 seconds, shows milliseconds or seconds with one decimal.
     * 2, otherwise only display format of day, hour, minute and second.
     * 3, if day is more than 0, then ignore second.
     * 4, only display 3 time element at most.
     */
    public static String formatTime(long time) {
        if (time < 10000) {
            // 950 gives "950ms" and 9600 gives "9.6sec". Negative times also land here.
            if (time < 1000)
                return format(time) + "ms";
            else
                return format((double) time / 1000) + "sec";
        }

        StringBuilder sb = new StringBuilder();
        // Splits into whole units, dropping milliseconds. For example, 3,723,000 gives "1h 2min
        // 3sec".
        time /= 1000;
        long sec = time % 60;
        time = time / 60;
        long min = time % 60;
        time = time / 60;
        long hr = time % 24;
        time = time / 24;

        long day = time;

        // Zero units are skipped and seconds appear only without days, so at most three parts are
        // shown. A result can end with a space, as in "1d 1h ".
        if (day != 0)
            sb.append(format(day)).append("d ");
        if (hr != 0)
            sb.append(format(hr)).append("h ");
        if (min != 0)
            sb.append(format(min)).append("min ");
        if (day == 0)
            sb.append(format(sec)).append("sec");

        return sb.toString();
    }

    public static String f2(int n){
        return String.format("%02d",n);
    }

    /**
     * Minutes and seconds are always shown. Hours and days are shown only when non-zero, so
     * 3,723,000 gives "01:02:03", and one day and five minutes give "01:05:00".
     */
    public static String formatTimeShort(long time) {
        StringBuilder sb = new StringBuilder();
        time /= 1000;
        long sec = time % 60;
        time = time / 60;
        long min = time % 60;
        time = time / 60;
        long hr = time % 24;
        time = time / 24;

        long day = time;

        if (day != 0)
            sb.append(f2((int)day)).append(":");
        if (hr != 0)
            sb.append(f2((int)hr)).append(":");
        sb.append(f2((int)min)).append(":");
        sb.append(f2((int)sec));

        return sb.toString();
    }


    /**
     * @return e.g., 23 -> 23
     */
    public static String format(long num) {
        return df.format(num);
    }

    /**
     * Formatted elapsed time
     *
     * @param before e.g., previous time: System.currentTimeMillis()
     * @return e.g., 9.6sec, 1h 15sec
     */
    public static String elapsedTime(long before) {
        // Uses the wall clock. If it moves back, the difference is negative and shows as
        // milliseconds.
        return formatTime(System.currentTimeMillis() - before);
    }
}
