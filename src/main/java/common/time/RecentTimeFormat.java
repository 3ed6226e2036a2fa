/*
 * Describes how long ago a time was, in minutes, hours or days. Anything past 30 days gets one
 * fixed label.
 */
package common.time;

import java.util.Locale;

class RecentTimeFormat extends TimeFormat {

    @Override
    public String format(long time) {
        long now = System.currentTimeMillis();
        // Counts crossed minute boundaries, so two times 10 seconds apart across a boundary count
        // as 1 minute. Future times go negative and take the first branch.
        long minutes = now / 60000 - time / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return String.format(Locale.getDefault(), "%d分钟前", minutes);
        } else if (minutes < 1440) {
            // Truncates: 90 minutes gives 1 hour, and 2879 minutes gives 1 day.
            long hours = minutes / 60;
            return String.format(Locale.getDefault(), "%d小时前", hours);
        } else if (minutes < 43200) {
            long days = minutes / 1440;
            return String.format(Locale.getDefault(), "%d天前", days);
        } else {
            return "30天前";
        }
    }
}
