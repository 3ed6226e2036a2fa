package chatroom.core.model;

/**
 * A user of the room as passed by the room callback.
 */
public class RoomUserInfo {
}
