/*
 * Keeps the user's 16-bit privacy flags as a short and as a per-bit byte array, and the two are
 * kept in step by toBits and packBits. Setting the whole value or a single bit changes location
 * tracking through applyLocationSettings whenever bit 2 may be affected, and the shared
 * locationListener reports position updates only while bit 2 is clear. Bit 4 is read from a
 * separate field rather than from the array. The time helpers decide whether the current moment
 * falls inside a do-not-disturb window given as "HH:mm" strings.
 */
package setting.config;

import android.text.TextUtils;

import api.cpp.request.UserSettingRequest;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.location.GeoHasher;
import common.location.LocationInfo;
import common.location.LocationHelper;
import common.location.LocationCallback;
import common.settings.UserSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingFlags {
    /**
     * Stores the value, rebuilds the bit cache, then reapplies location settings, so callers
     * should use this instead of writing the fields directly.
     */
    public static void setFlags(short flag) {
        UserSettings.setPrivacySetting(flag);
        flags = flag;
        flagBits = toBits(flags);
        applyLocationSettings();
    }

    public static boolean isSupported() {
        return feedbackEnabled;
    }

    private static short flags = -1;

    private static byte[] flagBits = new byte[16];// index i holds bit i of flags

    public static boolean isFlagSet(int pos) {
        // Position 4 reports fourthFlag, which only setFourthFlag changes, not the stored bit.
        if (pos == 4) {
            return fourthFlag;
        }
        return flagBits[pos] == 1;
    }

    public static void setFlag(int pos, boolean set) {
        // Writes and sends the privacy request only when the bit actually changes, so repeated
        // calls with the same value send nothing.
        if (isFlagSet(pos) != set) {
            flagBits[pos] = (byte) (set ? 1 : 0);
            flags = packBits(flagBits);
            UserSettingRequest.setPrivacy(flags);
            if (pos == 2) {
                applyLocationSettings();
            }
        }
    }

    private static boolean fourthFlag = false;
    private static boolean feedbackEnabled = true;

    public static void setFourthFlag(boolean flag) {
        fourthFlag = flag;
    }

    public static void setFeedbackEnabled(boolean enabled) {
        feedbackEnabled = enabled;
    }

    private static void applyLocationSettings() {
        // A set bit 2 disables location-based services; listening is still started, and the
        // callback ignores positions while the bit is set.
        UserSettings.setEnableLbs(!isFlagSet(2));
        LocationHelper.startListening(locationListener);
        MessageProxy.sendEmptyMessage(40000017);
    }

    public static byte[] toBits(short f) {
        byte[] bits = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Shifting then masking takes the 16-bit pattern even for negative values: 5 gives
            // ones at indexes 0 and 2, and -1 gives all ones.
            bits[i] = (byte) ((f >> i & 1));
        }
        return bits;
    }

    public static short packBits(byte[] bits) {
        short f = 0;
        for (int i = 0; i < 16; i++) {
            // The compound assignment narrows each sum back to short; with all 16 bits set, the
            // total reaches 65535 and narrows to -1, matching toBits.
            f += bits[i] * Math.pow(2, i);
        }
        return f;
    }

    // hour part of a time like 13:00, -1 when it is empty
    public static int parseHour(String input) {
        String[] parseArray = input.split(":");
        String hour;
        // An empty hour part, as in "" or ":30", yields -1, and a non-numeric part throws
        // NumberFormatException.
        if (parseArray[0] != null && "".equals(parseArray[0])) {
            hour = "-1";
        } else {
            hour = parseArray[0];
        }
        return Integer.parseInt(hour);
    }

    // input like yyyy-MM-dd HH:mm; seconds are appended before parsing
    public static int parseTimestamp(String input) {
        StringBuilder date = new StringBuilder(input).append(":00");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int timestamp = 0;
        try {
            // Parsing uses the default time zone and ignores trailing text, so an input that
            // already has seconds still parses; a failed parse returns 0.
            timestamp = (int) (simpleDateFormat.parse(date.toString()).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static boolean isInTimeRange(String startText, String endText) {
        if (!UserSettings.isCallDoNotDisturb()) {
            return false;
        }
        int startHour = parseHour(startText);
        int endHour = parseHour(endText);
        boolean between = false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int timeNow = currentTimeSeconds();
        // Only hours are compared. For 22:00 to 07:00, a time of 23:30 matches the first clause
        // and 06:00 matches the second. Equal hours, such as 10:00 to 10:30, match nothing and
        // return false.
        if (startHour > endHour) {
            // e.g. 13 ~ 1: the range wraps past midnight
            int startTime = parseTimestamp(year + "-" + month + "-" + day + " " + startText);
            int endTime = parseTimestamp(year + "-" + month + "-" + day + " 23:59:59");
            int afterMidnightStart = parseTimestamp(year + "-" + month + "-" + day + " 00:00:00");
            int afterMidnightEnd = parseTimestamp(year + "-" + month + "-" + day + " " + endText);
            // Strict comparisons exclude the exact start and end seconds.
            between = (startTime < timeNow && timeNow < endTime) || (
                    afterMidnightStart < timeNow && timeNow < afterMidnightEnd);
        } else if (startHour < endHour) {
            // e.g. 10 ~ 21
            int startTime = parseTimestamp(year + "-" + month + "-" + day + " " + startText);
            int endTime = parseTimestamp(year + "-" + month + "-" + day + " " + endText);
            between = startTime < timeNow && timeNow < endTime;
        }
        return between;
    }

    private static LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onStateChanged(int state) {
            if (state == 2) {
                MessageProxy.sendEmptyMessage(40000017);
            }
        }

        @Override
        public void onLocationChanged(LocationInfo location) {
            // An error result, or a set bit 2, skips the update, but the broadcast at the end is
            // still sent.
            if (!location.isError() && !isFlagSet(2)) {
                String geoHash = GeoHasher.encode(location.getLatitude(), location.getLongitude());
                Master master = MasterManager.getMaster();
                String currentCity = location.getCity();
                // Drops a trailing 市 so the city compares equal to the stored location, for
                // example "上海市" becomes "上海".
                if (!TextUtils.isEmpty(currentCity) && currentCity.endsWith("市")) {
                    currentCity = currentCity.substring(0, currentCity.length() - "市".length());
                }
                // The master is saved and the location is reported only when the city or the
                // geohash changed, which avoids repeated reports for the same position.
                if (!TextUtils.equals(currentCity, master.getLocation()) || !geoHash.equals(master.getGeoHash())) {
                    master.setLocation(currentCity);
                    master.setLatitude(location.getLatitude());
                    master.setLongitude(location.getLongitude());
                    master.setGeoHash(geoHash);
                    Dispatcher.runOnCommonThread(() -> saveMaster());
                    AppLogger.e("reportLocation from onLocationChanged");
                    AccountRequest.reportLocation(currentCity, geoHash, location.getLongitude(), location.getLatitude());
                }
            }
            MessageProxy.sendEmptyMessage(40000017);
        }

        private void saveMaster() {
            MasterManager.saveMaster();
        }
    };
}
