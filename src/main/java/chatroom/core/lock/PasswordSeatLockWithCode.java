/*
 * Password seat lock that stores the given code as its value, readable through getValue or
 * getContent. canJoin always returns false, and it uses the plain lock icon.
 */
package chatroom.core.lock;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

/**
 * 自带密码的上锁信息
 */
public class PasswordSeatLockWithCode extends SeatLock {

    public PasswordSeatLockWithCode(String code) {
        setValue(code);
    }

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
