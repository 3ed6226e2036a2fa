/*
 * Applies invitation events to InvitationManager, acting only when the result code is 0. Mission
 * info replaces the mission list and counters, and reward data is merged into state items.
 * Progress and removals go to InvitationManager. A mission list page ends the "loadMissionList"
 * transaction that MissionLoader waits on.
 */
package invitation.data;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.BadgeManager;
import common.cache.UserCardLoader;
import common.settings.RedDotSettings;

import invitation.model.InvitationInfo;
import invitation.model.InvitationRecordPage;
import invitation.model.InvitationReward;
import invitation.model.InvitationUserId;

import java.util.List;

public class InvitationEventHandler implements InvitationListener {

    @Override
    public void onMissionProgress(int result, int missionId, int score) {
        if (result == 0) {
            InvitationManager.onMissionProgress(missionId, score);
        }
    }

    @Override
    public void onInvitationInfo(int result, int score, int invited, int reward, int inviteNum,
                                 List<InvitationUserId> missions) {
        if (result == 0) {
            // setMissions runs refreshState before the counters below are set.
            InvitationManager.setMissions(missions);
            InvitationManager.getState().setScore(score);
            InvitationManager.getState().setRewardCount(reward);
            InvitationManager.getState().setInvitedCount(invited);
            MessageProxy.sendMessage(40400004, score);
            RedDotSettings.setInvite(inviteNum > 0);
            BadgeManager.refreshBadgeCounts();
        }
    }


    @Override
    public void onRewardReceived(int result, int requestId, InvitationInfo info) {
        if (result == 0) {
            // Codes are attached from UserCardLoader by user id before the info reaches
            // state.updateItem; requestId goes no further.
            info.setCodes(UserCardLoader.getCodes(info.getUserId()));
            InvitationManager.registerCallback(requestId, info);
        }
    }

    @Override
    public void onRefresh() {
        BadgeManager.markPrivilegeRead();
    }

    @Override public void onMissionRemoved(int result, int taskId) {
        if (result == 0) {
            InvitationManager.removeMission(taskId);
        }
    }

    @Override
    public void onMissionList(int result, long lastId, List<InvitationReward> prisonRecord_infos) {
        if (result == 0){
            // Packs the page so that MissionLoader's completion listener can take the rewards and
            // use lastId as its next cursor.
            InvitationRecordPage invitationRecordPage = new InvitationRecordPage();
            invitationRecordPage.timestamp = lastId;
            invitationRecordPage.rewards = prisonRecord_infos;
            TransactionManager.endTransaction("loadMissionList", invitationRecordPage);
        }
    }
}
