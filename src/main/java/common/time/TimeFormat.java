/*
 * Base for timestamp formatters, with shared instances reached through static getters. It also
 * lends subclasses a per-thread Calendar.
 */
package common.time;

import java.util.Calendar;

public abstract class TimeFormat {
    /**
     * Each thread reuses one Calendar, so every toCalendar call overwrites it; read fields before
     * calling again.
     */
    static ThreadLocal<Calendar> threadCalendar = new ThreadLocal<>();
    static ThreadLocal<Calendar> localCalendar = new ThreadLocal<>();

    public static TimeFormat getFull() {
        return Style.FULL.getFormatter();
    }

    public static TimeFormat getShort() {
        return Style.SHORT.getFormatter();
    }

    public static TimeFormat getLastUpdate() {
        return Style.LAST_UPDATE.getFormatter();
    }

    /**
     * Each style holds one formatter created when the enum loads, so each getter returns the same
     * instance on every call.
     */
    private enum Style {
        FULL(new FullTimeFormat()),
        SHORT(new ShortTimeFormat()),
        LAST_UPDATE(new RecentTimeFormat());

        private TimeFormat formatter;

        Style(TimeFormat formatter) {
            this.formatter = formatter;
        }

        TimeFormat getFormatter() {
            return formatter;
        }
    }

    Calendar toCalendar(long time) {
        if (threadCalendar.get() == null) {
            threadCalendar.set(Calendar.getInstance());
        }
        Calendar calendar = threadCalendar.get();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public abstract String format(long time);
}
