/*
 * Caches group info objects in memory by group id, writes updates to two database tables, and lets
 * callers wait for info fetched from the server. getGroupInfo either answers at once from the
 * cache or queues the callback. The first waiter for a group sends the request and starts a
 * 15-second timeout. notifyGroupInfo or the timeout then removes every queued callback for that
 * group and answers it. groupInfoCache and callbackMap each serve as their own lock.
 */
package group.chat;

import android.util.SparseArray;

import app.db.tables.GroupCacheTable;
import app.db.tables.GroupInfoTable;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.utils.OMMapSync;
import cn.velmeria.lmkit.utils.TimeoutHelper;

import app.database.FunctionDatabase;

import group.avatar.GroupAvatarLoader;
import group.model.GroupInfo;

import java.util.Vector;

public class GroupInfoManager {
    private static final SparseArray<GroupInfo> groupInfoCache = new SparseArray<>(0);
    /**
     * Waiting callbacks per group id; remove hands back every callback for the key as a Vector.
     */
    private static final OMMapSync<Integer, Callback<GroupInfo>> callbackMap = new OMMapSync<>();
    /**
     * Created by the first request; takeGroupInfoCallbacks cancels only for a key that is present,
     * and a key is present only after a request has created this helper.
     */
    private static TimeoutHelper<Integer> timeoutHelper = null;

    public static void clearGroupInfoCache() {
        synchronized (groupInfoCache) {
            groupInfoCache.clear();
        }
    }

    /**
     * A new id gets a copy put into the cache. An existing entry has its avatar cache cleared when
     * the avatar token or creation time changed, then copies the new fields. The entry is marked
     * not dirty and written to both tables outside the lock.
     */
    public static void saveGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) return;
        GroupInfo cachedInfo;
        synchronized (groupInfoCache) {
            cachedInfo = groupInfoCache.get(groupInfo.getId());
            if (cachedInfo == null) {
                cachedInfo = new GroupInfo(groupInfo);
                cachedInfo.setDirty(false);
                groupInfoCache.put(groupInfo.getId(), cachedInfo);
            } else {
                if (cachedInfo.getAvatarToken() != groupInfo.getAvatarToken()
                        || cachedInfo.getCreateTime() != groupInfo.getCreateTime()) {
                    GroupAvatarLoader.clearAvatarCache(groupInfo.getId());
                }
                cachedInfo.setDirty(false);
                cachedInfo.copyFrom(groupInfo);
            }
        }
        DatabaseManager.getDataTable(FunctionDatabase.class,GroupCacheTable.class).updateGroup(cachedInfo);
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupInfoTable.class).saveGroupInfo(cachedInfo);
    }

    /**
     * With sync false the callback runs at once with cached or placeholder info; with sync true it
     * waits for notifyGroupInfo or the timeout.
     */
    public static void getGroupInfo(int groupId, Callback<GroupInfo> callback, boolean sync) {
        if (sync) {
            addGroupInfoCallback(groupId, callback);
        } else {
            GroupInfo groupInfo = getOrCreateGroupInfo(groupId);
            if (callback != null) {
                callback.onCallback(groupId, 0, groupInfo);
            }
        }
    }

    /**
     * An uncached id gets a new dirty placeholder that is not put into the cache, so each call
     * returns a fresh object until saveGroupInfo runs.
     */
    public static GroupInfo getOrCreateGroupInfo(int groupId) {
        synchronized (groupInfoCache) {
            GroupInfo groupInfo = groupInfoCache.get(groupId);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfo.setId(groupId);
                groupInfo.setDirty(true);
            }
            return groupInfo;
        }
    }

    public static GroupInfo getMyGroupInfo() {
        return getOrCreateGroupInfo(MasterManager.getMasterId());
    }

    /**
     * Unlike getOrCreateGroupInfo, this stores the placeholder, so the flag is kept.
     */
    public static void setGroupInfoEnabled(boolean enabled,int groupId) {
        synchronized (groupInfoCache) {
            GroupInfo groupInfo = groupInfoCache.get(groupId);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfo.setId(groupId);
                groupInfo.setDirty(true);
                groupInfoCache.put(groupId, groupInfo);
            }
            groupInfo.setCreate(enabled);
        }
    }

    /**
     * Callbacks are removed before the info is read, so each is answered once; the info is null if
     * nothing was cached for the id.
     */
    public static void notifyGroupInfo(int groupId) {
        Vector<Callback<GroupInfo>> callbacks = takeGroupInfoCallbacks(groupId);
        if (callbacks != null) {
            GroupInfo groupInfo;
            synchronized (groupInfoCache) {
                groupInfo = groupInfoCache.get(groupId);
            }
            for (Callback<GroupInfo> callback : callbacks) {
                if (callback != null) {
                    callback.onCallback(groupId, 0, groupInfo);
                }
            }
        }
    }

    /**
     * Discards waiting callbacks without answering them, and cancels their timeout.
     */
    public static void removeCallbacks(int accountId){
        takeGroupInfoCallbacks(accountId);
    }

    private static void requestGroupInfo(int groupId) {
        if (timeoutHelper == null) {
            timeoutHelper = new TimeoutHelper<>();
            timeoutHelper.setCallback(new TimeoutHelper.OnTimeoutCallback<Integer>() {
                @Override
                public void onTimeout(TimeoutHelper<Integer> timeoutHelper, Integer key) {
                    Vector<Callback<GroupInfo>> callbacks = takeGroupInfoCallbacks(key);
                    if (callbacks != null) {
                        for (Callback<GroupInfo> callback : callbacks) {
                            if (callback != null) {
                                callback.onTimeout(key);
                            }
                        }
                    }
                }
            });
        }
        timeoutHelper.request(groupId, 15000);
    }

    /**
     * Only the first waiter for a group sends the request and starts the timeout, and the method
     * returns false for it. A null callback sends the request but is not queued, so another call
     * repeats the request.
     */
    private static boolean addGroupInfoCallback(int groupId, Callback<GroupInfo> callback) {
        synchronized (callbackMap) {
            boolean isRequested = true;
            if (!callbackMap.containsKey(groupId)) {
                GroupRequest.getGroupInfo(groupId);
                requestGroupInfo(groupId);
                isRequested = false;
            }
            if (callback != null) {
                callbackMap.put(groupId, callback);
            }
            return isRequested;
        }
    }

    private static Vector<Callback<GroupInfo>> takeGroupInfoCallbacks(int groupId) {
        synchronized (callbackMap) {
            if (callbackMap.containsKey(groupId)) {
                timeoutHelper.cancel(groupId);
            }
            return callbackMap.remove(groupId);
        }
    }

    /**
     * Stores the result of getOrCreateGroupInfo, so a placeholder becomes a cached entry. The
     * inner lock is the same object, which Java allows.
     */
    public static void setGroupDesc(int groupId,String desc){
        synchronized (groupInfoCache) {
            GroupInfo groupInfo = getOrCreateGroupInfo(groupId);
            groupInfo.setNickName(desc);
            groupInfoCache.put(groupId, groupInfo);
        }
    }
}
