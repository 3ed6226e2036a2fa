/*
 * Stores boolean flags and one int counter per signed-in user, in a SettingsObject file whose name
 * starts with the master id from MasterManager. Every accessor goes through getSettings. It
 * compares the cached user id with the current master id and reopens the file when they differ.
 * After an account switch, the next call therefore reads and writes the new user's file. Flags
 * default to false, except task, which defaults to true.
 */
package common.settings;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 小红点设置
 */

public class RedDotSettings {

    /**
     * The cached handle for the userId below; it is replaced whenever the master id changes.
     */
    private static SettingsObject settings;
    /**
     * The master id that settings was opened for. It is 0 before the first load, but the null
     * check still forces that first load.
     */
    private static int userId;

    private static SettingsObject getSettings() {
        int lastId = MasterManager.getMasterId();
        // Example: settings is cached for 1001 and the master id is now 2002, so the file
        // 2002_user_red_dot_settings is opened and userId becomes 2002.
        if (settings == null || userId != lastId) {
            settings = new SettingsObject(AppUtils.getContext(), lastId + "_user_red_dot_settings");
            userId = lastId;
            // Logs only when a file is opened or reopened, not on every access.
            AppLogger.d("load setting file, userId:" + userId);
        }
        return settings;
    }

    public static boolean isMe() {
        return getSettings().getBoolean("me", false);
    }

    public static void setMe(boolean state) {
        // Writes go to the current master id's file; a previous user's values stay in their own
        // file.
        getSettings().setBoolean("me", state);
    }

    public static boolean isSettings() {
        return getSettings().getBoolean("settings", false);
    }

    public static void setSettings(boolean state) {
        getSettings().setBoolean("settings", state);
    }

    public static boolean isAbout() {
        return getSettings().getBoolean("about", false);
    }

    public static void setAbout(boolean state) {
        getSettings().setBoolean("about", state);
    }

    public static boolean isUpdate() {
        return getSettings().getBoolean("update", false);
    }

    public static void setUpdate(boolean state) {
        getSettings().setBoolean("update", state);
    }

    public static boolean isTask() {
        // Unlike the other flags, task defaults to true for a user with no stored value.
        return getSettings().getBoolean("task", true);
    }

    public static void setTask(boolean state) {
        getSettings().setBoolean("task", state);
    }

    public static boolean isGift() {
        return getSettings().getBoolean("gift", false);
    }

    public static void setGift(boolean state) {
        getSettings().setBoolean("gift", state);
    }

    public static void setFollow(boolean state) {
        getSettings().setBoolean("follow", state);
    }

    public static boolean isFollow() {
        return getSettings().getBoolean("follow", false);
    }

    public static void setMedal(boolean state) {
        getSettings().setBoolean("medal", state);
    }

    public static void setGiftNotify(boolean state) {
        getSettings().setBoolean("gift_notify", state);
    }

    public static boolean isAccompany() {
        return getSettings().getBoolean("accompany", false);
    }

    public static void setAccompany(boolean state) {
        getSettings().setBoolean("accompany", state);
    }

    public static boolean isMessage() {
        return getSettings().getBoolean("message", false);
    }

    public static void setMessage(boolean state) {
        getSettings().setBoolean("message", state);
    }

    public static boolean isCircle() {
        return getSettings().getBoolean("circle", false);
    }

    public static boolean isInteractionNotify() {
        return getSettings().getBoolean("interaction_notify", false);
    }

    public static void setCircle(boolean state) {
        getSettings().setBoolean("circle", state);
    }

    public static void setInteractionNotify(boolean state) {
        getSettings().setBoolean("interaction_notify", state);
    }

    public static boolean isCircleAccompany() {
        // The key is spelled circle_acconpany. Stored values are found only under this exact key,
        // so changing the string would hide existing values.
        return getSettings().getBoolean("circle_acconpany", false);
    }

    public static void setCircleAccompany(boolean state) {
        getSettings().setBoolean("circle_acconpany", state);
    }

    public static void setGroup(boolean state) {
        getSettings().setBoolean("group", state);
    }

    public static boolean isDiscover() {
        return getSettings().getBoolean("discover", false);
    }

    public static boolean isPrivilege() {
        return getSettings().getBoolean("privilege", false);
    }

    public static void setPrivilege(boolean state) {
        getSettings().setBoolean("privilege", state);
    }

    public static boolean isVisitor() {
        return getSettings().getBoolean("visitor", false);
    }

    public static void setVisitor(boolean state) {
        getSettings().setBoolean("visitor", state);
    }

    public static boolean isInvite() {
        return getSettings().getBoolean("invite", false);
    }

    public static void setInvite(boolean state) {
        getSettings().setBoolean("invite", state);
    }


    public static boolean isMoment() {
        return getSettings().getBoolean("moment", false);
    }

    public static int getCircleMessage() {
        // The only int value in this file; it defaults to 0 when unset.
        return getSettings().getInt("circle_message", 0);
    }

    public static void setCircleMessage(int message) {
        getSettings().setInt("circle_message", message);
    }

    public static void setMomentFriend(boolean state) {
        getSettings().setBoolean("moment_friend", state);
    }

    public static void setCoin(boolean state) {
        getSettings().setBoolean("coin", state);
    }

    public static boolean isCoin() {
        return getSettings().getBoolean("coin", false);
    }

    /**
     * Like every accessor here, this reads the current user's file, so the result follows an
     * account switch without any reset call.
     */
    public static boolean isPet() {
        return getSettings().getBoolean("pet", false);
    }


}
