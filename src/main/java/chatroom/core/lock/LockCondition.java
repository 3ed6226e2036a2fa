package chatroom.core.lock;

/**
 * A choice of the seat lock dialog: the lock type and its label.
 */
public class LockCondition {
    private final SeatLock.LockType lockType;
    private final String text;

    public LockCondition(SeatLock.LockType lockType, String text) {
        this.lockType = lockType;
        this.text = text;
    }

    public SeatLock.LockType getLockType() {
        return lockType;
    }

    public String getText() {
        return text;
    }
}
