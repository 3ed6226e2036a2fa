/*
 * Every form ends with the 24-hour clock from time(), two digits each, so 9:05 in the morning
 * gives 09:05 and 9:05 at night gives 21:05.
 */
package common.time;

import java.util.Calendar;
import java.util.Locale;

/**
 * Full form: the time of day, with "yesterday", the weekday, the date, or the date and year in
 * front as the time lies further back.
 */
class FullTimeFormat extends CalendarTimeFormat {
    /**
     * Indexed from Sunday: DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday, 4, reads index
     * 3.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String time(Calendar calendar) {
        return String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    protected String formatToday(Calendar calendar) {
        return time(calendar);
    }

    @Override
    protected String formatYesterday(Calendar calendar) {
        return "昨天 " + time(calendar);
    }

    @Override
    protected String formatThisWeek(Calendar calendar) {
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + time(calendar);
    }

    @Override
    protected String formatThisYear(Calendar calendar) {
        // MONTH counts from 0, hence the +1; month and day are zero-padded to two digits before
        // the clock.
        return String.format(Locale.getDefault(), "%02d-%02d %s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), time(calendar));
    }

    @Override
    protected String formatOther(Calendar calendar) {
        // Like the this-year form, with the year, unpadded, in front.
        return String.format(Locale.getDefault(), "%d-%02d-%02d %s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), time(calendar));
    }
}
