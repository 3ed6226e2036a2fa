package chatroom.core.manager;

public class RoomStateManager {
}
