/*
 * Singleton remote loader with loader id 10 for a single paged list, requested with room type 1
 * and an empty topic type. It sets only the paging, room-type, topic and gender-condition fields,
 * so the fields that fillRequestFilter would set keep their defaults. Replies replace the list on
 * refresh and are appended otherwise.
 */
package chatroom.roomlist.manager.source;

import api.net.ApiResult;

import chatroom.core.model.RoomPage;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class RookieRoomManager extends RemoteRoomListManager {
    private static RookieRoomManager instance = null;
    public static final String rookieRoomListKey = MasterManager.getMasterId() + "_getRookieRoomList";


    private RoomPage rookieRooms = new RoomPage();


    public static RookieRoomManager getInstance() {
        if (instance == null) {
            synchronized (RookieRoomManager.class) {
                if (instance == null) {
                    instance = new RookieRoomManager();
                }
            }

        }
        return instance;
    }

    private RookieRoomManager() {
    }

    @Override
    protected void fillRequestParams(boolean clear, RoomListFilter filter) {
        long createDT = 0;
        int lastHotNum = 0;
        int curOrder = 0;
        // A refresh or an empty page starts from the first page with every anchor at 0; otherwise
        // the last loaded room's create time, hot number, order and id continue the paging.
        if (clear || rookieRooms.size() <= 0) {
        } else {
            RoomInfo room = rookieRooms.get(rookieRooms.size() - 1);
            createDT = room.getCreateDT();
            lastHotNum = room.getHotNum();
            curOrder = room.getCurOrder();
            filter.roomId = room.getRoomId();
        }
        filter.createDT = createDT;
        filter.lastHotNum = lastHotNum;
        filter.curOrder = curOrder;
        filter.roomType = 1;
        filter.topicType = "";
        filter.condGender = 0;
    }

    @Override
    protected void onRoomListResponse(boolean clear, ApiResult<RoomListResult> apiResult) {
        if (apiResult.isSuccess()) {
            if (clear) {
                rookieRooms.clear();
            }
            rookieRooms.addAll(apiResult.getData().subscribeRooms);
        }
        finishLoad(apiResult.isSuccess(), apiResult.isFinished());
    }


    @Override
    public RoomPage getRoomPage() {
        return rookieRooms;
    }

    @Override
    public String getTransactionKey() {
        return rookieRoomListKey;
    }

    @Override
    public void clearData() {
        rookieRooms.clear();
    }

    @Override
    public int getLoaderId() {
        return 10;
    }
}
