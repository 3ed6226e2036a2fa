package chatroom.core.manager;

public class SeatLockManager {
}
