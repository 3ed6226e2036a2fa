package chatroom.core;

public class RoomTempSwitchUI {
}
