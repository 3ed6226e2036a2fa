/*
 * Holds process-wide invitation data in static fields: the reward config table, the mission list,
 * and a state object of type invitation.manager.InvitationManager. Event handlers feed it:
 * setMissions replaces the list and refreshes state. onMissionProgress and removeMission update
 * state and notify through MessageProxy messages, and updateRedDot derives the invite red dot from
 * the items' ranks.
 */
package invitation.data;

import android.content.Context;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ServerEnvironment;
import common.cache.BadgeManager;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.config.model.InviteReward;
import common.config.InviteRewardTable;
import common.settings.RedDotSettings;
import common.ui.BrowserUI;

import invitation.manager.InvitationItem;
import invitation.model.InvitationInfo;
import invitation.model.InvitationUserId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InvitationManager {

    /**
     * Loaded on the first getConfig call and kept for all later calls.
     */
    private static InviteRewardTable configTable;
    private static List<InvitationUserId> missions = new ArrayList<>();
    private static invitation.manager.InvitationManager state = new invitation.manager.InvitationManager();
    private static List<Object> listeners = new CopyOnWriteArrayList<>();

    public static InviteReward getConfig(int id) {
        if (configTable == null) {
            configTable = ConfigTableManager.getConfigTable(InviteRewardTable.class);
        }
        return configTable.getReward(id);
    }

    public static void refreshState() {
        state.reload();
        state.inviteAll();
    }

    /**
     * A null list leaves the missions and state untouched; otherwise the entries are copied into
     * the existing list, and state is reloaded and then inviteAll runs.
     */
    public static void setMissions(List<InvitationUserId> invitationUserIds) {
        if (invitationUserIds != null) {
            missions.clear();
            missions.addAll(invitationUserIds);
            refreshState();
        }
    }

    public static List<InvitationUserId> getMissions() {
        return missions;
    }

    public static void registerCallback(int requestId, InvitationInfo info) {
        if (state != null) {
            state.updateItem(info);
        }
    }

    public static invitation.manager.InvitationManager getState() {
        return state;
    }

    /**
     * A taskRank of 0 is ignored. userId 0 syncs all ranks and adds taskRank to the score. Any
     * other userId updates only that item, and adds to the score only when the item and its info
     * exist. The red dot is refreshed whenever taskRank is non-zero.
     */
    public static void onMissionProgress(int userId, int taskRank) {

        if (taskRank == 0) {
            return;
        }
        if (userId == 0) {
            state.syncRanks();
            MessageProxy.sendMessage(40400002);
            MessageProxy.sendMessage(40400003, 0);
            state.addScore(taskRank);
        } else {
            InvitationItem item = InvitationManager.getMission(userId);
            if (item != null && item.getInfo() != null) {
                item.updateRank(taskRank);
                MessageProxy.sendMessage(40400003, userId);
                state.addScore(taskRank);
            }
        }
        updateRedDot();
    }

    public static void updateRedDot() {
        List<InvitationItem> items = getState().getItems();
        boolean hasRank = false;
        // The dot turns on once any item has a rank above 0; with no items it is off.
        for (InvitationItem item : items) {
            if (item.getInfo().getRank() > 0) {
                hasRank = true;
                break;
            }
        }
        RedDotSettings.setInvite(hasRank);
        BadgeManager.refreshBadgeCounts();
    }

    public static InvitationItem getMission(int userId) {
        if (state != null) {
            return state.getItem(userId);
        }
        return null;
    }

    public static void openStrategy(Context context) {
        BrowserUI.start(context, ServerEnvironment.getClientBaseUrl() + "/help/MasterStrategy", false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    public static void removeMission(int userId) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getUserId() == userId) {
                missions.remove(i);
            }
        }
        state.removeItem(userId);
        MessageProxy.sendEmptyMessage(40400002);
    }
}
