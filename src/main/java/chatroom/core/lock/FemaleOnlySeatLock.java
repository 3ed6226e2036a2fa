/*
 * Seat lock that admits a user only when the target card's gender type is 2, and shows the
 * only-female lock icon.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

public class FemaleOnlySeatLock extends SeatLock {
    @Override
    public LockType getType() {
        return LockType.ONLY_FEMALE;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return target.getGenderType() == 2;
    }

    @Override
    public int getIconRes() {
        return R.drawable.seat_lock_only_female;
    }
}
