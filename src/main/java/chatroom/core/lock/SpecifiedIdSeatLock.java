/*
 * Seat lock reserved for one user id. The constructor stores the id, or null when given -1.
 * canJoin admits a card only when a value is present and equals the card's id: built with 42 it
 * admits user 42, built with -1 it admits nobody.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

public class SpecifiedIdSeatLock extends SeatLock<Integer> {

    public SpecifiedIdSeatLock(int userId) {
        //指定id的时候id 是-1 需要单独处理
        setValue(userId == -1 ? null : userId);
    }

    @Override
    public LockType getType() {
        return LockType.SPECIFIED_ID;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return getValue() != null && target.getUserId() == getValue();
    }

    @Override
    public int getIconRes() {
        return R.drawable.seat_lock_lock;
    }
}
