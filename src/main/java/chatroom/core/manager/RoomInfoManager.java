/*
 * Keeps an in-memory cache of room profiles keyed by owner id, backed by the room info database
 * table and refreshed from the server. An entry that is not yet cached is created as a "dirty"
 * placeholder; saveRoomInfo, which receives server data, copies fields into it and clears the
 * flag. Readers get the cached object at once, with status -2 when it is clean. A server request,
 * guarded by a transaction key so that only one runs at a time per user, delivers the fresh
 * profile later with status 0. Access to the cache map is synchronized, but the profiles handed
 * out are live shared objects and are changed outside the lock.
 */
package chatroom.core.manager;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import app.db.tables.RoomInfoTable;

import app.database.FunctionDatabase;

import api.net.ChatRoomWebApi;
import api.net.CompletionListener;
import api.net.ApiResult;
import api.cpp.request.ChatRoomApi;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.model.RoomProfile;
import common.cache.UserCardLoader;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

/**
 * 房间信息管理者
 */
public class RoomInfoManager {

    public static final String TAG = "o";
    // k: 房间所有者Id
    // v: 房间信息
    private static final SparseArray<RoomProfile> cache = new SparseArray<>(0);

    /**
     * Static-only holder; it is never instantiated.
     */
    private RoomInfoManager() {
    }

    /**
     * 初始化管理者
     */
    public static void init() {
        AppLogger.d("========= RoomInfoManager, init: =========");
        // The rows are read from the database before the lock is taken, and existing entries are
        // not replaced, so a profile cached before init keeps priority over its stored row.
        List<RoomProfile> roomInfoList = DatabaseManager.getDataTable(FunctionDatabase.class, RoomInfoTable.class).loadRoomInfos();
        synchronized (cache) {
            for (RoomProfile roomInfo : roomInfoList) {
                if (cache.get(roomInfo.getOwnerId()) == null) {
                    cache.put(roomInfo.getOwnerId(), roomInfo);
                }
            }
        }
    }

    /**
     * 清理管理者
     */
    public static void clear() {
        synchronized (cache) {
            // Once cleared, any later lookup builds a fresh dirty placeholder, so callers that
            // still hold old profiles no longer share them with the cache.
            cache.clear();
        }
    }

    /**
     * 保存房间信息
     *
     * @param roomInfo {@link chatroom.core.model.RoomProfile}
     */
    public static void saveRoomInfo(RoomProfile roomInfo) {
        if (roomInfo == null) {
            return;
        }

        synchronized (cache) {
            // The cache key is the owner id, not the room id.
            RoomProfile targetRoomInfo = cache.get(roomInfo.getOwnerId());
            // 清除修改标记，缓存房间信息
            if (targetRoomInfo == null) {
                // A new entry is a copy of the caller's object, so later changes the caller makes
                // to its own instance do not reach the cache.
                targetRoomInfo = new RoomProfile(roomInfo);
                targetRoomInfo.setDirty(false);
                cache.put(roomInfo.getOwnerId(), targetRoomInfo);

                // 清理头像缓存
                AvatarImageLoader.evictAvatarCache(roomInfo.getRoomId());
            } else {
                RoomProfile ri = targetRoomInfo;
                // Clearing the flag here also turns a placeholder from getOrCreateRoomInfo into a
                // clean entry, with its identity kept for everyone holding it.
                ri.setDirty(false);

                // The avatar is evicted only when the token differs; the eviction is keyed by room
                // id.
                boolean evictAvatar = ri.getRoomAvatarToken() != roomInfo.getRoomAvatarToken();
                if (evictAvatar) {
                    // 清理头像缓存
                    AvatarImageLoader.evictAvatarCache(roomInfo.getRoomId());
                }

                // Only the listed fields are copied; fields not named here, such as the background
                // id and favorite count, keep their cached values.
                ri.setOwnerId(roomInfo.getOwnerId());
                ri.setRoomId(roomInfo.getRoomId());
                ri.setRoomName(roomInfo.getRoomName());
                ri.setRoomIntro(roomInfo.getRoomIntro());
                ri.setTopicType(roomInfo.getTopicType());
                ri.setChargeSetting(roomInfo.getChargeSetting());
                ri.setRoomAvatarToken(roomInfo.getRoomAvatarToken());
                ri.setExpireDays(roomInfo.getExpireDays());
                ri.setSubscribeCount(roomInfo.getSubscribeCount());
                ri.setLikeCount(roomInfo.getLikeCount());
                ri.setLikeRank(roomInfo.getLikeRank());
                ri.setFavoriteRank(roomInfo.getFavoriteRank());
                ri.setLastOpenSeconds(roomInfo.getLastOpenSeconds());
                ri.setMaxOnline(roomInfo.getMaxOnline());
                ri.setMaxOnlineDate(roomInfo.getMaxOnlineDate());
                ri.setLastRefreshDt(roomInfo.getLastRefreshDt());
                ri.setMaxHeatValue(roomInfo.getMaxHeatValue());
                ri.setMaxHeatValueDate(roomInfo.getMaxHeatValueDate());

                ri.setRoomId(roomInfo.getRoomId());
                // After this the cache still maps the owner to ri, not to the caller's instance.
                cache.put(roomInfo.getOwnerId(), ri);
            }
        }
    }

    /**
     * 请求全部房间信息（房间头像）
     */
    public static void requestAllRoomInfo() {
        ChatRoomApi.saveChatRoomSetting(1, "", 0);
    }

    /**
     * 触发房间信息刷新时间
     *
     * @param userId 用户ID
     */
    public static void touchRefreshTime(int userId) {
        // Getting or creating the entry means a user with no cached profile gets a dirty
        // placeholder here.
        RoomProfile roomInfo = getOrCreateRoomInfo(userId);
        // Only a clean entry is assumed to have a database row, so only then is the new timestamp
        // written to last_refresh_dt; a dirty entry only gets the in-memory value.
        if (!roomInfo.isDirty()) {
            // 读取缓存信息，修改缓存
            roomInfo.setLastRefreshDt(System.currentTimeMillis());

            ContentValues values = new ContentValues();
            values.put("last_refresh_dt", roomInfo.getLastRefreshDt());

            DatabaseManager.getDataTable(FunctionDatabase.class, RoomInfoTable.class).updateRoomInfoByOwner(userId, values);
        } else {
            roomInfo.setLastRefreshDt(System.currentTimeMillis());
        }
    }

    /**
     * 修改房间信息数据
     *
     * @param userId       用户ID
     * @param infoToUpdate 修改的房间信息合集
     */
    public static void updateRoomInfo(int userId, RoomProfile infoToUpdate) {
        // The cached object is changed in place, so everyone holding this profile sees the new
        // values at once, and a placeholder stays dirty.
        RoomProfile roomInfo = getOrCreateRoomInfo(userId);

        // 如果头像ID有变换，移除本地缓存
        boolean removeAvatarFile = roomInfo.getRoomAvatarToken() != infoToUpdate.getRoomAvatarToken();
        if (removeAvatarFile) {
            // This eviction is keyed by the user id, while saveRoomInfo evicts by room id.
            AvatarImageLoader.evictAvatarCache(userId);
        }

        // 修改缓存
        roomInfo.setRoomAvatarToken(infoToUpdate.getRoomAvatarToken());
        roomInfo.setRoomIntro(infoToUpdate.getRoomIntro());
        roomInfo.setRoomName(infoToUpdate.getRoomName());
        roomInfo.setTopicType(infoToUpdate.getTopicType());
        roomInfo.setChargeSetting(infoToUpdate.getChargeSetting());
        // The background id is changed only in memory; the database update below does not include
        // it.
        roomInfo.setRoomBgId(infoToUpdate.getRoomBgId());

        // 修改数据库
        ContentValues values = new ContentValues();
        values.put("avatar_token", infoToUpdate.getRoomAvatarToken());
        values.put("room_name", infoToUpdate.getRoomName());
        values.put("room_intro", infoToUpdate.getRoomIntro());
        values.put("topic_type", infoToUpdate.getTopicType());
        values.put("charge_setting", infoToUpdate.getChargeSetting());

        // The row is matched by owner id.
        DatabaseManager.getDataTable(FunctionDatabase.class, RoomInfoTable.class).updateRoomInfoByOwner(userId, values);
    }

    /**
     * 获取我的房间信息
     *
     * @see #getRoomInfo(int, Callback, boolean)
     */
    public static RoomProfile getMyRoomInfo() {
        // The master id is the current user's id, so this returns, or creates, that user's own
        // profile without any server request.
        return getOrCreateRoomInfo(MasterManager.getMasterId());
    }

    /**
     * 获取房间信息（强制刷新）
     *
     * @see #getRoomInfo(int, Callback, boolean)
     */
    public static RoomProfile getRoomInfo(int userId, Callback<RoomProfile> callback) {
        // Forcing the refresh means the server is always asked, unless a request for the same user
        // is already pending.
        return getRoomInfo(userId, callback, true);
    }

    /**
     * 获取房间信息
     * <p>
     * 如果强制刷新，或缓存中房间信息的配置时间早于当前时间3天，则请求刷新
     * </p>
     *
     * @param userId       用户ID
     * @param forceRefresh 是否强制刷新
     * @return 如果缓存中没有找到房间信息，则创建
     * @see Callback#onCallback(Object, int, Object)
     * @see #requestRoomInfo(int, Callback)
     */
    public static RoomProfile getRoomInfo(int userId, Callback<RoomProfile> callback, boolean forceRefresh) {
        // 读取缓存中房间信息
        RoomProfile roomInfo = getOrCreateRoomInfo(userId);
        // 直接使用缓存中保存的房间信息
        if (!roomInfo.isDirty()) {
            // 如果房间信息已缓存，则回调读取到的信息
            notifyCallback(roomInfo, -2, callback);
        }

        // 请求刷新房间信息
        if (forceRefresh || System.currentTimeMillis() - roomInfo.getLastRefreshDt() > (3 * 24 * 60 * 60 * 1000L)) {
            // The stale limit is 3*24*60*60*1000 = 259,200,000 ms; a clean entry last refreshed
            // four days ago gets a status -2 callback now and, when the server answers, a second
            // one with status 0.
            requestRoomInfo(userId, callback);
        }

        // The returned object may still be a dirty placeholder; the server data lands in this same
        // instance through saveRoomInfo.
        return roomInfo;
    }

    /**
     * 获取所有者房间信息，不存在时创建
     *
     * @param userId 所有者ID
     * @return {@link RoomProfile}
     */
    public static RoomProfile getOrCreateRoomInfo(int userId) {
        // Creation and insertion happen under one lock, so two threads asking for the same new
        // user end up with the same placeholder.
        synchronized (cache) {
            RoomProfile roomInfo = cache.get(userId);
            if (roomInfo == null) {
                roomInfo = new RoomProfile();
                roomInfo.setOwnerId(userId);
                roomInfo.setDirty(true);
                cache.put(userId, roomInfo);
            }
            // The lock covers only the map, and the caller changes the returned profile without
            // holding it.
            return roomInfo;
        }
    }

    /**
     * 请求刷新房间信息
     * <p>
     * 使用{@code userId_getChatRoomInfo}作为事务码，保证同一上下文，在目标时间内的房间信息不被重复请求
     * </p>
     *
     * @param userId   查询的用户ID
     * @param callback 需要回调的界面
     * @see Callback#onCallback(Object, int, Object)
     * @see Callback#onTimeout(Object)
     * @see ChatRoomApi#getChatRoomInfo(int)
     */
    /** Asks for the room info now, or reads the cache when a refresh is not forced. */
    public static void requestRoomInfo(int userId, Callback<RoomProfile> callback, boolean forceRefresh) {
        // This goes through getRoomInfo, so a clean cached entry is reported with status -2 before
        // any request, and the server is asked only when forced or stale.
        getRoomInfo(userId, callback, forceRefresh);
    }

    private static void requestRoomInfo(final int userId, final Callback<RoomProfile> callback) {
        // For user 42 the key is "42_getChatRoomInfo", so each user has at most one request in
        // flight at a time.
        String transactionKey = String.format("%s_getChatRoomInfo", userId);
        // The transaction times out after 3000 ms; isRepeated reports whether a transaction with
        // the same key was already open.
        final boolean isRepeated = TransactionManager.newTransaction(transactionKey, null, 3000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object transaction_key, boolean ret) {
                AppLogger.d(TAG, String.format("Created.%s.%s", transaction_key, ret));
            }

            @Override
            public void onTransactionCompleted(Object transaction_key, Object respond) {
                // A null response produces no callback at all, not even a timeout.
                if (respond != null) {
                    RoomProfile roomObj = (RoomProfile) respond;
                    AppLogger.d(transaction_key + "   onTransactionCompleted");
                    // Status 0 marks data from the server, as against -2 for data read from the
                    // cache.
                    notifyCallback(roomObj, 0, callback);
                }
            }

            @Override
            public void onTransactionTimeout(Object transaction_key) {
                AppLogger.d(TAG, String.format("Timeout.%s", transaction_key));
                if (callback != null) {
                    // The timeout hands back the user id, the same value that onCallback gets as
                    // its first argument.
                    callback.onTimeout(userId);
                }
            }
        }).isRepeated();

        // 第一次创建的事务，请求服务器
        if (!isRepeated) {
            // Only the first caller in the window sends the server request, and the reply is
            // expected to complete this transaction.
            ChatRoomApi.getChatRoomInfo(userId);
        }
    }

    /**
     * 通知回调房间信息
     *
     * @param roomInfo RoomInfo
     * @param status   Error
     * @param callback 回调界面
     * @see #getRoomInfo(int, Callback, boolean)
     * @see #requestRoomInfo(int, Callback)
     * @see Callback#onCallback(Object, int, Object)
     */
    public static void notifyCallback(RoomProfile roomInfo, int status, Callback<RoomProfile> callback) {
        if (callback != null) {
            // The owner id is passed as the first argument, so one callback can tell apart replies
            // for different users.
            callback.onCallback(roomInfo.getOwnerId(), status, roomInfo);
        }
    }

    /**
     * 如果使用默认房间名，本地存储并修改服务器记录
     * <p>
     * 房间没有命名时，使用自己的昵称作为房间名
     * </p>
     *
     * @see ChatRoomApi#saveChatRoomSetting(int, String, int)
     */
    public static void ensureRoomName() {
        RoomProfile roomInfo = getMyRoomInfo();
        // A placeholder is skipped, because an empty name there may only mean the server data has
        // not arrived yet.
        if (!roomInfo.isDirty()) {
            if (TextUtils.isEmpty(roomInfo.getRoomName())) {
                String name = getDefaultRoomName();
                if (!TextUtils.isEmpty(name)) {
                    roomInfo.setRoomName(name);
                    // The name is set in memory and sent to the server; no database row is written
                    // here.
                    ChatRoomApi.saveChatRoomSetting(0, name, 0);
                }
            }
        }
    }

    /**
     * 获取默认房间名称
     *
     * @return 自己的昵称，没有昵称时返回 null
     */
    public static String getDefaultRoomName() {
        // 房间没有命名，使用自己的昵称作为房间名
        String name = UserCardLoader.getNickname(MasterManager.getMasterId());
        // An empty nickname is returned as null, so callers only have to check one case.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return null;
    }

    public static void refreshRoomInfo(final int room_id) {
        // only refresh once in 15 second
        RoomProfile profile = getRoomInfo(room_id, null, false);
        // Within 15,000 ms of the profile's last update time, no web request is made, and
        // listeners get the same message that a completed fetch sends.
        if (System.currentTimeMillis() - profile.getLastUpdateTime() < 15 * 1000) {
            MessageProxy.sendMessage(40120037, 0, room_id);
            return;
        }

        ChatRoomWebApi.getRoomSubscriberNum(room_id, new CompletionListener<Integer>() {
            @Override
            public void onCompleted(ApiResult<Integer> ret) {
                if (ret.isSuccess()) {
                    // The entry is read again after the asynchronous reply, so a profile created
                    // after a clear() in the meantime is the one updated.
                    RoomProfile object = getRoomInfo(room_id, null, false);
                    // A dirty placeholder does not take the count, but the message below is still
                    // sent.
                    if (!object.isDirty()) {
                        object.setFavoriteCount(ret.getData().intValue());
                    }
                    // Nothing is sent when the request fails, so listeners get no message in that
                    // case.
                    MessageProxy.sendMessage(40120037, 0, room_id);
                }
            }
        });
    }
}
