// Stand-in for the maker's utility kit (cn.velmeria.lmkit): date formatting and parsing, birthdays (stored as the
// number yyyyMMdd) and day comparisons, on SimpleDateFormat and Calendar.
package cn.velmeria.lmkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtil {
    /** Where a time lies, seen from today. */
    public enum DateType {
        FUTURE, TODAY, YESTERDAY, THIS_YEAR, EARLIER
    }

    private DateUtil() {
    }

    /** The date in the given pattern, such as "yyyy-MM-dd". */
    public static String parseString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The text read in the given pattern, or null when it doesn't match. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date of a birthday stored as yyyyMMdd, such as 19950101. */
    public static Date parseDate(int yyyyMMdd) {
        return parseDate(yyyyMMdd / 10000, yyyyMMdd / 100 % 100, yyyyMMdd % 100);
    }

    /** The date of the day; month runs from 1 to 12. */
    public static Date parseDate(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(year, month - 1, day);
        return calendar.getTime();
    }

    /** The date as the number yyyyMMdd, or the default when it is null. */
    public static int parseInt(Date date, int defaultValue) {
        if (date == null) {
            return defaultValue;
        }
        return getYear(date) * 10000 + getMonth(date) * 100 + getDay(date);
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** The month, from 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /** The full years since the birthday (yyyyMMdd). */
    public static int birthdayToAge(int yyyyMMdd) {
        return birthdayToAge(parseDate(yyyyMMdd));
    }

    /** The full years since the birthday. */
    public static int birthdayToAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** True when both times (in ms) fall on the same day. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static DateType getDateType(long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            return DateType.TODAY;
        }
        if (time > now) {
            return DateType.FUTURE;
        }
        if (isSameDay(time, now - 24L * 60 * 60 * 1000)) {
            return DateType.YESTERDAY;
        }
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == thisYear ? DateType.THIS_YEAR : DateType.EARLIER;
    }

    /** The calendar's time as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeString(Calendar calendar) {
        return calendar == null ? "" : parseString(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Seconds as "MM:SS", or "H:MM:SS" from an hour on. */
    public static String formatElapsedTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
