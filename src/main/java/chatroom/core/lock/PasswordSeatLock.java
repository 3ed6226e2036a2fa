/*
 * Password seat lock that holds no code of its own. canJoin always returns false, so this check
 * never grants entry.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

/**
 * 不带密码的上锁信息
 */
public class PasswordSeatLock extends SeatLock {

    @Override
    public LockType getType() {
        return LockType.USE_PASSWORD;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return false;
    }

    @Override
    public int getIconRes() {
        return R.drawable.seat_lock_lock;
    }
}
