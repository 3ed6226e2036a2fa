package chatroom.core.manager;

import chatroom.musicroom.seat.SeatManager;

/**
 * Seat locks are made by the room's seat manager; this names it for the lock dialogs.
 */
public class SeatLockManager {

    public static SeatManager getInstance() {
        return ChatRoomManagers.getMusicManager();
    }
}
