/*
 * Static accessors over one app-wide SettingsObject file named app_settings, each reading or
 * writing one fixed key with a fixed default. The handle is created in the static initializer from
 * AppUtils.getContext(), so that context must be available before the class is first touched.
 * getSettings exposes the same handle, so outside code shares these keys. setCustomString lets a
 * caller write any key, including one used below.
 */
package common.settings;

import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

public class AppSettings {

    private static SettingsObject settings;

    static {
        settings = new SettingsObject(AppUtils.getContext(), "app_settings");
    }

    public static SettingsObject getSettings() {
        return settings;
    }

    public static void setLoginOnce(boolean once) {
        getSettings().setBoolean("login_once", once);
    }

    public static String getDanmakuDisplayDuration() {
        // Stored as a String under the key danmku_display_duration; when absent it returns the
        // text "4000", which a caller must parse to use as a number.
        return getSettings().getString("danmku_display_duration", "4000");
    }

    public static void setKeyBoardHeight(int h) {
        // Writes only when the value differs. An absent key reads as 0, so calling this with 0 on
        // a fresh file writes nothing.
        if (getKeyBoardHeight() != h) {
            getSettings().setInt("key_board_height", h);
        }
    }

    public static int getKeyBoardHeight() {
        return getSettings().getInt("key_board_height", 0);
    }

    public static boolean isDanmakuDisplay() {
        return getSettings().getBoolean("danmaku_display", true);
    }

    public static boolean isSignInRemind() {
        return getSettings().getBoolean("sign_in_remind", true);
    }

    public static void setSignInRemind(boolean remind) {
        getSettings().setBoolean("sign_in_remind", remind);
    }

    public static void setMarketGradeRejectTimes(int times) {
        getSettings().setInt("market_grade_reject_times", times);
    }

    public static void setMarketGradeState(int state) {
        getSettings().setInt("market_grade_state", state);
    }

    public static void setMarketGradeAppStart(int state) {
        getSettings().setInt("market_grade_app_start", state);
    }

    public static void incrementMarketGradeAppStart() {
        // Read then write: with 3 stored it writes 4; with nothing stored, the default 0 gives 1.
        getSettings().setInt("market_grade_app_start", getMarketGradeAppStart() + 1);
    }

    public static int getMarketGradeAppStart() {
        return getSettings().getInt("market_grade_app_start", 0);
    }

    /**
     * @return client version
     */
    public static int getClientVersion() {
        // Callers can test for -1 to see that no client version has been recorded yet.
        return getSettings().getInt("client_version", -1);
    }

    public static void setClientVersion(int clientVersion) {
        getSettings().setInt("client_version", clientVersion);
    }

    public static boolean isInRegister() {
        return getSettings().getBoolean("in_register", false);
    }

    public static void setInRegister(boolean inRegister) {
        getSettings().setBoolean("in_register", inRegister);
    }

    public static boolean isSendHeartbeatErrReportTest() {
        // The three heartbeat report flags are separate keys, each defaulting to true, so each
        // stays on until its setter stores false.
        return getSettings().getBoolean("send_heartbeat_err_report_test", true);
    }

    public static void setSendHeartbeatErrReportTest(boolean send) {
        getSettings().setBoolean("send_heartbeat_err_report_test", send);
    }

    public static boolean isSendHeartbeatErrReportNormal() {
        return getSettings().getBoolean("send_heartbeat_err_report_normal", true);
    }

    public static void setSendHeartbeatErrReportNormal(boolean send) {
        getSettings().setBoolean("send_heartbeat_err_report_normal", send);
    }

    public static boolean isSendHeartbeatErrReport() {
        return getSettings().getBoolean("send_heartbeat_err_report", true);
    }

    public static void setSendHeartbeatErrReport(boolean send) {
        getSettings().setBoolean("send_heartbeat_err_report", send);
    }

    public static boolean isMipushSubscribed(int userId) {
        // The key is per user: userId 42 reads mipush_subscribe_42, which defaults to false.
        return getSettings().getBoolean("mipush_subscribe_" + userId, false);
    }

    public static void subscribeMipush(int userId) {
        // Stores only true, and only for the given user; other users' keys are untouched.
        getSettings().setBoolean("mipush_subscribe_" + userId, true);
    }

    public static void setLastCrashTime(long time) {
        getSettings().setLong("last_crash_time", time);
    }

    public static long getLastCrashTime() {
        // Returns 0L when no crash time has been stored.
        return getSettings().getLong("last_crash_time", 0L);
    }

    /**
     * 更新版本对话框状态
     */
    public static void setNewVersionDlgState(boolean state) {
        getSettings().setBoolean("new_version_dlg_state", state);
    }

    public static boolean isNewVersionDlgState() {
        return getSettings().getBoolean("new_version_dlg_state", false);
    }

    public static void setLimitVersion(int limitVersion) {
        getSettings().setInt("limit_version", limitVersion);
    }

    public static int getLimitVersion() {
        // The -1 default, like client_version's, marks that no limit version was stored.
        return getSettings().getInt("limit_version", -1);
    }

    /**
     * 新版本名
     */
    public static void setNewVersionName(String versionName) {
        getSettings().setString("new_version_name", versionName);
    }

    public static void setFeature(String str) {
        getSettings().setString("feature", str);
    }

    /**
     * 新版本号（升级到这个版本）
     */
    public static void setNewVersionCode(int code) {
        getSettings().setInt("new_version_code", code);
    }

    public static int getNewVersionCode() {
        // Returns 0 when no new version code has been stored.
        return getSettings().getInt("new_version_code", 0);
    }

    /**
     * APK文件大小
     */
    public static void setApkSize(long apkSize) {
        getSettings().setLong("apk_size", apkSize);
    }

    /**
     * APK MD5
     */
    public static void setMd5(String md5) {
        getSettings().setString("md5", md5);
    }


    public static void setLastLoginName(String username) {
        getSettings().setString("last_login_name", username);
    }

    public static void setEnableMemoryMonitor(boolean enable) {
        getSettings().setBoolean("is_enable_memory_monitor", enable);
    }

    public static boolean isEnableMemoryMonitor() {
        // Memory monitoring reads as off until setEnableMemoryMonitor(true) is stored.
        return getSettings().getBoolean("is_enable_memory_monitor", false);
    }

    public static void markAppStartSent() {
        // A one-way flag: this method only writes true, and isAppStartSent reads it with a default
        // of false.
        getSettings().setBoolean("is_app_start_sent", true);
    }

    public static boolean isAppStartSent() {
        return getSettings().getBoolean("is_app_start_sent", false);
    }

    public static int getLastLoginId() {
        // Returns 0 when no id has been stored. Both this method and setLastLoginId log through
        // AppLogger.e on every call.
        int id = getSettings().getInt("last_login_id", 0);
        AppLogger.e("getLastLoginID id:" + id);
        return id;
    }

    public static void setLastLoginId(int id) {
        AppLogger.e("setLastLoginID id:" + id);
        getSettings().setInt("last_login_id", id);
    }

    public static int getBaseMessageSeqId() {
        // Returns 0 when no base sequence id has been stored.
        return getSettings().getInt("base_message_seq_id", 0);
    }

    public static void setBaseMessageSeqId(int baseMsgSeqId) {
        getSettings().setInt("base_message_seq_id", baseMsgSeqId);
    }

    public static void setCustomString(String keyString, String str) {
        // keyString is used as-is, so it overwrites whichever accessor above uses the same key.
        getSettings().setString(keyString, str);
    }

}
