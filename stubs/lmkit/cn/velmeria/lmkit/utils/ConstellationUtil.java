// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the star sign of a birthday.
package cn.velmeria.lmkit.utils;

import java.util.Calendar;
import java.util.Date;

public final class ConstellationUtil {
    /** The day of each month from which the month's second sign starts. */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {
            "Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
            "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn",
    };

    private ConstellationUtil() {
    }

    /** The sign's name, or "" without a date. */
    public static String get(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day < START_DAYS[month] ? SIGNS[month] : SIGNS[month + 1];
    }
}
