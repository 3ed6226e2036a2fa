package chatroom.roomlist;

public class RoomListBaseUI {
}
