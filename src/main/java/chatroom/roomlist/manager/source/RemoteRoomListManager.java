/*
 * Base for loaders that fetch rooms from the web room-list API. onLoad builds a fresh filter and
 * lets the subclass fill it through fillRequestParams before sending it. On success, both returned
 * lists get item type 0 and their cursors are recorded. The result then goes to onRoomListResponse
 * whether or not it succeeded. fillRequestFilter gives subclasses the shared filter fields. These
 * loaders report request type 1, which RoomListCenter checks when removing rooms and resetting
 * load times.
 */
package chatroom.roomlist.manager.source;

import android.location.Location;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.core.manager.ChatRoomSettings;
import chatroom.core.model.RoomInfo;

import common.cache.UserCardLoader;
import common.location.LocationHelper;
import common.settings.UserSettings;

import java.util.List;

public abstract class RemoteRoomListManager extends RoomListManager {

    /**
     * Cursors from the latest successful response.
     */
    private int favoriteCursor;
    private int subscribeCursor;

    private static int lastRoomListType;

    public static int getLastRoomListType() {
        return lastRoomListType;
    }

    @Override
    protected void onLoad(final boolean clear) {
        RoomListFilter filter = new RoomListFilter();
        fillRequestParams(clear, filter);
        ChatRoomWebApi.getRoomList(filter, new CompletionListener<RoomListResult>() {

            @Override
            public void onCompleted(ApiResult<RoomListResult> apiResult) {
                // Item types are forced to 0 on both lists before the subclass sees them; failures
                // skip this and keep the old cursors.
                if (apiResult.isSuccess()) {
                    List<RoomInfo> favoriteRooms = apiResult.getData().subscribeRooms;
                    for (RoomInfo roomInfo : favoriteRooms) {
                        if (roomInfo.getItemType() != 0) {
                            roomInfo.setItemType(0);
                        }
                    }
                    List<RoomInfo> specialRooms = apiResult.getData().favoriteRooms;
                    for (RoomInfo roomInfo : specialRooms) {
                        if (roomInfo.getItemType() != 0) {
                            roomInfo.setItemType(0);
                        }
                    }

                    subscribeCursor = apiResult.getData().subscribeCursor;
                    favoriteCursor = apiResult.getData().favoriteCursor;
                }
                // Called on failure too, so the subclass can report the failed load through
                // finishLoad.
                onRoomListResponse(clear, apiResult);

            }
        });
    }

    /**
     * Order type -2 selects the current location's area and -1 the saved room tag, and both are
     * sent as order 0; any other value passes unchanged, for example 3 stays 3 with area "".
     * Location fields are set only when a last location is known.
     */
    protected RoomListFilter fillRequestFilter(RoomListFilter filter) {
        int orderType = ChatRoomSettings.resolveRoomStatus();
        // negative order types select an area filter instead of an ordering
        if (orderType == -2) {
            filter.area = LocationHelper.getCurrentArea();
            orderType = 0;
        } else if (orderType == -1) {
            filter.area = ChatRoomSettings.getRoomTag();
            orderType = 0;
        }
        filter.orderType = orderType;

        filter.lockStatus = 0xFF;
        filter.gender = UserCardLoader.getInstance().getGenderType();
        filter.condGender = 0;
        filter.topicType = UserSettings.getRoomFilterTopicTypeList();

        Location lastLocation = LocationHelper.getLastLocation();
        if (lastLocation != null) {
            filter.longitude = lastLocation.getLongitude();
            filter.latitude = lastLocation.getLatitude();
        }
        return filter;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    /**
     * Both subclasses here end by calling finishLoad with the response's success flag.
     */
    protected abstract void onRoomListResponse(boolean clear, ApiResult<RoomListResult> apiResult);

    /**
     * Called before sending; the subclass fills the fields of the filter passed in, which is the
     * one sent.
     */
    protected abstract void fillRequestParams(boolean clear, RoomListFilter filter);

    /**
     * Web response: two room lists and a paging cursor for each.
     */
    public static class RoomListResult {
        public List<RoomInfo> subscribeRooms;
        public List<RoomInfo> favoriteRooms;
        public int subscribeCursor;
        public int favoriteCursor;
    }

    /**
     * Request parameters sent by getRoomList; numeric fields default to 0 and area to "" unless a
     * filler sets them.
     */
    public static class RoomListFilter {

        public int lockStatus;
        public int gender;
        public String area = "";
        public long grade;
        public long createDT;
        public int lastHotNum;
        public int curOrder;
        public int orderType;
        public String topicType;
        public int condGender;
        public long roomId;
        public int roomType;

        public double longitude;
        public double latitude;
        public int provideFunction;
        public boolean isNearbyRoom = false;
        public int charmLevel;
        public int onlineLevel;
        public int wealthLevel;

        @Override
        public String toString() {
            return "RoomFilter{" +
                    "lockStatus=" + lockStatus +
                    ", gender=" + gender +
                    ", area='" + area + '\'' +
                    ", grade=" + grade +
                    ", createDT=" + createDT +
                    ", lastHotNum=" + lastHotNum +
                    ", curOrder=" + curOrder +
                    ", orderType=" + orderType +
                    ", topicType='" + topicType + '\'' +
                    ", condGender=" + condGender +
                    ", roomId=" + roomId +
                    ", roomType=" + roomType +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", provideFunction=" + provideFunction +
                    ", isNearbyRoom=" + isNearbyRoom +
                    ", mCharmLevel=" + charmLevel +
                    ", mOnlineLevel=" + onlineLevel +
                    ", mWealthLevel=" + wealthLevel +
                    '}';
        }
    }
}
