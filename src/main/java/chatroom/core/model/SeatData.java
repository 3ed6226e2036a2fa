package chatroom.core.model;

public class SeatData {
}
