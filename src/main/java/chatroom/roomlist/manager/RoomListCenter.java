/*
 * Static front for the room-list screens: calls are routed by loader id to a registered
 * RoomListManager, and any id that no manager claims falls back to the all-online manager. It also
 * keeps a two-minute cache of per-room online info. Concurrent lookups for one room are merged, so
 * only the first caller sends a request, and every queued callback is answered when
 * onRoomPropertyReceived delivers the result. Pushed subscribe and favorite room pages are
 * forwarded to the favorite music manager. A helper fetches a recommended room and opens it behind
 * a waiting dialog.
 */
package chatroom.roomlist.manager;

import android.support.v4.util.LongSparseArray;

import api.cpp.request.ChatRoomApi;
import api.net.ApiResult;
import api.net.ChatRoomWebApi;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomPage;

import chatroom.roomlist.manager.source.AllOnlineRoomManager;
import chatroom.roomlist.manager.source.FavoriteMusicRoomManager;
import chatroom.roomlist.manager.source.RoomListManager;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.CallbackCache;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public class RoomListCenter {
    /**
     * Template whose %s is filled with a room id by getRoomPropertyKey; the master id prefix is
     * read once, when the class loads.
     */
    private static final String roomPropertyKey = MasterManager.getMasterId() + "_queryRoomPropertyInfo_%s";

    /**
     * Online info per room id, written by onRoomPropertyReceived and read by queryRoomProperty; a
     * newer entry replaces the older one for the same room.
     */
    private static LongSparseArray<RoomOnlineInfo> roomPropertyCache = new LongSparseArray<>();

    /**
     * Callbacks waiting for online info, keyed by room id; whether an entry already exists decides
     * if queryRoomProperty sends a new request.
     */
    private static CallbackCache<Long, RoomOnlineInfo> roomPropertyCallbacks = new CallbackCache<>(15000);

    /**
     * Copy-on-write, so the loops below iterate over a snapshot and are not disturbed by a
     * concurrent add or clear.
     */
    private static final List<RoomListManager> managers = new CopyOnWriteArrayList<>();

    private static List<RoomInfo> rooms = new ArrayList<>();
    public static boolean forceRefresh = false;
    public static void logMessage(String message) {
        AppLogger.d("RoomsListManager", message, false);
    }

    /**
     * The first manager whose loader id equals type wins; with no match, or an empty list, the
     * all-online singleton is returned, so the result is not null.
     */
    public static RoomListManager findManager(int type) {
        for (RoomListManager manager : managers) {
            if (manager.getLoaderId() == type) {
                return manager;
            }
        }

        return AllOnlineRoomManager.getInstance();
    }

    public static RoomPage getRoomPage(int type) {
        return findManager(type).getRoomPage();
    }

    /**
     * Returns a new list without null entries, so callers may change it without touching the
     * manager's page.
     */
    public static List<RoomInfo> getRoomList(int type) {
        return filterNullRooms(getRoomPage(type).getRooms());
    }

    /**
     * With 8 or more rooms a banner entry goes in at index 7; for example 10 rooms become 11, and
     * the banner is the eighth item. Shorter lists are returned unchanged. The insert changes only
     * the copy made by filterNullRooms.
     */
    public static List<RoomInfo> getRoomListWithBanner(int type) {
        final List<RoomInfo> roomInfoList = getRoomList(type);
        if (roomInfoList.size() >= 8) {
            // placeholder entry inserted at the eighth position of the list
            RoomInfo bannerModel = new RoomInfo();
            bannerModel.setRoomId(2147000001L);
            bannerModel.setBanner(true);
            roomInfoList.add(7, bannerModel);
        }
        return roomInfoList;
    }

    public static boolean hasMore(int type) {
        return findManager(type).isLoaded();
    }

    public static boolean isRefreshing(int type) {
        return findManager(type).isLoading();
    }

    /**
     * The result is whatever startLoad of the resolved manager reports.
     */
    public static boolean refreshRoomList(int type, boolean refresh, boolean clearCache) {
        return findManager(type).startLoad(refresh, clearCache);
    }

    public static RoomPage getHotRoomPage() {
        return AllOnlineRoomManager.getInstance().getHotRooms();
    }

    public static RoomPage getFavoriteRoomPage() {
        return AllOnlineRoomManager.getInstance().getFavoriteRooms();
    }

    public static RoomPage getSubscribedRoomPage() {
        return AllOnlineRoomManager.getInstance().getSubscribedRooms();
    }

    public static void updateRoomList(List<RoomInfo> roomInfoList, int subscribeMaxCount) {
        AllOnlineRoomManager.getInstance().saveRoomList(roomInfoList, subscribeMaxCount);
    }

    /**
     * The cursor and list arguments are passed in the opposite order to the manager's method.
     */
    public static void onSubscribeRoomsLoaded(int code, List<RoomInfo> roomList, int nextCursor) {
        FavoriteMusicRoomManager.getInstance().onSubscribeRoomsLoaded(code, nextCursor, roomList);
    }

    public static void onFavoriteRoomsLoaded(int code, List<RoomInfo> roomList, int nextCursor) {
        FavoriteMusicRoomManager.getInstance().onFavoriteRoomsLoaded(code, nextCursor, roomList);
    }

    /**
     * Only managers reporting request type 1 lose the room; the remote managers and the favorite
     * music manager all report 1.
     */
    public static void removeRoom(long roomID) {
        for (RoomListManager manager : managers) {
            if (manager.getRequestType() == 1) {
                RoomPage roomPage = manager.getRoomPage();
                roomPage.remove(roomID);
            }
        }
    }

    /**
     * Managers are searched in registration order and the first page holding the room wins; null
     * when none holds it.
     */
    public static RoomInfo findRoom(long roomID) {
        RoomInfo room = null;
        for (RoomListManager manager : managers) {
            room = manager.getRoomPage().find(roomID);
            if (room != null) {
                break;
            }
        }
        return room;
    }

    public static String getRoomPropertyKey(long roomId) {
        return String.format(roomPropertyKey, String.valueOf(roomId));
    }

    /**
     * While a transaction with the same key is open, the query is not sent again. On timeout the
     * callback gets false and null; on completion it is called only when the result data is not
     * null.
     */
    public static void queryRoomInfo(final long roomId, final CallbackCache.Callback<RoomInfo> callback) {
        ClientTransaction transaction = TransactionManager.newTransaction(RoomListCenter.getRoomPropertyKey(roomId), null, 3000, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionTimeout(Object txKey) {
                callback.onCallback(false, null);
            }

            @Override
            public void onTransactionCompleted(Object txKey, Object resultData) {
                if (resultData != null) {
                    callback.onCallback(true, (RoomInfo) resultData);
                }
            }
        });
        if (!transaction.isRepeated()) {
            ChatRoomApi.queryRoomPropertyInfo(roomId);
        }
    }

    /**
     * A cached entry is served when refresh is false and the entry is under two minutes (120000
     * ms) old; for example, one updated at 100000 and read at 200000 is 100000 ms old and is
     * returned. Otherwise the callback is queued, and only the first caller queued for that room
     * sends the network request.
     */
    public static void queryRoomProperty(long roomId, boolean refresh, final CallbackCache.Callback<RoomOnlineInfo> callback) {
        RoomOnlineInfo property = roomPropertyCache.get(roomId);
        long t = 2 * 60 * 1000;

        if (!refresh && property != null && System.currentTimeMillis() - property.getUpdateTime() < t) {
            if (callback != null) {
                callback.onCallback(true, property);
            }
            return;
        }

        boolean first = !roomPropertyCallbacks.contains(roomId);
        roomPropertyCallbacks.add(roomId, callback);

        if (first) {
            ChatRoomApi.getRoomOnlineInfo(roomId);
        }
    }

    /**
     * The entry is stamped with the current time before caching, which restarts the two-minute
     * window. All queued callbacks for the room are removed, then each is called once with the new
     * info.
     */
    public static void onRoomPropertyReceived(final RoomOnlineInfo property) {
        property.setUpdateTime(System.currentTimeMillis());
        roomPropertyCache.put(property.getRoomId(), property);

        List<CallbackCache.Callback<RoomOnlineInfo>> callbacks = roomPropertyCallbacks.remove(property.getRoomId());
        if (callbacks != null) {
            for (CallbackCache.Callback<RoomOnlineInfo> callback : callbacks) {
                callback.onCallback(true, property);
            }
        }
    }

    public static LongSparseArray<RoomOnlineInfo> getRoomPropertyCache() {
        return roomPropertyCache;
    }

    public static void init() {
    }

    public static void refreshAllManagers() {
        for (RoomListManager manager : managers) {
            if (manager.getRequestType() == 1) {
                manager.resetLoadTime();
            }
        }
    }

    /**
     * Each manager is reset before the list is emptied; afterwards findManager falls back to the
     * all-online manager for every type.
     */
    public static void releaseManagers() {
        for (RoomListManager manager : managers) {
            manager.reset();
        }
        managers.clear();
    }

    /**
     * The dialog is shown before the request is sent, so its 15000 timeout and error toast also
     * cover a request that never answers; the reply is handled by handleRoomLoadResult.
     */
    public static void enterRoomForSpeaking(final BaseActivity activity) {
        activity.showWaitingDialog(R.string.task_speak_in_room_load_data, 15000,
                () -> RoomListCenter.showLoadDataError(activity)
        );
        ChatRoomWebApi.getShakeRecommendRoom(apiResult -> RoomListCenter.handleRoomLoadResult(activity, apiResult));
    }

    private static void showLoadDataError(BaseActivity activity) {
        activity.showToast(R.string.task_speak_in_room_load_data_error);
    }

    /**
     * A failure shows the error toast, while success with null data just closes the dialog; the
     * dialog is dismissed in every case. The room is opened on the UI thread because this callback
     * may arrive on another thread.
     */
    private static void handleRoomLoadResult(BaseActivity activity, ApiResult<RoomInfo> apiResult) {
        if (apiResult.isSuccess()) {
            final RoomInfo roomInfo = apiResult.getData();
            if (roomInfo != null) {
                Dispatcher.runOnUiThread(() -> RoomListCenter.openRoomActivity(activity, roomInfo));
            }
        } else {
            activity.showToast(R.string.task_speak_in_room_load_data_error);
        }
        activity.dismissWaitingDialog();
    }

    private static void openRoomActivity(BaseActivity activity, RoomInfo roomInfo) {
        RoomEnterRequest request = new RoomEnterRequest(roomInfo, 13);
        RoomEntry.enterRoom(activity, request);
    }

    /**
     * Always returns a new list: null or empty input gives an empty list, and null entries are
     * dropped while order is kept.
     */
    public static List<RoomInfo> filterNullRooms(List<RoomInfo> roomInfoList) {
        List<RoomInfo> list = new ArrayList<>();
        if (roomInfoList == null || roomInfoList.isEmpty()) {
            return list;
        }
        for (RoomInfo roomInfo : roomInfoList) {
            if (roomInfo != null) {
                list.add(roomInfo);
            }
        }
        return list;
    }

    /**
     * When the master may change the list layout, the first call clears the first-use flag and
     * returns 1, and later calls return the stored schema version; otherwise the result is 1.
     */
    public static int getRoomListType() {
        if (MasterManager.getMaster().isCanChangeRoomListType()) {
            if (UserSettings.isFirstUseListRoomType()) {
                UserSettings.setFirstUseListRoomType(false);
                return 1;
            }
            return UserSettings.getSchemaVersion();
        } else {
            return MasterManager.getMaster().isRoomListShowLargeImage() ? 1 : 1;
        }
    }

    public static void setForceRefresh(boolean forceRefresh) {
        RoomListCenter.forceRefresh = forceRefresh;
    }
}
