/*
 * Lock of type UNLOCK. canJoin always returns false, and its icon resource is 0.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

public class UnlockSeatLock extends SeatLock {
    @Override
    public LockType getType() {
        return LockType.UNLOCK;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return false;
    }

    @Override
    public int getIconRes() {
        return 0;
    }
}
