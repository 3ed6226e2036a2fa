/*
 * Formats counts of seconds and epoch-second timestamps as display strings.
 */
package chatroom.common.util;

import cn.velmeria.lmkit.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeFormatUtil {

    public static String formatMinutesSeconds(int time) {
        DecimalFormat df = new DecimalFormat("00");
        // Writes minutes and seconds zero-padded to two digits; for example, 125 gives 02:05.
        // Minutes above 99 are written in full.
        return df.format(time / 60) + ":" + df.format(time % 60);
    }


    /**
     * 将时间长度转换为可文字描述的形式
     *
     * @param duration 时长秒
     * @return 持续时间的字符串
     */
    public static String formatDuration(int duration) {
        if (duration < 60) {
            return duration + "秒";
        } else if (duration < 3600) {
            int minutes = duration / 60;
            int seconds = duration % 60;

            if (seconds == 0) {
                return minutes + "分钟";
            } else {
                return minutes + "分钟" + seconds + "秒";
            }
        } else {
            int hours = duration / 3600;
            int minutes = duration % 3600 / 60;
            int seconds = duration % 60;

            // A zero minute count is still written when seconds remain, so 3605 gives 1小时0分钟5秒,
            // while 3600 gives 1小时.
            if (minutes == 0 && seconds == 0) {
                return hours + "小时";
            } else if (seconds == 0 && minutes > 0) {
                return hours + "小时" + minutes + "分钟";
            }
            return hours + "小时" + minutes + "分钟" + seconds + "秒";
        }
    }

    public static String formatDate(long time) {
        // The input is in seconds, so it is scaled to milliseconds for Date.
        return DateUtil.parseString(new Date(time * 1000L), "M月dd日");
    }

}
