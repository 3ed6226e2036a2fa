/*
 * Abstract base on top of DataLoader for the room-list loaders. Each subclass supplies its page
 * and loader id, and completion is broadcast as a message carrying that id and the success flag. A
 * shared comparator orders rooms by ascending sort index. buildRoomPage wraps groups as room
 * entries so they can be merged with rooms.
 */
package chatroom.roomlist.manager.source;

import chatroom.core.model.RoomPage;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.DataLoader;

import group.model.GroupProfile;

import java.util.Comparator;
import java.util.List;

public abstract class RoomListManager extends DataLoader {

    /**
     * Ascending by sort index, for example 2 before 5; equal indices compare as 0, so a stable
     * sort keeps their order.
     */
    protected static Comparator<RoomInfo> roomComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {

            RoomInfo l = (RoomInfo) o;
            RoomInfo r = (RoomInfo) o1;
            return this.compareRooms(l, r);
        }

        public int compareRooms(RoomInfo lhs, RoomInfo rhs) {
            if (lhs.getSortIndex() > rhs.getSortIndex())
                return 1;
            else if (lhs.getSortIndex() < rhs.getSortIndex())
                return -1;
            else {
                return 0;
            }
        }
    };

    @Override
    protected void onLoadFinished(boolean success, boolean isFormCache) {
        // The loader id and success flag are broadcast; the cache flag is not passed on.
        MessageProxy.sendMessage(40120017, getLoaderId(), success);
    }

    public abstract RoomPage getRoomPage();

    // wraps the groups as room entries so they can be listed with the rooms
    protected static RoomPage buildRoomPage(List<GroupProfile> roomInfoList) {
        RoomPage roomPage = new RoomPage();
        for (GroupProfile roomInfo : roomInfoList) {

            // Only the id, joined flag, source type 5 and group flag are set; every other field
            // keeps its default.
            RoomInfo temp = new RoomInfo();
            temp.setRoomId(roomInfo.getGroupId());

            temp.setJoined(roomInfo.isJoined());
            temp.setSourceType(5);
            temp.setGroupRoom(true);
            roomPage.add(temp);

        }
        return roomPage;
    }

}
