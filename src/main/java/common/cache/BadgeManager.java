package common.cache;

import android.app.Activity;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.withu.ui.WithuUI;

import common.settings.RedDotSettings;

import gift.GiftNotifyUI;
import gift.MyGiftUI;

import group.GroupListUI;

import message.item.SessionManager;

import privilege.PrivilegeUI;

import profile.VisitorNewUI;

import setting.AboutUI;
import setting.SettingUI;

import task.MedalUI;

public class BadgeManager {

    /**
     * Every public update ends with sendBadgeUpdate so that listeners redraw from the flags just
     * written to RedDotSettings.
     */
    public static void refreshAllBadges() {
        int count = 0;
        count += getUnreadTotal();
        RedDotSettings.setCircleMessage(count);

        boolean update = hasUnreadNotify();
        RedDotSettings.setMe(update);

        sendBadgeUpdate();

    }

    /**
     * The "me" dot is on when any one of these flags is set.
     */
    private static boolean hasUnreadNotify() {
        return RedDotSettings.isSettings() || RedDotSettings.isTask() || RedDotSettings.isAccompany() ||
                RedDotSettings.isVisitor() || RedDotSettings.isGift() || RedDotSettings.isFollow() ||
                RedDotSettings.isInvite() || RedDotSettings.isCoin() || RedDotSettings.isPet();
    }

    /**
     * The total leaves out getActiveCount, which refreshMessageCounts still uses to decide the
     * message dot. A non-zero active count alone can therefore light the dot while the count is 0.
     */
    private static int getUnreadTotal() {
        return SessionManager.getCircleSession().getUnreadCount() +
                SessionManager.getUserLevelCount() + SessionManager.getHostNoticeCount() +
                SessionManager.getNewMsgCount() + SessionManager.getSingleCount() +
                SessionManager.getGroupCount() + SessionManager.getSysCount();
    }

    private static void sendBadgeUpdate() {
        MessageProxy.sendEmptyMessage(40000024);
    }

    /**
     * Only the first matching class is handled. Other activities leave every badge as it is.
     */
    public static void onActivityShown(Activity activity) {

        if (activity instanceof WithuUI) {
            clearWithuBadge();
        } else if (activity instanceof AboutUI) {
            clearAboutBadge();
        } else if (activity instanceof SettingUI) {
            clearSettingBadge();
        } else if (activity instanceof GroupListUI) {
            clearGroupBadge();
        } else if (activity instanceof GiftNotifyUI) {
            clearGiftBadge();
        } else if (activity instanceof MedalUI) {
            clearMedalBadge();
        } else if (activity instanceof PrivilegeUI) {
            clearPrivilegeBadge();
        } else if (activity instanceof VisitorNewUI) {
            clearVisitorBadge();
        }

    }

    public static void refreshBadgeState() {
        boolean update = hasUnreadNotify();
        RedDotSettings.setMe(update);

        refreshBadgeCounts();

        sendBadgeUpdate();

    }

    public static void markSettingRead() {
        RedDotSettings.setMessage(true);
        int count = 0;
        count += getUnreadTotal();
        RedDotSettings.setCircleMessage(count);
        sendBadgeUpdate();
    }

    /**
     * Each mark method sets its flag only when the activity checked against it is not in front,
     * then refreshes the "me" state.
     */
    public static void markAboutRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof SettingUI)) {
            RedDotSettings.setSettings(true);
            sendBadgeUpdate();
        }
        refreshBadgeState();
    }

    public static void markGiftRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof AboutUI)) {
            RedDotSettings.setAbout(true);
            sendBadgeUpdate();
        }
        markAboutRead();
    }

    /**
     * This chains: update is set, then about (unless AboutUI is shown), then settings (unless
     * SettingUI is shown), then a full refresh. Several broadcasts may go out for one call.
     */
    public static void markMedalRead() {
        RedDotSettings.setUpdate(true);
        sendBadgeUpdate();

        markGiftRead();
    }

    public static void markPrivilegeRead() {
        RedDotSettings.setInvite(true);
        refreshBadgeState();
    }

    public static void markVisitorRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof MyGiftUI)) {
            RedDotSettings.setGift(true);
            sendBadgeUpdate();
        }
        refreshBadgeState();
    }

    public static void markGroupRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof MedalUI)) {
            RedDotSettings.setMedal(true);
            sendBadgeUpdate();
        }
        refreshBadgeState();
    }

    public static void markWithuRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof GiftNotifyUI)) {
            RedDotSettings.setGiftNotify(true);
            sendBadgeUpdate();
        }
        refreshBadgeState();
    }

    public static void markNotifyRead() {
        Activity activity = AppUtils.getCurrentActivity();
        if (!(activity instanceof PrivilegeUI)) {
            RedDotSettings.setPrivilege(true);
            sendBadgeUpdate();
        }
        refreshBadgeState();
    }

    public static void markVisitorNotifyRead() {

        RedDotSettings.setVisitor(true);
        refreshBadgeCounts();
    }

    /**
     * Refreshes only while the privilege flag is set.
     */
    public static void refreshIfShown() {
        if (RedDotSettings.isPrivilege()) {
            refreshBadgeState();
        }
    }

    private static void clearSettingBadge() {
        RedDotSettings.setSettings(false);
        refreshBadgeCounts();
    }

    private static void clearAboutBadge() {

        RedDotSettings.setAbout(false);
        refreshBadgeCounts();
    }


    public static void clearVisitorFlag() {
        RedDotSettings.setUpdate(false);
        refreshBadgeCounts();
    }

    public static void setBadgeFlag(boolean show) {
        RedDotSettings.setTask(show);
        refreshBadgeCounts();
    }

    private static void clearGiftBadge() {
        RedDotSettings.setGift(false);
        refreshBadgeCounts();
    }

    private static void clearMedalBadge() {
        RedDotSettings.setMedal(false);
        refreshBadgeCounts();
    }

    private static void clearPrivilegeBadge() {
        RedDotSettings.setPrivilege(false);
    }

    public static void clearVisitorBadge() {
        RedDotSettings.setVisitor(false);
        refreshBadgeCounts();
    }

    private static void clearWithuBadge() {
        RedDotSettings.setAccompany(false);
        refreshBadgeCounts();
    }


    private static void clearGroupBadge() {
        RedDotSettings.setGroup(false);
        refreshGroupCounts();
    }

    public static void refreshBadgeCounts() {
        boolean update = hasUnreadNotify();

        RedDotSettings.setMe(update);

        sendBadgeUpdate();
    }

    /**
     * The circle dot follows the circle session alone, while the circle message count sums every
     * source.
     */
    public static void refreshGroupCounts() {
        int count = SessionManager.getCircleSession().getUnreadCount();
        boolean hasMsg = count > 0;
        RedDotSettings.setCircle(hasMsg);
        count = 0;
        count += getUnreadTotal();
        RedDotSettings.setCircleMessage(count);
        sendBadgeUpdate();
    }

    public static void refreshMessageCounts() {
        int count = 0;
        count += getUnreadTotal();
        RedDotSettings.setCircleMessage(count);

        boolean hasMessage = SessionManager.getSingleCount() > 0 || SessionManager.getSysCount() > 0
                || SessionManager.getGroupCount() > 0 || SessionManager.getUserLevelCount() > 0
                || SessionManager.getHostNoticeCount() > 0 || SessionManager.getNewMsgCount() > 0
                || SessionManager.getActiveCount() > 0;

        RedDotSettings.setMessage(hasMessage);
        sendBadgeUpdate();
    }


}
