/*
 * Static accessors over one shared SettingsObject file named system_settings, opened in the static
 * initializer from AppUtils.getContext(). Each accessor uses a fixed key and default, and
 * getSettings hands out the same handle.
 */
package common.settings;

import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;

public class SystemSettings {

    private static SettingsObject settings;

    static {
        settings = new SettingsObject(AppUtils.getContext(), "system_settings");
    }

    public static SettingsObject getSettings() {
        return settings;
    }

    public static void setLastGkIp(String ip){
        getSettings().setString("last_gk_ip",ip);
    }

    public static String getLastGkIp(){
        return getSettings().getString("last_gk_ip","");
    }

    public static boolean isAlarmTestHoldOk() {
        // Reads false until setAlarmTestHoldOk stores a value.
        return getSettings().getBoolean("alarm_test_hold_ok", false);
    }

    public static void setLocalAudioMode(int audioMode) {
        getSettings().setInt("local_audio_mode", audioMode);
    }

    public static int getLocalAudioMode() {
        // Returns 0 when no audio mode has been stored; alarm_test_type likewise defaults to 0.
        return getSettings().getInt("local_audio_mode", 0);
    }

    public static void setAlarmTestHoldOk(boolean state) {
        getSettings().setBoolean("alarm_test_hold_ok", state);
    }

    public static int getAlarmTestType() {
        return getSettings().getInt("alarm_test_type", 0);
    }

    public static void setAlarmTestType(int type) {
        getSettings().setInt("alarm_test_type", type);
    }

    public static boolean isEnableHttps() {
        // HTTPS reads as enabled by default; only an explicit setEnableHttps(false) turns it off.
        return getSettings().getBoolean("enable_https", true);
    }

    public static void setEnableHttps(boolean enable) {
        getSettings().setBoolean("enable_https", enable);
    }

}
