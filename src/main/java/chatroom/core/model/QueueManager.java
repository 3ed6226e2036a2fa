package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The shake-to-change-seat state of the current room: whether the seats are locked for a shake
 * round (and by which room), and the users with a privilege in it.
 */
public class QueueManager {
    private boolean roomLocked;
    private boolean lockOpen;
    private int lockRoomId;
    private final List<Integer> privilegeUsers = new ArrayList<>();

    public synchronized void reset() {
        roomLocked = false;
        lockOpen = false;
        lockRoomId = 0;
        privilegeUsers.clear();
    }

    public synchronized void setRoomLocked(boolean locked) {
        roomLocked = locked;
    }

    public synchronized void setLockInfo(boolean open, int roomId) {
        lockOpen = open;
        lockRoomId = roomId;
    }

    public synchronized void setPrivilegeUsers(List<Integer> users) {
        privilegeUsers.clear();
        if (users != null) privilegeUsers.addAll(users);
    }

    public synchronized List<Integer> getPrivilegeUsers() {
        return new ArrayList<>(privilegeUsers);
    }

    /** A shake round is open in this room. */
    public synchronized boolean isShakeOpen() {
        return lockOpen;
    }

    /** The seats are locked while a shake round runs. */
    public synchronized boolean isShaking() {
        return roomLocked;
    }

    /** A shake round is waiting to finish. */
    public synchronized boolean isPending() {
        return roomLocked || lockOpen;
    }

    public synchronized int getLockRoomId() {
        return lockRoomId;
    }
}
