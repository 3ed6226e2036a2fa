/*
 * Declares the callbacks a group event source invokes: group lifecycle, membership and
 * applications, group messages, and the group voice room. Several parameter names here differ from
 * those in GroupEventHandler, which reads arguments by position, so the handler shows how each
 * value is used. Most callbacks start with a result code; GroupEventHandler treats 0 as success.
 */
package group.chat;

import group.model.GroupInfo;
import group.model.GroupProfile;
import group.model.GroupSeat;
import group.model.GroupVoiceMember;

import java.util.List;
import java.util.Set;

import message.content.GiftMessage2;
import message.content.GroupMessage;

/**
 * 处理群消息事件监听
 */

public interface GroupListener {
    /**
     * GroupEventHandler uses the second argument as a group id.
     */
    void onGroupSilenced(int result, int reason);

    /**
     * GroupEventHandler stores the third argument as the avatar token and the fourth as the
     * visibility flag.
     */
    void onGroupCreated(int result, int applyId, int fromId, int apply, String groupName, String groupMsg, int source);

    void onSetGroupNotify(int result, int groupId, boolean lock);

    void onQuitGroup(int result);

    void onGroupNameChanged(int roomType, String name);

    void onGroupDeleted(int result, int roomType);

    void onGroupMemberRemoved(int callback,  int groupId);

    /**
     * GroupEventHandler uses the second argument as the applicant user id when updating apply
     * rows.
     */
    void onApplyJoinResult(int result, int applyId, int type, String errorStr);

    void onGroupApplies(int result, List<GroupSeat> list);

    void onGroupAppliesFetched(int callback, List<GroupSeat> list);


    /**
     * In GroupEventHandler, a last argument of 0 removes the member; any other value adds them.
     */
    void onMemberLeft(int result, int groupId, int uId, String reason, int externalData);

    void onGroupInfoChanged(int result, GroupInfo groupInfo);

    /**
     * GroupEventHandler credits the second int to the master user's group and treats an empty list
     * as having no other groups.
     */
    void onGroupSmsSynced(int result, int groupId, int flag, long smsId, int lifeTime, int timestamp, List<GroupProfile> list);

    void onGroupMuted(int result, int groupId);

    void onGroupMemberKicked(int result, int groupId);

    /**
     * 发送群消息
     */
    void onSendGroupSms(int result, int resultGroup, int requestId, long smsId, int sendDT);

    /**
     * 接收群消息
     */
    void onGroupSmsPreloaded(int groupId, List<GroupMessage> list);

    /**
     * 获取群组历史聊天消息
     */
    void onGroupHistorySms(int result, int resultGroup, boolean isFinish, List<GroupMessage> list);

    /**
     * 预加载群消息
     */
    void onGroupSmsReceived(int resultGroup, List<GroupMessage> list);

    /**
     * 获取本地缓存消息
     */
    void onGroupSmsCached(int result, int resultGroup, List<GroupMessage> list);

    void onGroupNotice(int result, int group, int id, String groupNotice);

    void onGroupSetting(int result, int group, int id);

    void onSetGroupName(int result, int group, String name);

    void onGroupUpdates(int result, int resultGroup, List<GroupProfile> list);

    void onGroupListChanged(int result, int source, List<GroupInfo> list);

    /**
     * The only list callback here without a result code.
     */
    void onGroupListLoaded(List<GroupInfo> list);

    /**
     * GroupEventHandler reads the fourth argument as open when it equals 1.
     */
    void onVoiceMemberUpdate(int result, int groupId, int resultGroup, int type);

    void onVoiceNotified(int result, int groupId, int reason);

    void onVoiceMembersChanged(int result, int groupId, int roomId, List<GroupVoiceMember> ids);

    void onVoiceInvite(int memberId, int type);

    void onVoiceDisconnected(int result);

    void onVoiceMemberAdded(int updateMember);

    void onVoiceSpeaking(int result, int roomId);

    void onVoiceRoomChanged(int userId, int status);

    void onVoiceMuted(int status);

    void onVoiceMemberIds(Set<Integer> list);

    void onSetVoiceMode(int callback, int resultGroup, int roomId);

    void onGroupMemberChanged(GiftMessage2 notify);

    void onVoiceReset();

    void onGroupInfoFetched(int result, GroupInfo groupInfo);

    void onGroupSmsRemoved(int result, int groupId, int reason);

    /**
     * GroupEventHandler ends the transaction keyed by the second argument.
     */
    void onVoiceMemberAllowed(int callback, int groupId, int tcp);

    /** The room media channel started. */
    void onStartMedia();
}
