/*
 * Singleton loader with loader id 19 that fetches two room lists in parallel and publishes them as
 * one page. onLoad resets the per-load flags and sends both requests with the stored cursors, or
 * with zero when clearing. The replies arrive through RoomListCenter into onSubscribeRoomsLoaded
 * and onFavoriteRoomsLoaded; each stores its list and cursor on success and marks itself answered.
 * publishIfReady acts only once both have answered, and a load timeout reports failure.
 */
package chatroom.roomlist.manager.source;

import api.cpp.request.ChatRoomApi;

import chatroom.core.model.RoomPage;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;


public class FavoriteMusicRoomManager extends RoomListManager {
    private static final String favoriteMusicRoomListKey = MasterManager.getMasterId() + "_getFavoriteMusicRoomList";
    private static FavoriteMusicRoomManager instance = null;
    /**
     * Next-page cursors from the last successful replies; onLoad sends them and resets them to 0
     * on clear.
     */
    private int favoriteCursor = 0;
    private int subscribeCursor = 0;
    /**
     * Reset at the start of every load; the answered flags gate publishIfReady, and
     * anyLoadSucceeded turns true on any reply with code 0.
     */
    private boolean favoriteLoaded = false;
    private boolean subscribeLoaded = false;
    private boolean anyLoadSucceeded = false;
    private RoomPage roomPage = new RoomPage();

    /**
     * Rooms from the latest reply of each kind; each is cleared on every reply, so a failed reply
     * contributes nothing.
     */
    private List<RoomInfo> favoriteRooms = new ArrayList<>();
    private List<RoomInfo> subscribeRooms = new ArrayList<>();

    private FavoriteMusicRoomManager() {
    }

    public static FavoriteMusicRoomManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteMusicRoomManager.class) {
                if (instance == null) {
                    instance = new FavoriteMusicRoomManager();
                }
            }
        }
        return instance;
    }

    @Override
    public RoomPage getRoomPage() {
        synchronized (roomPage) {
            return roomPage;
        }
    }

    @Override
    protected void onLoadTimeout() {
        // Reports failure directly through onLoadFinished, which broadcasts it with this loader
        // id.
        onLoadFinished(false, false);
    }

    @Override
    protected void onLoad(boolean clear) {
        favoriteLoaded = false;
        subscribeLoaded = false;
        anyLoadSucceeded = false;
        if (clear) {
            favoriteCursor = 0;
            subscribeCursor = 0;
        }
        // Both requests are sent at once; the reply order does not matter because publishing waits
        // for both.
        ChatRoomApi.getMyRoomList(subscribeCursor, 2);
        ChatRoomApi.getMyRoomList(favoriteCursor, 1);
    }

    @Override
    public String getTransactionKey() {
        return favoriteMusicRoomListKey;
    }

    @Override
    public void clearData() {
        synchronized (roomPage) {
            roomPage.clear();
        }
    }

    /**
     * Code 0 means success. Any other code empties the list and keeps the old cursor, but still
     * marks the reply as answered so the other reply can publish.
     */
    public void onSubscribeRoomsLoaded(int code, int cursor, List<RoomInfo> roomList) {
        subscribeRooms.clear();
        if (code == 0) {
            subscribeRooms.addAll(roomList);
            subscribeCursor = cursor;
            anyLoadSucceeded = true;
        }
        subscribeLoaded = true;
        publishIfReady();
    }

    public void onFavoriteRoomsLoaded(int code, int cursor, List<RoomInfo> roomList) {
        favoriteRooms.clear();
        if (code == 0) {
            favoriteRooms.addAll(roomList);
            favoriteCursor = cursor;
            anyLoadSucceeded = true;
        }
        favoriteLoaded = true;
        publishIfReady();
    }

    // publishes the rooms once both requests have answered
    public void publishIfReady() {
        // Only when isReload() is true is the page cleared first; otherwise rooms are appended.
        // Subscribe rooms come before favorite rooms. If both requests failed, the page is left
        // untouched and the load is reported as failed.
        if (isAllLoaded()) {
            if (!anyLoadSucceeded) {
                finishLoad(false, true);
                return;
            }
            if (isReload()) {
                roomPage.clear();
            }
            roomPage.addAll(this.subscribeRooms);
            roomPage.addAll(this.favoriteRooms);
            finishLoad(true, true);
        }
    }

    private boolean isAllLoaded() {
        return subscribeLoaded && favoriteLoaded;
    }

    @Override
    public int getLoaderId() {
        return 19;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

}
