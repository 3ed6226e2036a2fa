package group.chat;

import android.util.SparseArray;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.GroupApi;

import app.database.FunctionDatabase;
import app.db.tables.GroupApplyTable;
import app.db.tables.GroupCacheTable;
import app.db.tables.GroupListTable;
import app.db.tables.GroupMessageTable;
import app.db.tables.GroupSmsTable;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.OMMapSync;
import cn.velmeria.lmkit.utils.TimeoutHelper;

import friend.util.FriendManager;

import group.model.GroupInfo;
import group.model.GroupProfile;
import group.model.GroupSeat;
import group.model.GroupVoiceRoom;

import message.content.GroupMessage;
import message.item.SessionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GroupManager {

    /**
     * Built once when the class loads, so it keeps the master id from that moment.
     */
    public static final String groupInfoListKey = MasterManager.getMasterId()+"_getGroupInfoList"; //缓存Key (用户ID_xxx)
    private static final SparseArray<GroupProfile> joinedGroups = new SparseArray<>(0);
    private static final List<GroupInfo> groupInfos = new ArrayList<>();
    /**
     * One group id can hold several callbacks; removing the id hands back all of them as a Vector.
     */
    private static final OMMapSync<Integer, Callback<GroupVoiceRoom>> pendingCallbacks = new OMMapSync<>();

    public static boolean needRefresh = false;
    private static long lastUpdateTime = 0;
    private static long lastRequestTime = 0;
    private static List<GroupInfo> cachedGroupList;          // 缓存的分组列表
    private static SparseArray<Set<Integer>> memberIdsByGroup = new SparseArray<>();
    private static boolean loaded = false; //加入分组通道是否已加载过数据

    private static long lastPollTime = 0;
    private static long lastVoiceTime = 0;
    private static List<GroupInfo> recommendGroups = new ArrayList<>();
    private static TimeoutHelper<Integer> requestTimeout = null;

    /**
     * 清理已加入的群信息
     */
    public synchronized static void clearJoinedGroups() {
        // Resetting loaded lets the next load of the joined channel fill the data again.
        synchronized (joinedGroups) {
            joinedGroups.clear();
            loaded = false;
        }
    }

    /**
     * 删除指定群信息
     */
    public synchronized static void deleteGroup(int gid) {
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).deleteGroup(gid);
        removeJoinedGroup(gid);
        SessionManager.removeGroupSession(gid);
    }

    public static void addGroup(int gid) {

        // Adds at most one entry per id; the scan is linear in the list size.
        synchronized (groupInfos) {
            boolean bContained = false;
            for (GroupInfo info:groupInfos) {
                if(info.getId() == gid) {
                    bContained = true;
                    break;
                }
            }
            if(!bContained) {
                GroupInfo newGroup = new GroupInfo(gid);
                groupInfos.add(newGroup);
            }
        }

    }

    public static List<GroupInfo> getGroupList() {
        // Returns the live list, not a copy. Code in this class locks on it before iterating.
        return groupInfos;
    }

    public static void setGroupList(List<GroupInfo> list) {
        synchronized (groupInfos) {
            groupInfos.clear();
            groupInfos.addAll(list);
        }

        // 对列表中已有的群，处理保存的申请记录
        List<GroupSeat> savedGroups = DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).getPendingApplies();
        // A pending apply whose group id now appears in the list is marked expired.
        for (GroupSeat savedGroup : savedGroups) {
            for (GroupInfo info:list) {
                if (info.getId() == savedGroup.getIndex()) {
                    DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).markApplyExpired(info.getId());
                    break;
                }
            }
        }
    }

    public static boolean containsGroup(int gid) {

        // An empty list triggers a fetch of the user's group list. This call then returns false
        // whatever gid is.
        if (groupInfos.isEmpty()) {
            GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        } else {
            synchronized (groupInfos) {
                for (GroupInfo info:groupInfos) {
                    if(info.getId() == gid) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 返回保存的群信息列表
     */
    public static List<GroupSeat> getSavedGroups() {
        return DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).getAllApplies();
    }

    /**
     * 返回已加入的群列表
     *
     * @return 群信息列表
     */
    public static SparseArray<GroupProfile> getJoinedGroups() {
        return joinedGroups;
    }

    public static List<GroupProfile> getJoinedGroupsNotFriends() {

        List<GroupProfile> groupProfiles = new ArrayList<>();
        for (int i = 0; i < joinedGroups.size(); i++) {

            GroupProfile group = joinedGroups.get(joinedGroups.keyAt(i));
            if (group.isJoined() && !FriendManager.isFriend(group.getGroupId())) {
                groupProfiles.add(group);
            }
        }

        return groupProfiles;
    }

    /**
     * Clears needRefresh and stamps lastUpdateTime before merging, even when listTem is empty.
     */
    public static synchronized void updateJoinedGroups(List<GroupProfile> listTem, Boolean bIsFromGroupInfo) {

        needRefresh = false;
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < listTem.size(); i++) {
            GroupProfile group = joinedGroups.get(listTem.get(i).getGroupId());

            if (group != null) {
                // Group-info updates change only the member count of a known group; every other
                // field is kept.
                if(bIsFromGroupInfo) {
                    group.setMemberCount(listTem.get(i).getMemberCount());
                    joinedGroups.put(listTem.get(i).getGroupId(), group);
                } else {
                    // An entry whose id equals the master id is dropped if present and never
                    // added.
                    if (listTem.get(i).getGroupId()!= MasterManager.getMasterId()) {
                        group.copyFrom(listTem.get(i));
                        joinedGroups.put(listTem.get(i).getGroupId(), group);
                    } else {
                        joinedGroups.remove(MasterManager.getMasterId());
                    }
                }
            } else {
                if (listTem.get(i).getGroupId() != MasterManager.getMasterId()) {
                    joinedGroups.put(listTem.get(i).getGroupId(), listTem.get(i));
                }
            }
        }
    }

    public static synchronized void removeJoinedGroup(int gid) {
        GroupProfile group = joinedGroups.get(gid);
        if (group != null) {
            joinedGroups.remove(gid);
        }
    }

    public static void requestGroupInfo(int gid) {
        // Sends GroupRequest.exitGroup for gid; no info query is made here.
        GroupRequest.exitGroup(gid);
    }

    /**
     * Adds count to the unread counter, not the member count. The database counter changes even
     * when gid is not in memory, and message 40130020 is always posted.
     */
    public static synchronized void addMemberCount(int gid, int count) {
        GroupProfile group = joinedGroups.get(gid);
        if (group != null) {
            group.setUnreadCount(group.getUnreadCount() + count);
        }
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).addNewSmsCount(gid, count);
        MessageProxy.sendEmptyMessage(40130020);
    }

    public static synchronized void clearGroupUnread(final int gid) {

        // The reset runs later on the common thread, so the method returns before unread is zero.
        // The method's lock does not cover the Runnable.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                GroupProfile group = joinedGroups.get(gid);
                if (group != null) {
                    group.setUnreadCount(0);
                }
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).resetNewSmsCount(gid);
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupSmsTable.class).deleteByGroupId(gid);
                MessageProxy.sendEmptyMessage(40130020);
            }
        });

    }

    public synchronized static Boolean isJoined(int gid) {
        for(int i = 0;i< joinedGroups.size(); i++){
            AppLogger.d("GroupManager: isJoined","sJoinedGroupList.keyAt(i)="+joinedGroups.keyAt(i));
            if (joinedGroups.keyAt(i)==gid){
                return true;
            }
        }
        return false;
    }

    public synchronized static void syncJoinedGroups(List<GroupProfile> list) {

        // An empty list clears memory only, without the database and session cleanup done below.
        if (list.size() == 0) {
            joinedGroups.clear();
            return;
        }

        // 从后往前遍历，删除时不会跳过元素
        for (int i = joinedGroups.size() - 1; i >= 0; i--) {

            boolean needRemove = true;
            for (int j = 0; j < list.size(); j++) {
                if (joinedGroups.keyAt(i) == list.get(j).getGroupId()) {
                    needRemove = false;
                    break;
                }
            }

            // keyAt(i) is read in each step, so the in-memory removal has to come last.
            if (needRemove) {

                // 删除群的数据库信息
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).deleteGroup(joinedGroups.keyAt(i));

                // 删除群短信的数据库信息
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).deleteGroupMessages(joinedGroups.keyAt(i));

                // 删除群对话界面
                SessionManager.removeGroupSession(joinedGroups.keyAt(i));

                // removeJoinedGroup takes the same class lock, which is reentrant here.
                removeJoinedGroup(joinedGroups.keyAt(i));
            }
        }
    }

    /**
     * 清理保存的群申请并发送通知
     */
    public static void clearSavedGroupsAndNotify() {

        DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).clearApplies();
        MessageProxy.sendMessage(40130010, 0);
    }

    /**
     * 清理已保存的群信息，不做提醒
     */
    public static void clearSavedGroups() {

        DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).clearApplies();
    }

    public static List<GroupInfo> getCachedGroupList() {
        return cachedGroupList;
    }

    public static void setCachedGroupList(List<GroupInfo> cachedGroupList) {
        GroupManager.cachedGroupList = cachedGroupList;
    }

    public static Set<Integer> getMemberIds(int groupId) {
        return memberIdsByGroup.get(groupId);
    }

    public static List<GroupInfo> getRecommendGroups() {
        return recommendGroups;
    }

    /**
     * Returns true only when memberId was newly added to the group's set.
     */
    public static boolean addMemberId(int groupId, int memberId) {
        Set<Integer> set = memberIdsByGroup.get(groupId);
        if (set == null) {
            set = new HashSet<>();
            memberIdsByGroup.put(groupId, set);
        }
        if (!set.contains(memberId)) {
            set.add(memberId);
        } else {
            return false;
        }

        return true;
    }

    public static void removeMemberId(int groupId, int memberId) {
        Set<Integer> set = memberIdsByGroup.get(groupId);
        if (set != null) {
            set.remove(memberId);
        }
    }

    // 清除群内成员信息
    public static void clearMemberIds(int groupId) {
        // Empties the set but keeps the entry, so getMemberIds then returns an empty set instead
        // of null.
        Set<Integer> set = memberIdsByGroup.get(groupId);
        if (set != null) {
            set.clear();
        }
    }

    /**
     * 请求群信息，结果通过回调返回
     */
    public static void fetchGroupInfo(int groupId, final Callback<GroupVoiceRoom> callback) {
        requestGroupDetail(groupId, callback);
    }

    public static void markGroupStatus(final int groupId, final long msgId) {

        // getCachedGroup must return non-null for groupId.
        final GroupMessage message = GroupChatManager.getCachedGroup(groupId).findMessage(msgId);
        // && binds tighter than ||. The condition holds for a missing message, or for a type 1
        // message whose state is not yet 4. A missing message still gets its database state
        // updated.
        if (message == null || message.getType() == 1 && message.getState() != 4)
        {
            if (message != null) {
                message.setState(4);
            }
            Dispatcher.runOnCommonThread(new Runnable() {

                @Override
                public void run() {

                    DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).updateMessageState(groupId, msgId);
                }
            });
        }
    }

    private static void startRequestTimeout(int groupId) {

        // Created once. The one callback serves every group id.
        if (requestTimeout == null) {
            requestTimeout = new TimeoutHelper<>();
            requestTimeout.setCallback(new TimeoutHelper.OnTimeoutCallback() {
                @Override
                public void onTimeout(TimeoutHelper helper, Object value) {
                    // On timeout all callbacks queued for that group are removed and each gets
                    // onTimeout.
                    handleTimeout(helper, (Integer) value);
                }

                public void handleTimeout(TimeoutHelper<Integer> helper, Integer groupId) {
                    Vector<Callback<GroupVoiceRoom>> callbacks = takePendingCallbacks(groupId);
                    if (callbacks != null) {
                        for (Callback<GroupVoiceRoom> callback : callbacks) {
                            if (callback != null) {
                                callback.onTimeout(groupId);
                            }
                        }
                    }
                }
            });
        }

        // 15 * 1000 = 15000 ms per group request.
        requestTimeout.request(groupId, 15 * 1000);
    }

    private static boolean requestGroupDetail(int groupId, Callback<GroupVoiceRoom> callback) {
        boolean hasRelated = false;
        synchronized (pendingCallbacks) {
            // A query goes out only when nothing is pending for the group. A null callback records
            // nothing, so the next call sends again.
            if (pendingCallbacks.containsKey(groupId)) {
                hasRelated = true;
            } else {
                // send request
                GroupRequest.queryGroupVoiceInfo(groupId);
                startRequestTimeout(groupId);
            }

            if (callback != null) {
                pendingCallbacks.put(groupId, callback);
            }
        }
        // True when a request for the group was already in flight.
        return hasRelated;
    }

    private static Vector<Callback<GroupVoiceRoom>> takePendingCallbacks(int groupId) {
        synchronized (pendingCallbacks) {
            if (pendingCallbacks.containsKey(groupId)) {
                // The timer is cancelled only when callbacks were pending.
                requestTimeout.cancel(groupId);
            }
            return pendingCallbacks.remove(groupId);
        }
    }

    public static void onGroupInfoReceived(int groupId, GroupVoiceRoom info) {
        Vector<Callback<GroupVoiceRoom>> callbacks = takePendingCallbacks(groupId);
        if (callbacks != null) {
            for (Callback<GroupVoiceRoom> callback : callbacks) {
                if (callback != null) {
                    // Result code 0 is passed to every waiting callback.
                    callback.onCallback(groupId, 0, info);
                }
            }
        }
    }

    public static void cancelPendingCallbacks(int groupId) {
        takePendingCallbacks(groupId); // also cancels
    }

    public static boolean isVoiceQuietTimeOver() {
        // The config value is in seconds and defaults to 7200 (2 h = 7,200,000 ms). The multiply
        // is int arithmetic, so the value must stay below 2,147,483 seconds.
        return System.currentTimeMillis() - lastVoiceTime >
                ServerConfig.getInteger(ServerConfig.GROUP_VOICE_QUIET_TIME, 2 * 60 * 60) * 1000;
    }

    public static void markVoiceActivity() {
        lastVoiceTime = System.currentTimeMillis();
    }

    public static void refreshVoiceStatus() {
        // Polls only once the quiet time has passed, and then at most once per 120 s.
        if (!isVoiceQuietTimeOver()) {
            return;
        }
        if (System.currentTimeMillis() - lastPollTime > 120 * 1000) {
            lastPollTime = System.currentTimeMillis();
            GroupRequest.queryVoiceGroupList();
        }
    }

    /**
     * 请求指定标签下的群
     *
     * @param isRefresh 是否清空缓存，重新请求
     */
    public static void loadGroupList(final boolean isRefresh, final int groupSearchTag, String location, String searchWord) {
        CompletionListener<List<GroupInfo>> listener = result -> onGroupListLoaded(isRefresh, groupSearchTag, result);
        GroupApi.getGroupListByLabel(groupSearchTag, location, searchWord, listener);
    }

    private static void onGroupListLoaded(final boolean isRefresh, int groupSearchTag, ApiResult res) {

        if (res.isSuccess()) {
            if (isRefresh) {
                // Only tag -1 rebuilds the local group cache. The old rows are cleared before the
                // new list is saved.
                if (groupSearchTag == -1) {
                    // 清除旧的群缓存
                    DatabaseManager.getDataTable(FunctionDatabase.class, GroupCacheTable.class).clearGroups();

                    List<GroupInfo> list = (List<GroupInfo>) res.getData();
                    for (GroupInfo group : list) {
                        GroupInfo cachedGroup = GroupInfoManager.getOrCreateGroupInfo(group.getId());
                        // Cached fields that are not dirty are copied over the freshly received
                        // group before saving.
                        if (!cachedGroup.isDirty()) {
                            group.copyFrom(cachedGroup);
                        }
                    }

                    DatabaseManager.getDataTable(FunctionDatabase.class, GroupCacheTable.class).saveGroups((List<GroupInfo>) res.getData());
                }

                // Recommendations are replaced only on a successful refresh of any tag;
                // non-refresh loads leave them unchanged.
                recommendGroups.clear();
                recommendGroups.addAll((List<GroupInfo>) res.getData());
            }
        }

        // Posted for success and failure alike.
        MessageProxy.sendMessage(40130052, res);
    }

    public static void logGroupMessage(String msg) {
        AppLogger.d("GroupManager", msg, false);
    }
}
