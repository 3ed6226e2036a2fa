package chatroom.core.model;

public interface RoomListener {
}
