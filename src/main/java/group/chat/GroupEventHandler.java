/*
 * Implements GroupListener by turning each group event into local state changes and, in many
 * handlers, a MessageProxy broadcast that carries the result, so screens can react even to
 * failures. Most handlers change state only when result is 0. They update the caches kept by
 * GroupInfoManager, GroupManager and GroupInfoCache, persist rows through FunctionDatabase tables,
 * and sometimes ask the server for the group lists and group info again. Voice events hand room
 * and member state to GroupVoiceManager and then call GroupChatManager.refreshGroup. Message
 * events log through GroupChatManager.logGroup and pass their lists to GroupChatManager for
 * storage.
 */
package group.chat;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import api.cpp.request.GroupRequest;

import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;
import app.db.tables.GroupApplyTable;
import app.db.tables.GroupInfoTable;
import app.db.tables.GroupListTable;
import app.db.tables.GroupMemberTable;
import app.db.tables.GroupMessageTable;
import app.db.tables.MessageTable;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.cache.BadgeManager;
import common.settings.UserSettings;

import group.model.GroupInfo;
import group.model.GroupMemberInfo;
import group.model.GroupProfile;
import group.model.GroupSeat;
import group.model.GroupVoiceMember;
import group.model.GroupVoiceRoom;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import message.content.ChatMessage;
import message.content.FocusInfo;
import message.content.GiftMessage2;
import message.content.GiftMessage4;
import message.content.GroupMessage;
import message.item.SessionManager;

/**
 * 群消息监听器实现
 */
public class GroupEventHandler implements GroupListener {

    @Override
    public void onGroupSilenced(int result, int reason) {

        // On success, reason is used as a group id. That group's info is refetched with force and
        // enabled, a created tip is added, and its last-cleared message id is reset to 0.
        if (result == 0) {
            GroupInfoManager.getGroupInfo(reason, null, true);
            GroupInfoManager.setGroupInfoEnabled(true, reason);
            GroupChatManager.addGroupCreatedTip(reason);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).setLastClearSmsId(reason, 0L);
        }

        // Sent whatever the result, so listeners also learn of failures.
        MessageProxy.sendMessage(40130023, result, reason);
    }

    @Override
    public void onGroupCreated(int result, int masterId, int roomId, int groupId, String name, String introduce, int type) {
        // Works on a copy of the master user's cached group info and saves it, rather than editing
        // the cached object. groupId 1 makes the group visible and type 1 locks it; any other
        // value clears each flag.
        if (result == 0) {
            GroupInfo groupInfo = new GroupInfo(GroupInfoManager.getOrCreateGroupInfo(MasterManager.getMasterId()));
            groupInfo.setAvatarToken(roomId);
            groupInfo.setCategoryId(masterId);
            groupInfo.setVisible(groupId == 1);
            groupInfo.setLocked(type == 1);
            groupInfo.setName(name);
            groupInfo.setIntroduce(introduce);
            GroupInfoManager.saveGroupInfo(groupInfo);
        }
        MessageProxy.sendMessage(40130047, result);
    }

    @Override
    public void onSetGroupNotify(int result, int groupId, boolean lock) {
        // Uses the same copy-and-save pattern as onGroupCreated. Unlike most handlers here, the
        // message is only sent on success.
        if (result == 0) {
            GroupInfo groupInfo = new GroupInfo(GroupInfoManager.getOrCreateGroupInfo(groupId));
            groupInfo.setLocked(lock);
            GroupInfoManager.saveGroupInfo(groupInfo);
            MessageProxy.sendMessage(40130062);
        }
    }

    @Override
    public void onQuitGroup(int result) {
        // On success the master user's own group entry, saved groups and member ids are cleared.
        // Its info is refetched with force, then the member-apply tip and the group info are both
        // disabled.
        if (result == 0) {
            GroupManager.deleteGroup(MasterManager.getMasterId());
            SessionManager.resetFriendSession();
            GroupManager.clearSavedGroups();
            GroupManager.clearMemberIds(MasterManager.getMasterId());
            GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), null, true);
            UserSettings.setMessageTipShowForMemberApply(false);
            GroupInfoManager.setGroupInfoEnabled(false, MasterManager.getMasterId());

        }
        MessageProxy.sendMessage(40130024, result);
    }

    @Override
    public void onGroupNameChanged(int groupId, String name) {
        // The name is not written locally: the group entry is dropped and refetched with force,
        // and the name travels only in the broadcast. The two list requests repopulate the group
        // lists asynchronously.
        GroupManager.deleteGroup(groupId);
        GroupInfoManager.getGroupInfo(groupId, null, true);
        GroupRequest.getGroupList();
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        MessageProxy.sendMessage(40130031,groupId,name);
    }

    @Override
    public void onGroupDeleted(int result, int groupId) {
        // The toast runs for every result. It is delayed 500 ms and posted to the UI thread.
        Dispatcher.delayRunOnUiThread(() -> showApplyToast(result), 500L);
        if (result == 0) {
            // On success an apply row is saved with the master id as volume, type 2, status 1, the
            // group id as index and the time in whole seconds, e.g. 12345678 ms becomes 12345.
            GroupSeat append = new GroupSeat();
            append.setVolume(MasterManager.getMasterId());
            append.setType(2);
            append.setTime(System.currentTimeMillis() / 1000L);
            append.setStatus(1);
            append.setIndex(groupId);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).saveApply(append);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).setLastClearSmsId(groupId, 0L);
        }
        MessageProxy.sendMessage(40130001, result, groupId);
    }

    private static void showApplyToast(int result) {
        // Returns quietly when no activity is in front, since a toast needs a context.
        Context context = AppUtils.getCurrentActivity();
        if (context == null) {
            return;
        }
        // Result 0 picks the success text, 1051005 the group-not-exist text, and any other code
        // the generic failure text.
        Toast.makeText(context, context.getString(
                result == 0 ? R.string.group_toast_send_apply_success :
                        result == 1051005 ? R.string.group_toast_appply_group_not_exist : R.string.group_toast_send_apply_failed),
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onGroupMemberRemoved(int result, int groupId) {
        // The group is added locally only on success, but the gift-message pass below runs
        // whatever the result.
        if (result == 0) {
            GroupManager.addGroup(groupId);
        }
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        // Scans every stored system message. Only those holding a GiftMessage4 with a matching
        // group id get status 0x01 and are saved again; all others are left untouched.
        List<ChatMessage> chatMessageList = table.loadSystemMessages();
        for (ChatMessage chatMessage : chatMessageList) {
            GiftMessage4 giftMessage4 = chatMessage.findContent(GiftMessage4.class);
            if (giftMessage4 == null) {
                continue;
            }
            if (giftMessage4.getGroupId() != groupId) {
                continue;
            }
            giftMessage4.setStatus(0x01);
            table.saveMessage(chatMessage);
        }
        MessageProxy.sendMessage(40130053, result, groupId);
    }

    @Override
    public void onApplyJoinResult(int result, int errorCode, int cmd, String reason) {

        // 1051004 is handled like 0. errorCode is used as the applicant's user id: that user's
        // apply rows get apply_state 1. The master's member list is then ensured and requested
        // with force, and the group info is refetched.
        if (result == 0 || result == 1051004) {
            ContentValues values = new ContentValues();
            values.put("apply_state", 1);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).updateApplyByUser(errorCode, values);
            GroupInfoCache.ensureMemberList(MasterManager.getMasterId());
            GroupInfoCache.requestMembers(MasterManager.getMasterId(), 1, true);
            GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), null, true);
        }
        MessageProxy.sendMessage(40130002, result, errorCode);
    }


    @Override
    public void onGroupApplies(int result, List<GroupSeat> list) {
        if (result == 0) {
            // Each seat is passed to SessionManager first and then saved. An empty list only sends
            // the message.
            for (GroupSeat seat : list) {
                SessionManager.onGroupRemoved(seat);
                GroupApplyTable applyTable = DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class);
                applyTable.saveApply(seat);
            }
        }
        MessageProxy.sendMessage(40130003, result);
    }

    @Override
    public void onGroupAppliesFetched(int result, List<GroupSeat> list) {
        // Unlike onGroupApplies, this runs whatever the result. Seats whose volume is 0 are
        // skipped, so they are neither passed on nor saved.
        for (GroupSeat seat : list) {
            if (seat.getVolume() == 0) {
                continue;
            }
            SessionManager.onGroupRemoved(seat);
            GroupApplyTable applyTable = DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class);
            applyTable.saveApply(seat);
        }

        MessageProxy.sendMessage(40130004, result);
    }


    @Override
    public void onMemberLeft(int result, int groupId, int uid, String reason, int type) {
        // Type 0 takes the removal branch, which also drops the user's member id and posts
        // 40130007. Any other type builds a member record, caches it, posts 40130006 and saves it.
        if (type == 0) {
            // For the master's own group, only the member and their apply rows are removed. For
            // any other group, the whole group entry and member list are dropped before the member
            // is removed.
            if (groupId == MasterManager.getMasterId()) {
                GroupInfoCache.removeMember(groupId, uid);
                GroupApplyTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class);
                table.deleteApplyByUser(uid);

            } else {
                GroupManager.deleteGroup(groupId);
                GroupInfoCache.clearMemberList(groupId);
                GroupInfoCache.removeMember(groupId, uid);
            }

            GroupManager.removeMemberId(groupId, uid);
            MessageProxy.sendMessage(40130007, groupId, uid);
        } else {
            GroupMemberInfo memberInfo = new GroupMemberInfo(uid);
            GroupInfoCache.addMember(groupId, memberInfo);
            MessageProxy.sendMessage(40130006, groupId, uid);
            GroupMemberTable memberTable = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMemberTable.class);
            memberTable.saveMember(memberInfo);
        }
        // Both branches end by refreshing both lists and refetching the group's info with force.
        GroupRequest.getGroupList();
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        GroupInfoManager.getGroupInfo(groupId, null, true);
    }

    @Override
    public void onGroupInfoChanged(int result, GroupInfo groupInfo) {
        // On success the info is saved and its waiting callbacks are notified; on failure those
        // callbacks are removed. groupInfo must be non-null in both cases, because its id is read.
        if (result == 0) {
            GroupInfoManager.saveGroupInfo(groupInfo);
            GroupInfoManager.notifyGroupInfo(groupInfo.getId());
        } else {
            GroupInfoManager.removeCallbacks(groupInfo.getId());
        }
        MessageProxy.sendMessage(40130018, result, groupInfo.getId());
    }


    @Override
    public void onGroupSmsSynced(int result, int version, int total, long startTime, int pageIndex, int pageSize, List<GroupProfile> list) {
        // version is credited to the master's own group, and each profile's room id to that
        // profile's group. record sums these, e.g. version 2 with room ids 3 and 0 gives 5.
        // Nothing happens when result is not 0.
        if (result == 0) {
            GroupManager.addMemberCount(MasterManager.getMasterId(), version);
            GroupListTable groupTable = DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class);
            groupTable.saveGroupList(list, true);
            int record = version;
            for (GroupProfile groupProfile : list) {
                GroupManager.addMemberCount(groupProfile.getGroupId(), groupProfile.getRoomId());
                record += groupProfile.getRoomId();
            }

            GroupManager.updateJoinedGroups(list, true);

            // An empty list deletes every stored group and group message except those of the
            // master's own group.
            if (list.size() == 0) {
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).deleteGroupsExcept(MasterManager.getMasterId());
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).deleteMessagesExceptGroup(MasterManager.getMasterId());
            }

            // When more groups are joined locally than the server returned, the joined set is
            // synced to the server's list.
            if (GroupManager.getJoinedGroups().size() > list.size()) {
                GroupManager.syncJoinedGroups(list);
            }
            SessionManager.loadGroupSessions();

            // markSettingRead runs only when the sum is positive; message counts are refreshed
            // either way.
            if (record > 0) {
                BadgeManager.markSettingRead();
            }
            BadgeManager.refreshMessageCounts();

        }
    }

    @Override
    public void onGroupMuted(int result, int groupId) {
        if (result == 0) {
            // Same refresh as onGroupNameChanged, but only on success.
            GroupManager.deleteGroup(groupId);
            GroupInfoManager.getGroupInfo(groupId, null, true);
            GroupRequest.getGroupList();
            GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        }
        MessageProxy.sendMessage(40130008, result, groupId);
    }

    @Override
    public void onGroupMemberKicked(int result, int uid) {
        // uid is removed from the master's own group in the member cache, the apply table and the
        // member ids, with a forced info refetch in between.
        if (result == 0) {
            GroupInfoCache.removeMember(MasterManager.getMasterId(), uid);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).deleteApplyByUser(uid);
            GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), null, true);
            GroupManager.removeMemberId(MasterManager.getMasterId(), uid);
        }
        MessageProxy.sendMessage(40130009, result, uid);
    }

    @Override
    public void onSendGroupSms(int result, int resultGroup, int requestId, long smsId, int smsTime) {
        // Only logs and delegates; onGroupSmsSent receives every argument, failures included.
        GroupChatManager.logGroup("++++++++++onSendGroupSms, result:" + result +
                        ", groupId:" + resultGroup +
                        ", smsId:" + smsId +
                        ", seqId:" + requestId +
                        ", sendDT:" + smsTime);

        GroupChatManager.onGroupSmsSent(result, resultGroup, requestId, smsId, smsTime);
    }

    @Override
    public void onGroupSmsPreloaded(int groupId, List<GroupMessage> list) {
        // list.size() is read here, so list must not be null.
        GroupChatManager.logGroup("++++++++++onRecvGroupSms, groupId:" + groupId +
                ", list.size:" + list.size());

        GroupChatManager.handleGroupMessages(groupId, list);
    }

    @Override
    public void onGroupHistorySms(int result, int groupId, boolean ended, List<GroupMessage> list) {
        GroupChatManager.logGroup("++++++++++onGetGroupHistorySms, result:" + result +
                ", groupId:" + groupId +
                ", isFinish:" + ended +
                ", list.size:" + list.size());
        // pos stays 0 on failure. Otherwise it is whatever saveGroupMessages returns, and it goes
        // out in the broadcast.
        int pos = 0;
        if (result == 0) {
            pos = GroupChatManager.saveGroupMessages(groupId, ended, list);
        }
        // Logged at error level on every call.
        AppLogger.e("onGetGroupHistorySms result = " + result + " pos = " + pos + " groupId = " + groupId);
        MessageProxy.sendMessage(40130015, groupId, result, pos);
    }

    @Override
    public void onGroupSmsReceived(int groupId, List<GroupMessage> lst) {
        GroupChatManager.logGroup("++++++++++onGroupPreloadSms, groupId:" + groupId +
                ", list.size:" + lst.size());
        // Messages are stored first, then broadcast, and then group sessions are reloaded so the
        // session list reflects them.
        GroupChatManager.saveGroupMessagesToDb(groupId, lst);
        MessageProxy.sendMessage(40130017, groupId);
        SessionManager.loadGroupSessions();
    }

    @Override
    public void onGroupSmsCached(int result, int groupId, List<GroupMessage> list) {
        GroupChatManager.logGroup("++++++++++onGetGroupSmsCache, groupId:" + groupId +
                ", list.size:" + list.size());

        // Messages that carry FocusInfo are collected and removed afterwards, because removing
        // them inside the for-each would throw ConcurrentModificationException. The caller's list
        // is changed in place.
        List<GroupMessage> focus = new ArrayList<>();
        for (GroupMessage groupMessage : list) {
            FocusInfo focusInfo = groupMessage.getContent(FocusInfo.class);
            if (focusInfo != null) {
                focus.add(groupMessage);
            }
        }
        list.removeAll(focus);

        // Only the remaining messages are added, and only on success.
        if (result == 0) {
            GroupChatManager.addGroupMessages(groupId, list);
        }

        MessageProxy.sendMessage(40130028, groupId, result);

    }

    @Override
    public void onGroupNotice(int result, int groupId, int reason, String text) {
        // text is stored as the group description, and the cached info is written to
        // GroupInfoTable.
        if (result == 0) {
            GroupInfoManager.setGroupDesc(groupId, text);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupInfoTable.class).saveGroupInfo(GroupInfoManager.getOrCreateGroupInfo(groupId));

        }
        MessageProxy.sendMessage(40130025, result, groupId, text);
    }

    @Override
    public void onGroupSetting(int result, int groupId, int reason) {
        if (result == 0) {
            // Copies the cached info, sets reason as its disturb setting and saves the copy.
            GroupInfo groupInfo = new GroupInfo(GroupInfoManager.getOrCreateGroupInfo(groupId));
            groupInfo.setDisturbSet(reason);
            GroupInfoManager.saveGroupInfo(groupInfo);
        }
        MessageProxy.sendMessage(40130026, result, groupId, reason);
    }

    @Override
    public void onSetGroupName(int result, int groupId, String text) {
        if (result == 0) {
            // Makes the same setGroupDesc and GroupInfoTable calls as onGroupNotice.
            GroupInfoManager.setGroupDesc(groupId, text);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupInfoTable.class).saveGroupInfo(GroupInfoManager.getOrCreateGroupInfo(groupId));
        }
        MessageProxy.sendMessage(40130027, result, groupId, text);
    }

    @Override
    public void onGroupUpdates(int result, int resultGroup, List<GroupProfile> list) {
        // Passes the arguments straight through, with no local change.
        MessageProxy.sendMessage(40130034, result, resultGroup, list);
    }

    @Override
    public void onGroupListChanged(int result, int source, List<GroupInfo> list) {
        // Only a list for the master's own user replaces GroupManager's list. Both messages are
        // sent for any source.
        if (source == MasterManager.getMasterId()) {
            GroupManager.setGroupList(list);
        }
        MessageProxy.sendMessage(40130049, result, source, list);
        MessageProxy.sendMessage(40130048, result, source, list);
    }


    @Override
    public void onGroupListLoaded(List<GroupInfo> list) {
        // Carries no result code; the list is cached as given and then broadcast.
        GroupManager.setCachedGroupList(list);
        MessageProxy.sendMessage(40130050, list);
    }


    @Override
    public void onVoiceMemberUpdate(int result, int groupId, int resultGroup, int type) {
        // On success a room record is built with the given room id and group id, open when type is
        // 1, and handed to both GroupChatManager and GroupManager. On failure the group's pending
        // callbacks are cancelled. No broadcast is sent either way.
        if (result == 0) {
            GroupVoiceRoom getRoomId = new GroupVoiceRoom();
            getRoomId.setRoomId(resultGroup);
            getRoomId.setGroupId(groupId);
            getRoomId.setOpen(type == 1);
            GroupChatManager.setGroupListener(getRoomId);
            GroupManager.onGroupInfoReceived(groupId, getRoomId);
        } else {
            GroupManager.cancelPendingCallbacks(groupId);
        }

    }

    @Override
    public void onVoiceNotified(int result, int groupId, int reason) {
        if (result == 0) {
            // The session status is set only on success.
            GroupChatManager.setSessionStatus(reason);
        }
    }

    @Override
    public void onVoiceMembersChanged(int result, int groupId, int resultGroup, List<GroupVoiceMember> list) {

        GroupVoiceManager.logVoice("result = " + result + "\n" +
                "groupId = " + groupId + "\n" +
                "roomId = " + resultGroup + "\n" +
                "members = " + list);
        // enterVoiceRoom replaces the member list with a new empty one, so the server's members
        // must be added after that call, not before.
        if (result == 0) {
            GroupVoiceRoom detail = new GroupVoiceRoom();
            detail.setRoomId(resultGroup);
            GroupVoiceManager.enterVoiceRoom(detail);
            GroupVoiceManager.getVoiceMembers().addAll(list);
        }
        // Broadcast and refresh happen whatever the result.
        MessageProxy.sendMessage(40130036, result);
        GroupChatManager.refreshGroup();
    }

    @Override
    public void onVoiceInvite(int roomId, int flag) {
        // The first argument is stored as the user id of a new member object sent with the
        // message.
        GroupVoiceMember voiceMember = new GroupVoiceMember();
        voiceMember.setUserId(roomId);
        MessageProxy.sendMessage(40130037, voiceMember);
        GroupChatManager.setSessionStatus(flag);
    }

    @Override
    public void onVoiceDisconnected(int result) {
        GroupVoiceManager.logVoice("result = " + result);
        // Clears all voice room state before the broadcast, so listeners see no room.
        GroupVoiceManager.leaveVoiceRoom();
        MessageProxy.sendMessage(40130038, result);
        GroupChatManager.refreshGroup();
    }

    @Override
    public void onVoiceMemberAdded(int updateMember) {
        GroupVoiceManager.logVoice("memberId = " + updateMember);
        // Removes the user from the member list if present, or builds a member object that is not
        // added to any list.
        GroupVoiceManager.takeVoiceMember(updateMember);
        MessageProxy.sendEmptyMessage(40130040);
        GroupChatManager.refreshGroup();
    }

    @Override
    public void onVoiceSpeaking(int result, int seat) {
        if (result == 0) {
            // Only the master user's seat is updated, and only on success.
            GroupVoiceManager.updateVoiceMember(MasterManager.getMasterId(), seat);
        }

        MessageProxy.sendMessage(40130041, result);
        GroupChatManager.refreshGroup();
    }

    @Override
    public void onVoiceRoomChanged(int uid, int seat) {
        // Updates any user's seat, with no result check.
        GroupVoiceManager.updateVoiceMember(uid, seat);
        MessageProxy.sendEmptyMessage(40130042);
        GroupChatManager.refreshGroup();
    }

    @Override
    public void onVoiceMuted(int groupId) {
        GroupVoiceManager.leaveVoiceRoom();
        MessageProxy.sendEmptyMessage(40130051);
    }

    @Override
    public void onVoiceMemberIds(Set<Integer> ids) {
        MessageProxy.sendMessage(40130043, ids);
    }

    @Override
    public void onSetVoiceMode(int result, int groupId, int status) {
        // Builds a room record that is open when status is 1, registers it with GroupChatManager
        // and asks again for the voice group list.
        GroupVoiceRoom getRoomId = new GroupVoiceRoom();
        getRoomId.setRoomId(groupId);
        getRoomId.setGroupId(result);
        getRoomId.setOpen(status == 1);
        GroupChatManager.setGroupListener(getRoomId);
        GroupRequest.queryVoiceGroupList();
    }

    @Override
    public void onGroupMemberChanged(GiftMessage2 giftMessage2) {
        // The notice is filed under GroupVoiceManager.getRoomId(), which is 0 outside a voice
        // room. A played notify is stored only when the notice's user is the master user.
        GroupChatManager.addNoticeMessage(GroupVoiceManager.getRoomId(), giftMessage2);
        if (giftMessage2.getUserId() == MasterManager.getMasterId()) {
            DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).savePlayedNotify(giftMessage2.getGiftId(), giftMessage2.getGiftCount());
        }
        MessageProxy.sendMessage(40130021, GroupVoiceManager.getRoomId());
    }

    @Override
    public void onVoiceReset() {
        GroupVoiceManager.refreshAudioRoute();
    }

    @Override
    public void onGroupInfoFetched(int result, GroupInfo groupInfo) {
        // On success the cached object receives the join and pending counts and is sent in place
        // of the argument, so listeners get the full cached info.
        if (result == 0) {
            GroupInfo cached = GroupInfoManager.getOrCreateGroupInfo(groupInfo.getId());
            cached.setJoinCount(groupInfo.getJoinCount());
            cached.setPendingCount(groupInfo.getPendingCount());
            groupInfo = cached;
        }
        MessageProxy.sendMessage(40130054, result, groupInfo);
    }

    @Override
    public void onGroupSmsRemoved(int result, int groupId, int reason) {

        // The session status is set whatever the result.
        GroupChatManager.setSessionStatus(reason);
        MessageProxy.sendMessage(40130060, groupId, reason);
    }

    @Override
    public void onVoiceMemberAllowed(int result, int roomId, int groupId) {
        if (result == 0) {
            // Result codes other than these two show no toast. The transaction named
            // inviteJoinGroup plus roomId is ended with the result in every case, e.g. roomId 42
            // ends inviteJoinGroup42.
            AppUtils.showToast(R.string.friends_invite_success);
        } else if (result == 1020054) {
            AppUtils.showToast(R.string.group_invite_setting_toast);
        }
        TransactionManager.endTransaction("inviteJoinGroup" + roomId, result);
    }

    /** Room media concerns the room only; a group has nothing to change when it starts. */
    @Override
    public void onStartMedia() {
    }
}
