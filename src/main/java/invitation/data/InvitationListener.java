/*
 * Callback contract for invitation events; InvitationEventHandler handles each method that has a
 * result code only when that code is 0, and onMissionList's lastId becomes MissionLoader's paging
 * cursor.
 */
package invitation.data;

import invitation.model.InvitationInfo;
import invitation.model.InvitationReward;
import invitation.model.InvitationUserId;

import java.util.List;

public interface InvitationListener {
    void onInvitationInfo(int resultCode, int score, int invited, int reward, int inviteNum,
                          List<InvitationUserId> list);

    void onRewardReceived(int resultCode, int missionId, InvitationInfo info);

    void onMissionProgress(int resultCode, int missionId, int score);

    void onMissionRemoved(int resultCode, int missionId);

    void onRefresh();

    void onMissionList(int resultCode, long lastId, List<InvitationReward> prisonRecordInfos);
}
