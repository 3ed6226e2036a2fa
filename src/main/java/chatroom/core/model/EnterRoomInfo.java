package chatroom.core.model;

/**
 * The enter request posted with the room-list messages; the same thing as {@link RoomEnterRequest}.
 */
public class EnterRoomInfo extends RoomEnterRequest {

    public EnterRoomInfo(int roomId, int enterType, int targetUserId, String ownerName) {
        super(roomId, enterType, targetUserId, ownerName);
    }
}
