package chatroom.core.model;

public class SeatInfo {
}
