package chatroom.core.model;

public class RoomPage {
}
