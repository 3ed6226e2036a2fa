/*
 * Singleton remote loader with loader id 1 that builds the main room list. An unfiltered refresh
 * first asks for the room-list count and the favorite rooms. fillRequestParams then fills the web
 * request with paging anchors taken from the last recent room, plus the user's levels and
 * location. onRoomListResponse collects the two returned lists, mirrors them into the database on
 * refresh, and calls rebuildRoomPage. That method merges category pages into displayRooms in a
 * fixed order, skipping duplicate ids and the master's own room, then appends the rest of the
 * recent rooms and reports through finishLoad. Separate pages hold subscribed, favorite and hot
 * rooms, which other callbacks update.
 */
package chatroom.roomlist.manager.source;

import android.location.Location;

import api.cpp.request.ChatRoomApi;
import api.net.ApiResult;

import app.database.FunctionDatabase;
import app.db.tables.FavoriteRoomTable;
import app.db.tables.RoomTable;

import chatroom.core.manager.ChatRoomSettings;
import chatroom.core.model.RoomPage;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.cache.UserHonorCache;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.location.LocationHelper;
import common.settings.UserSettings;

import group.chat.GroupManager;

import java.util.List;

public class AllOnlineRoomManager extends RemoteRoomListManager {
    /**
     * Transaction keys are prefixed with the master id, read once when the class loads.
     * allOnlineRoomListKey is returned by getTransactionKey, and favoriteRoomListKey guards
     * requestFavoriteRooms.
     */
    public static final String allOnlineRoomListKey = MasterManager.getMasterId() + "_getAllOnlineRoomList";
    public final static String subscribeRoomListKey = MasterManager.getMasterId() + "getMyRoomList_subscribe";
    public final static String favoriteRoomListKey = MasterManager.getMasterId() + "getMyRoomList_favorite";
    private static AllOnlineRoomManager instance = null;


    /**
     * Taken from isFinished of the last successful response and passed to every finishLoad call in
     * this class.
     */
    private boolean hasMore = false;
    /**
     * Time of the last favorite-room request; requestFavoriteRooms uses it for its two-minute
     * throttle.
     */
    private long lastRefreshTime = 0L;
    private long lastRequestTime = 0L;
    /**
     * The merged list returned by getRoomPage; rebuildRoomPage clears and refills it on refresh
     * and appends to it when paging.
     */
    private RoomPage displayRooms;
    /**
     * Collects the favoriteRooms list of each response; rebuildRoomPage stamps source types on its
     * entries.
     */
    private RoomPage recommendedRooms;
    /**
     * Collects the subscribeRooms list of each response; its last entry is the paging anchor, and
     * the collectors read it by chat type.
     */
    private RoomPage recentRooms;
    /**
     * Source of the special entries (source type 6) in rebuildRoomPage; updateRoom edits its
     * entries in place.
     */
    private RoomPage subscribedRooms;
    /**
     * Source of the favorite entries (source type 4); updateOrRemoveFavoriteRoom edits or removes
     * its entries.
     */
    private RoomPage favoriteRooms;


    /**
     * Replaced as a whole by saveRoomList.
     */
    private RoomPage hotRooms;

    private AllOnlineRoomManager() {
        this.displayRooms = new RoomPage();
        this.recommendedRooms = new RoomPage();
        this.recentRooms = new RoomPage();
        this.subscribedRooms = new RoomPage();
        this.favoriteRooms = new RoomPage();
        this.hotRooms = new RoomPage();
    }

    /**
     * Created on first use; the second null check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static AllOnlineRoomManager getInstance() {
        if (instance == null) {
            synchronized (AllOnlineRoomManager.class) {
                if (instance == null) {
                    instance = new AllOnlineRoomManager();
                }
            }
        }
        return instance;
    }

    @Override
    public RoomPage getRoomPage() {
        return displayRooms;
    }

    public RoomPage getSubscribedRooms() {
        return subscribedRooms;
    }

    public RoomPage getHotRooms() {
        return hotRooms;
    }

    public RoomPage getFavoriteRooms() {
        return favoriteRooms;
    }

    @Override
    public String getTransactionKey() {
        return allOnlineRoomListKey;
    }

    /**
     * Emptying recentRooms also sends the next request from the first page, because
     * fillRequestParams finds no anchor.
     */
    @Override
    public void clearData() {
        displayRooms.clear();

        recentRooms.clear();
        recommendedRooms.clear();
        subscribedRooms.clear();
        favoriteRooms.clear();
        hotRooms.clear();
    }

    /**
     * Zeroing lastRefreshTime means the next requestFavoriteRooms call is not throttled.
     */
    @Override
    public void reset() {
        super.reset();
        hasMore = false;
        lastRefreshTime = 0L;
        lastRequestTime = 0L;
    }

    /**
     * A filter is active when the order type is not 0, or when the saved ids are anything other
     * than exactly [0]. For example, order 0 with [0] is inactive, while [0, 3] is active. An
     * empty id list counts as active, and the size check stops it before get(0).
     */
    private boolean isFilterActive() {
        int orderType = ChatRoomSettings.resolveRoomStatus();
        List<Integer> savedRoomIds = ChatRoomSettings.getSavedRoomIds();
        return orderType != 0 || savedRoomIds.size() != 1 || savedRoomIds.get(0) != 0;
    }

    @Override
    protected void onLoad(boolean refresh) {
        // The count and favorite requests go out only on an unfiltered refresh, and before the
        // base class sends the web request.
        if (!isFilterActive() && refresh) {
            requestRoomListCount();
            requestFavoriteRooms(true);
        }
        super.onLoad(refresh);
    }

    @Override
    protected void fillRequestParams(boolean refresh, RoomListFilter filter) {
        // The shared fields (order, area, gender, topic types, location) are filled first; the
        // assignments below then overwrite the paging and level fields.
        filter = fillRequestFilter(filter);

        long createDT = 0;
        int lastHotNum = 0;
        int curOrder = 0;
        // Empty branch: a refresh or an empty list starts from the first page, so every anchor
        // stays 0.
        if (refresh || recentRooms.size() <= 0) {
        } else {
            // continue paging after the last loaded room
            RoomInfo room = recentRooms.get(recentRooms.size() - 1);
            createDT = room.getCreateDT();
            lastHotNum = room.getHotNum();
            curOrder = room.getCurOrder();
            filter.roomId = room.getRoomId();
        }

        // Each level falls back to 0 when its config table is not loaded.
        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
        filter.provideFunction = 3;
        filter.createDT = createDT;
        filter.lastHotNum = lastHotNum;
        filter.curOrder = curOrder;
        filter.condGender = 0;

        GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        CharmLevelTable charmLevelTable = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        filter.charmLevel = charmLevelTable != null ? charmLevelTable.findLevelByCharm(userHonor.getCharm()).getLevel() : 0;

        filter.onlineLevel = gradeLevelTable != null ? gradeLevelTable.gradeOf(userHonor.getOnlineMinutes()) : 0;
        filter.wealthLevel = wealthLevelTable != null ? wealthLevelTable.getLevel(userHonor.getWealth()) : 0;

        Location lastLocation = LocationHelper.getLastLocation();
        if (lastLocation != null) {
            filter.longitude = lastLocation.getLongitude();
            filter.latitude = lastLocation.getLatitude();
        }
    }

    /**
     * On a successful refresh, the accumulated pages are dropped and the room tables are
     * rewritten. Subscribe rooms are saved only when the order type is not -2, while special rooms
     * are always replaced. The rebuild also runs on failure, so finishLoad receives the failure,
     * and with clear equal to refresh the failed refresh still empties displayRooms.
     */
    @Override
    protected void onRoomListResponse(boolean refresh, ApiResult<RoomListResult> apiResult) {
        if (apiResult.isSuccess()) {
            if (refresh) {
                recentRooms.clear();
                recommendedRooms.clear();
                DatabaseManager.getDataTable(FunctionDatabase.class, RoomTable.class).clearRooms();
                // -2 is the order type that fillRequestFilter turns into the current-location area
                // filter.
                if (ChatRoomSettings.resolveRoomStatus() != -2) {
                    DatabaseManager.getDataTable(FunctionDatabase.class, RoomTable.class).saveRooms(apiResult.getData().subscribeRooms);
                }
                DatabaseManager.getDataTable(FunctionDatabase.class, RoomTable.class).clearSpecialRooms();
                DatabaseManager.getDataTable(FunctionDatabase.class, RoomTable.class).saveSpecialRooms(apiResult.getData().favoriteRooms);
            }
            recentRooms.addAll(apiResult.getData().subscribeRooms);
            recommendedRooms.addAll(apiResult.getData().favoriteRooms);
            hasMore = apiResult.isFinished();
        }

        rebuildRoomPage(isFilterActive(), refresh, apiResult.isSuccess());
    }

    public void requestRoomListCount() {
        ChatRoomApi.getMyRoomList(0, 1);
    }

    /**
     * A call without refresh within two minutes (120000 ms) of the last request does nothing; for
     * example, with the last request at 0, a call at 90000 is skipped. The time is recorded before
     * the transaction check, so a call that the open transaction suppresses still restarts the
     * window.
     */
    public void requestFavoriteRooms(boolean refresh) {
        long now = System.currentTimeMillis();
        if (!refresh && now - lastRefreshTime <= 2 * 60 * 1000) {
            return;
        }

            lastRefreshTime = now;
            ClientTransaction transaction = TransactionManager.newTransaction(favoriteRoomListKey, null, 15 * 1000, new ClientTransaction.SimpleTransactionListener());
            if (!transaction.isRepeated()) {
                ChatRoomApi.getMyRoomList(0, 2);
            }
    }

    /**
     * Hot rooms are replaced, not merged, and the same list is persisted with category 2.
     */
    public void saveRoomList(List<RoomInfo> data, int subscribeMaxCnt) {
        hotRooms.clear();
        hotRooms.addAll(data);
        UserSettings.setSubscribeMaxCount(subscribeMaxCnt);
        DatabaseManager.getDataTable(FunctionDatabase.class, FavoriteRoomTable.class).saveRooms(data, 2);
    }

    /**
     * With clear and no filter, the page is rebuilt in this order: chat type 1 rooms, chat type 3
     * rooms, subscribed, favorites, joined non-friend groups, then chat type 2 rooms, each sorted
     * by sort index. Because duplicates are skipped, a room keeps the place of its first category.
     * Without clear, the current rooms stay and only new recent rooms are appended, which is how
     * paging grows the list.
     */
    public void rebuildRoomPage(boolean filterActive, boolean clear, boolean success) {
        if (clear) {
            displayRooms.clear();
            if (!filterActive) {
                RoomPage singleRooms = collectSingleRooms();
                singleRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, singleRooms);


                RoomPage multiRooms = collectMultiRooms();
                multiRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, multiRooms);


                RoomPage specialRooms = collectSpecialRooms();
                specialRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, specialRooms);


                RoomPage favoriteRooms = collectFavoriteRooms();
                favoriteRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, favoriteRooms);

                RoomPage groupRooms = buildRoomPage(GroupManager.getJoinedGroupsNotFriends());
                groupRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, groupRooms);

                RoomPage hotRooms = collectHotRooms();
                hotRooms.sort(roomComparator);
                mergeRoomsExcludingSelf(displayRooms, hotRooms);
            }
        }
        mergeRooms(displayRooms, recentRooms);
        // Favorite stamping runs before subscribed stamping, so an entry found in both lists ends
        // with source type 6.
        markFavoriteRooms(recommendedRooms.getRooms());
        markSubscribedRooms(recommendedRooms.getRooms());

        finishLoad(success, hasMore);
    }

    /**
     * A room is skipped if its id is already in dst or equals the master id; otherwise its item
     * type is forced to 0 before it is added. This changes the shared RoomInfo object itself.
     */
    public void mergeRoomsExcludingSelf(RoomPage dst, RoomPage src) {
        for (RoomInfo room : src.getRooms()) {
            if (dst.contains(room.getRoomId())) {
            } else if (room.getRoomId() == MasterManager.getMasterId()) {
            } else {
                if (room.getItemType() != 0) {
                    room.setItemType(0);
                }
                dst.add(room);
            }
        }
    }

    /**
     * Same merge without the master-id check, so the master's own recent room can be appended here
     * even though the collectors leave it out.
     */
    public void mergeRooms(RoomPage dst, RoomPage src) {
        for (RoomInfo room : src.getRooms()) {
            if (dst.contains(room.getRoomId())) {
            } else {
                if (room.getItemType() != 0) {
                    room.setItemType(0);
                }
                dst.add(room);
            }
        }
    }


    /**
     * Keeps recent rooms that have online users and chat type 1, excluding the master's own room;
     * iteration holds the page's lock.
     */
    private RoomPage collectSingleRooms() {
        RoomPage list = new RoomPage();
        List<RoomInfo> items = this.recentRooms.getRooms();
        synchronized (this.recentRooms) {
            for (RoomInfo room : items) {
                if (room.getOnlineCount() > 0 && room.getChatType() == 1 && room.getRoomId() != MasterManager.getMasterId()) {
                    list.add(room);
                }
            }
        }
        return list;
    }

    /**
     * Same filter as collectSingleRooms, but for chat type 3.
     */
    private RoomPage collectMultiRooms() {
        RoomPage list = new RoomPage();
        List<RoomInfo> items = this.recentRooms.getRooms();
        synchronized (this.recentRooms) {
            for (RoomInfo room : items) {
                if (room.getOnlineCount() > 0 && room.getChatType() == 3 && room.getRoomId() != MasterManager.getMasterId()) {
                    list.add(room);
                }
            }
        }
        return list;
    }

    /**
     * Every non-null subscribed room is stamped with source type 6 on the shared object before
     * being copied into the new page.
     */
    private RoomPage collectSpecialRooms() {
        RoomPage list = new RoomPage();
        List<RoomInfo> items = this.subscribedRooms.getRooms();
        synchronized (this.subscribedRooms) {
            for (RoomInfo room : items) {
                if (room != null) {
                    room.setSourceType(6);
                    list.add(room);
                }
            }
        }
        return list;
    }

    /**
     * Only the first subscribed room with a matching id is updated, and only then is finishLoad
     * called; with no match, nothing is reported.
     */
    public void updateRoom(RoomInfo roomInfo) {
        List<RoomInfo> items;
        synchronized (this.subscribedRooms) {
            items = this.subscribedRooms.getRooms();
        }

        for (RoomInfo room : items) {
            if (room.getRoomId() != roomInfo.getRoomId()) {
                continue;
            }

            room.setOwner(roomInfo.getOwnerId());
            room.setTopic(roomInfo.getTopic());
            room.setOnlineCount(roomInfo.getOnlineCount());
            room.setLockStatus(roomInfo.getLockStatus());
            room.setRoomState(roomInfo.getRoomState());
            room.setMicState(roomInfo.getMicState());
            room.setOwner(roomInfo.getOwnerName());
            room.setLevel(roomInfo.getLevel());
            room.setCoverUrl(roomInfo.getCoverUrl());

            finishLoad(true, hasMore);
            break;
        }
    }

    /**
     * A room with online users updates the matching favorite entry; any other count removes that
     * entry. finishLoad runs only when a matching entry was found.
     */
    public void updateOrRemoveFavoriteRoom(RoomInfo roomInfo) {
        List<RoomInfo> items;
        synchronized (favoriteRooms) {
            items = this.favoriteRooms.getRooms();
        }

        if (roomInfo.getOnlineCount() > 0) {
            for (RoomInfo room : items) {
                if (room.getRoomId() != roomInfo.getRoomId()) {
                    continue;
                }

                room.setOwner(roomInfo.getOwnerId());
                room.setTopic(roomInfo.getTopic());
                room.setOnlineCount(roomInfo.getOnlineCount());
                room.setLockStatus(roomInfo.getLockStatus());
                room.setRoomState(roomInfo.getRoomState());
                room.setMicState(roomInfo.getMicState());
                room.setOwner(roomInfo.getOwnerName());
                room.setLevel(roomInfo.getLevel());
                room.setCoverUrl(roomInfo.getCoverUrl());

                finishLoad(true, hasMore);
                return;
            }
        } else {
            // a room without online users is dropped from the favorites
            for (RoomInfo room : items) {
                if (room.getRoomId() == roomInfo.getRoomId()) {
                    items.remove(room);
                    finishLoad(true, hasMore);
                    // Stopping right after the removal keeps the loop from advancing over the list
                    // it just changed.
                    break;
                }
            }
        }
    }

    /**
     * Every non-null favorite is stamped with source type 4 on the shared object and added to a
     * new page.
     */
    private RoomPage collectFavoriteRooms() {
        RoomPage page = new RoomPage();
        List<RoomInfo> items = this.favoriteRooms.getRooms();
        synchronized (this.favoriteRooms) {
            for (RoomInfo room : items) {
                if (room != null) {
                    room.setSourceType(4);
                    page.add(room);
                }
            }
        }
        return page;
    }

    /**
     * Keeps recent rooms that have online users and chat type 2, excluding the master's own room.
     */
    public RoomPage collectHotRooms() {
        RoomPage page = new RoomPage();
        if (recentRooms != null) {
            List<RoomInfo> items = this.recentRooms.getRooms();
            synchronized (this.recentRooms) {
                for (RoomInfo room : items) {
                    if (room.getOnlineCount() > 0 && room.getChatType() == 2 && room.getRoomId() != MasterManager.getMasterId()) {
                        page.add(room);
                    }
                }
            }
        }
        return page;
    }


    /**
     * For each favorite, the first room in the given list with the same id gets source type 4; the
     * cost is favorites times list size.
     */
    public void markFavoriteRooms(List<RoomInfo> roomInfoList) {
        List<RoomInfo> items = this.favoriteRooms.getRooms();
        synchronized (favoriteRooms) {
            for (RoomInfo favoriteRoom : items) {
                for (RoomInfo room : roomInfoList) {
                    if (room.getRoomId() == favoriteRoom.getRoomId()) {
                        room.setSourceType(4);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Same as markFavoriteRooms, but stamps source type 6 for subscribed rooms.
     */
    public void markSubscribedRooms(List<RoomInfo> roomInfoList) {
        List<RoomInfo> items = this.subscribedRooms.getRooms();
        synchronized (subscribedRooms) {
            for (RoomInfo specialRoom : items) {
                for (RoomInfo room : roomInfoList) {
                    if (room.getRoomId() == specialRoom.getRoomId()) {
                        room.setSourceType(6);
                        break;
                    }

                }
            }
        }
    }

    @Override
    public int getLoaderId() {
        return 1;
    }
}
