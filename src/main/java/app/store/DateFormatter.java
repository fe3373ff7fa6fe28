/*
 * Turns epoch-millisecond timestamps into display strings and answers calendar questions about
 * them. The relative formatters take the gap from System.currentTimeMillis() in whole seconds and
 * pick a label by thresholds of 60, 3600, 86400 and 604800 seconds. Words such as today or minutes
 * ago come from the app's string resources through MyApp's context. Calendar comparisons use
 * Calendar.getInstance(), so day, month and year are judged in the device's default time zone.
 * Each call builds its own SimpleDateFormat instances, so no formatter state is shared between
 * calls.
 */
package app.store;

import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    // relative day: today, yesterday or yyyy/MM/dd
    public static String formatRelativeDay(long targetMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.FRENCH);
        Date date = new Date();
        date.setTime(targetMillis);

        long currentTime = System.currentTimeMillis();

        // Checked before isYesterday, and both compare calendar dates rather than a 24-hour gap,
        // so a timestamp from 23:59 yesterday shows as yesterday even when it is only a minute
        // old.
        if (isSameDay(currentTime, targetMillis)) {
            // The label is upper-cased with the default locale's rules.
            return MyApp.getContext().getResources().getString(R.string.today).toUpperCase();
        } else if (isYesterday(currentTime, targetMillis)) {
            return MyApp.getContext().getResources().getString(R.string.yesterday).toUpperCase();
        } else {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * Formats the date alone as year/month/day with no relative wording, the same pattern
     * formatRelativeDay falls back to.
     */
    public static String formatDay(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.FRENCH);
        Date date = new Date();
        date.setTime(timestamp);
        return simpleDateFormat.format(date);
    }

    /**
     * The full month name comes from the French locale and is followed by a two-digit day and
     * 24-hour time.
     */
    public static String formatMonthDayTime(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, HH:mm", Locale.FRENCH);
        Date date = new Date();
        date.setTime(timestamp);
        return simpleDateFormat.format(date);
    }

    public static String formatRelativeDateTime(long targetMillis) {
        String pattern = "yyyy/MM/dd , HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.FRENCH);
        SimpleDateFormat sdfThisYear = new SimpleDateFormat("MMM d", Locale.FRENCH);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.FRENCH);

        Date date = new Date();
        date.setTime(targetMillis);

        long currentTime = System.currentTimeMillis();
        // Integer division drops the partial second, and a timestamp in the future gives a
        // negative gap, which falls into the first branch.
        long diffInSeconds = (currentTime - targetMillis) / 1000;

        if (diffInSeconds < 60) {
            return MyApp.getContext().getResources().getString(R.string.just_now);
        } else if (diffInSeconds < 3600) {
            // Minutes are truncated, so a gap of 150 seconds gives 2.
            return (diffInSeconds / 60) + " " + MyApp.getContext().getResources().getString(R.string.minutes_ago);
        } else if (diffInSeconds < 86400) {
            // For example, a gap of 7200 seconds gives 2. Up to 5 hours reads as a count, and 6
            // hours or more switches to the today label with the clock time.
            int hours = (int) (diffInSeconds / 3600);
            if (hours <= 5) {
                return hours + " " + MyApp.getContext().getResources().getString(R.string.hours_ago);
            } else {
                return MyApp.getContext().getResources().getString(R.string.today) + "," + sdfTime.format(date);
            }
        } else if (diffInSeconds < 604800) {
            // daysAgo is 1 to 6 here. One day gets the yesterday label, and later days in the
            // current calendar year get the short month-and-day form; the rest fall through.
            int daysAgo = (int) (diffInSeconds / 86400);
            if (daysAgo == 1) {
                return MyApp.getContext().getResources().getString(R.string.yesterday_at) + " " + sdfTime.format(date);
            } else if (isSameYear(currentTime, targetMillis)) {
                return sdfThisYear.format(date) + ", " + sdfTime.format(date);
            }
        }

        // Reached for gaps of 7 days or more, and for gaps of 2 to 6 days whose year differs from
        // the current one.
        return simpleDateFormat.format(date);
    }

    /**
     * The string must hold a decimal millisecond count; otherwise Long.parseLong throws
     * NumberFormatException, for example on null or blank input.
     */
    public static String formatTimeFromString(String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.FRENCH);
        Date date = new Date(Long.parseLong(timestamp));
        return simpleDateFormat.format(date);
    }

    public static String formatShortRelative(long targetMillis) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.FRENCH);
        Date date = new Date();
        date.setTime(targetMillis);

        long currentTime = System.currentTimeMillis();
        long diffInSeconds = (currentTime - targetMillis) / 1000;

        if (diffInSeconds < 60) {
            return MyApp.getContext().getResources().getString(R.string.now);
        } else if (diffInSeconds < 3600) {
            return (diffInSeconds / 60) + " " + MyApp.getContext().getResources().getString(R.string.minutes_ago);
        } else if (diffInSeconds < 86400) {
            int hours = (int) (diffInSeconds / 3600);
            if (hours > 1) {
            } else {
                return hours + " " + MyApp.getContext().getResources().getString(R.string.hours_ago);
            }
        }

        // Reached for gaps of 2 hours or more. It chooses today when the calendar day matches and
        // yesterday otherwise, with the clock time appended.
        return isSameDay(currentTime, targetMillis)
                ? (MyApp.getContext().getResources().getString(R.string.today) + ", " + sdfTime.format(date))
                : (MyApp.getContext().getResources().getString(R.string.yesterday) + ", " + sdfTime.format(date));
    }

    public static String formatEnglishRelative(long targetMillis) {
        SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(targetMillis);

        long currentTime = System.currentTimeMillis();
        long diffInSeconds = (currentTime - targetMillis) / 1000;

        // Under a minute this returns no text at all, unlike the other relative formatters.
        if (diffInSeconds < 60) {
            return "";
        } else if (diffInSeconds < 3600) {
            return (diffInSeconds / 60) + " " + MyApp.getContext().getResources().getString(R.string.minutes_ago);
        } else if (diffInSeconds < 86400) {
            int hours = (int) (diffInSeconds / 3600);
            if (hours > 5) {
                return MyApp.getContext().getResources().getString(R.string.today_at) + " " + sdfTime.format(date);
            } else {
                return hours + " " + MyApp.getContext().getResources().getString(R.string.hours_ago);
            }
        } else if (diffInSeconds < 604800) {
            // daysAgo is 1 to 6 here. For example, a gap of 259200 seconds gives 3, which reads as
            // a day count.
            long daysAgo = diffInSeconds / 86400;
            if ((int) daysAgo == 1) {
                return MyApp.getContext().getResources().getString(R.string.yesterday_at) + " " + sdfTime.format(date);
            } else {
                return daysAgo + " " + MyApp.getContext().getResources().getString(R.string.days_ago);
            }
        } else {
            // A week or more gives the full date plus the localized at word and the time, all
            // formatted with the English locale.
            return DEFAULT_FORMAT.format(date) + " " + MyApp.getContext().getResources().getString(R.string.at) + " " + sdfTime.format(date);
        }
    }

    /**
     * Calendar arithmetic subtracts one calendar day from now, keeping the current time of day and
     * carrying across month and year ends.
     */
    public static long yesterdayMillis() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return yesterday.getTimeInMillis();
    }

    /**
     * Converts both instants in the default time zone, then compares year, month and day of month
     * separately.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timestamp2);

        boolean isSameYear = isSameYearOfCalendars(cal1, cal2);
        boolean isSameMonth = isSameMonth(cal1, cal2);
        boolean isSameDay = isSameDayOfMonth(cal1, cal2);

        return (isSameDay && isSameMonth && isSameYear);
    }

    public static boolean isSameYear(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);
        cal2.setTimeInMillis(timestamp2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * timestamp1 is the reference instant and timestamp2 the candidate. The result is true only
     * when timestamp2 falls on the calendar day before timestamp1's.
     */
    private static boolean isYesterday(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timestamp2);

        // step back one day so month and year boundaries are handled
        cal1.add(Calendar.DAY_OF_MONTH, -1);
        boolean isYesterday = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        boolean isSameYear = isSameYearOfCalendars(cal1, cal2);
        boolean isSameMonth = isSameMonth(cal1, cal2);

        return (isSameYear && isSameMonth && isYesterday);
    }

    // check if timestamps are more than 15 min apart
    public static boolean isMoreThan15MinApart(long timestamp1, long timestamp2) {
        // Integer division already truncates to whole minutes before Math.floor runs. Order
        // matters: the result is true only when timestamp1 is later by at least 16 whole minutes,
        // so 15.9 minutes or a negative gap gives false.
        return Math.floor((timestamp1 - timestamp2) / (1000 * 60)) > 15;
    }

    private static boolean isSameDayOfMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    private static boolean isSameYearOfCalendars(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Counts decimal digits. A value with more than 10 digits is taken as milliseconds, so
     * 1000000000000 (13 digits) returns true and a 10-digit value returns false.
     */
    public static boolean isMillisTimestamp(long timestamp) {
        String s = String.valueOf(timestamp);
        if (10 < s.length()) {
            return true;
        }
        return false;
    }
}
