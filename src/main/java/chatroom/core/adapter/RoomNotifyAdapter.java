package chatroom.core.adapter;

public class RoomNotifyAdapter {
}
