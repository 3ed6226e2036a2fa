package chatroom.core.model;

public class RoomUserInfo {
}
