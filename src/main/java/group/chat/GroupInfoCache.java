/*
 * Static in-memory cache of group member lists, member paging cursors and group metadata, shared
 * by every caller. requestMembers loads one page through GroupApi from the stored cursor, appends
 * it with addMembers, saves the next cursor and posts the page through MessageProxy.
 * fetchGroupInfo answers from metadata newer than 120 s; otherwise it queues the callback in
 * infoCallbacks and sends a request only when none is already pending. onGroupInfoLoaded then
 * stamps and stores the result and releases the queued callbacks. The member-list methods
 * synchronize on the class, and getMemberList hands out the live cached list, so callers change
 * the cache directly.
 */
package group.chat;

import android.util.SparseArray;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.GroupApi;

import api.cpp.request.FriendRequest;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.CallbackCache;

import group.model.GroupMemberInfo;
import group.model.GroupMemberList;
import group.model.GroupMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：群信息缓存
 */
public class GroupInfoCache {
    //缓存群成员列表
    private static SparseArray<List<GroupMemberInfo>> groupMembersById = new SparseArray<>();
    //群成员列表游标
    private static SparseArray<String> cursorByGroup = new SparseArray<>();
    private static SparseArray<GroupMeta> groupInfoById = new SparseArray<>();
    private static CallbackCache<Integer, GroupMeta> infoCallbacks = new CallbackCache<>(15 * 1000);

    /**
     * 确保成员列表不为空
     */
    public static synchronized void ensureMemberList(int gid){

        if (groupMembersById.get(gid) == null){
            groupMembersById.put(gid, new ArrayList<>());
        }

    }
    /**
     * 清除缓存的群成员列表数据
     */
    public static synchronized void clearMemberList(int gid){

        groupMembersById.remove(gid);

    }

    /**
     * 获取缓存的群成员列表
     */
    public static synchronized List<GroupMemberInfo> getMemberList(int gid){

        // Creates the list on first access, so this never returns null. The list returned is the
        // cached one, not a copy.
        if (groupMembersById.get(gid) == null) {
            groupMembersById.put(gid, new ArrayList<>());
        }

        return groupMembersById.get(gid);
    }

    /**
     * 获取群成员列表游标
     */
    public static synchronized String getCursor(int gid){

        return cursorByGroup.get(gid);
    }

    /**
     * 移除群成员信息
     */
    public static synchronized void removeMember(int gid, int userId){

        List<GroupMemberInfo> members = getMemberList(gid);

        GroupMemberInfo target = null;
        // Null entries are skipped, and only the first member with a matching userId is removed.
        // An unknown userId leaves the list unchanged.
        for (GroupMemberInfo x : members) {
            if (x != null && x.getUserId() == userId) {
                target = x;
                break;
            }
        }
        if (target != null) {
            members.remove(target);
        }

    }

    /**
     * 增加群成员信息
     */
    public static synchronized void addMember(int gid, GroupMemberInfo info){

        List<GroupMemberInfo> members = getMemberList(gid);

        // A null info adds nothing, though the empty list is still created by getMemberList. A
        // userId already present makes the call a no-op, so members stay unique here.
        if (info != null) {
            for (int i = 0; i < members.size(); ++i) {
                if (members.get(i).getUserId() == info.getUserId()) {
                    return;
                }
            }
            members.add(info);
        }

    }

    /**
     * 添加群成员信息到缓存
     */
    public static synchronized void addMembers(int gid, List<GroupMemberInfo> list){

        List<GroupMemberInfo> members = getMemberList(gid);
        // Appends without checking for duplicates, unlike addMember.
        members.addAll(list);

    }

    public static void fetchGroupInfo(int gid, boolean force, final CallbackCache.Callback<GroupMeta> callback) {

        GroupMeta meta = null;
        if (groupInfoById != null) {
            meta = groupInfoById.get(gid);
        }

        // check cache validation
        if (!force && meta != null && (System.currentTimeMillis() - meta.getTimestamp()) / 1000 < 120) {
            if (callback != null) {
                callback.onCallback(true, meta);
            }
            return;
        }

        // send request.
        boolean shouldSendRequest = true;
        if (infoCallbacks != null) {
            // The check runs before add. Two calls for gid 5 therefore send one request: the first
            // finds no entry and sends, and the second only queues its callback.
            shouldSendRequest = !infoCallbacks.contains(gid);
            infoCallbacks.add(gid, callback);
        }

        if (shouldSendRequest) {
            FriendRequest.getFriendOnlineState(gid);
        }
    }

    public static void requestMembers(final int gid, int filter, boolean reset) {

        // When offline, nothing is cleared, requested or posted.
        if (!NetworkHelper.isConnected(AppUtils.getContext())) {
            return;
        }

        String lastCursor = "";
        // A reset empties the cached list and asks from an empty cursor. Otherwise paging goes on
        // from the stored cursor, which is null if no page has succeeded yet.
        if (reset) {
            getMemberList(gid).clear();
        } else {
            lastCursor = getCursor(gid);
        }

        CompletionListener<List<GroupMemberInfo>> listener = new CompletionListener<List<GroupMemberInfo>>() {
            @Override
            public void onCompleted(ApiResult<List<GroupMemberInfo>> res) {
                if (res.isSuccess() && res.getData() != null) {

                    addMembers(gid, res.getData());
                    // The result's extra becomes the cursor for the next non-reset request.
                    cursorByGroup.put(gid, (String) res.getExtra());
                }
                GroupMemberList model = new GroupMemberList();
                // total is 0 on success and -1 on failure; it is also sent as the first message
                // argument, with gid as the second. members holds only this page, not the whole
                // cached list.
                model.total = res.isSuccess() ? 0 : -1;
                model.hasMore = res.isFinished();
                model.members = res.getData() != null ? res.getData() : new ArrayList<>();
                MessageProxy.sendMessage(40130005, model.total, gid, model);
            }
        };
        GroupApi.getGroupMembersByFilter(gid, filter, lastCursor, listener);
    }

    public static List<Integer> getMemberIds(int groupId) {
        // Reads without creating a list and without the class lock. An unknown group gives a new
        // empty list.
        List<GroupMemberInfo> list = groupMembersById.get(groupId);
        List<Integer> ints = new ArrayList<>();
        if (list != null) {
            for (GroupMemberInfo info : list) {
                ints.add(info.getUserId());
            }
        }

        return ints;
    }

    public static void onGroupInfoLoaded(GroupMeta info) {
        // Stamping on arrival starts the 120 s window checked in fetchGroupInfo.
        info.setTimestamp(System.currentTimeMillis());

        if (groupInfoById != null) {
            groupInfoById.put(info.getVersion(), info);
        }

        // Removing the entry lets the next stale fetch for this key send a fresh request. Every
        // queued callback gets success with the same object.
        List<CallbackCache.Callback<GroupMeta>> callbacks = infoCallbacks.remove(info.getVersion());
        if (callbacks != null) {
            for (CallbackCache.Callback<GroupMeta> callback : callbacks) {
                callback.onCallback(true, info);
            }
        }
    }

}
