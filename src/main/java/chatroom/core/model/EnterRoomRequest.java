package chatroom.core.model;

/**
 * The enter request of the home screen; the same thing as {@link RoomEnterRequest}.
 */
public class EnterRoomRequest extends RoomEnterRequest {

    public EnterRoomRequest(RoomInfo roomInfo) {
        super(roomInfo);
    }

    public EnterRoomRequest(RoomInfo roomInfo, int enterType) {
        super(roomInfo, enterType);
    }
}
