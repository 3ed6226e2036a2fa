/*
 * Seat lock that admits a user only when the target card's gender type is 1, and shows the
 * only-male lock icon.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

public class MaleOnlySeatLock extends SeatLock {
    @Override
    public LockType getType() {
        return LockType.ONLY_MALE;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return target.getGenderType() == 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.seat_lock_only_male;
    }
}
