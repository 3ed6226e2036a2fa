package chatroom.core.manager;

public class RoomRecord {
}
