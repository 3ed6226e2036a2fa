package chatroom.core.model;

public class RoomDataHolder {
}
