/*
 * Picks a phrasing for a timestamp by how many calendar days it lies before now. The choices are
 * today, yesterday, within the week, this year or older. Subclasses supply the five formats and
 * receive a Calendar set to the target time.
 */
package common.time;

import java.util.Calendar;

abstract class CalendarTimeFormat extends TimeFormat {

    /**
     * Buckets: a difference of 0 is today, 1 is yesterday and 2 to 5 is this week. Future times
     * give a negative difference, so they also fall into formatThisWeek.
     */
    @Override
    public String format(long time) {
        long now = System.currentTimeMillis();
        // day numbers counted with an 8 hour offset (UTC+8)
        long currentDate = (now + 28800000) / 86400000;
        // 28800000 ms is 8 hours and 86400000 ms is one day. For example, 17:00 UTC is already the
        // next day number, since it is 01:00 at UTC+8.
        long targetDate = (time + 28800000) / 86400000;
        // Read the current year before toCalendar(time), since the per-thread instance is shared.
        int currentYear = toCalendar(now).get(Calendar.YEAR);
        Calendar calendar = toCalendar(time);
        long dateDiff =  currentDate - targetDate;
        if (dateDiff == 0) {
            return formatToday(calendar);
        } else if (dateDiff == 1) {
            return formatYesterday(calendar);
        } else if (dateDiff < 6) {
            return formatThisWeek(calendar);
        } else {
            // Same year means the same calendar year, as given by toCalendar.
            boolean sameYear = currentYear == calendar.get(Calendar.YEAR);
            if (sameYear) {
                return formatThisYear(calendar);
            } else {
                return formatOther(calendar);
            }
        }
    }

    protected abstract String formatToday(Calendar calendar);

    protected abstract String formatYesterday(Calendar calendar);

    protected abstract String formatThisWeek(Calendar calendar);

    protected abstract String formatThisYear(Calendar calendar);

    protected abstract String formatOther(Calendar calendar);

    /**
     * Maps Calendar weekday constants to single-character names; any other value gets the default
     * character.
     */
    String weekdayName(int weekday) {
        switch (weekday) {
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            case Calendar.SUNDAY:
                return "日";
            default:
                return "零";
        }
    }
}
