package chatroom.core.model;

public class RoomJoinParams {
}
