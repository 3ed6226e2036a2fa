/*
 * Base for seat locks. Each subclass names its LockType, decides through canJoin whether a user
 * card may take the seat, and supplies an icon resource. An optional value of type T, null by
 * default, carries lock data. getLockType and getContent only forward to getType and getValue.
 */
package chatroom.core.lock;

import chatroom.core.model.SeatData;

import cn.velmeria.common.torvedor.base.model.UserCard;

/**
 * 麦位锁定数据
 */
public abstract class SeatLock<T> implements SeatData {

    private T value = null;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public abstract LockType getType();

    public LockType getLockType() {
        return getType();
    }

    /** What the lock keeps: a password or a user id. */
    public T getContent() {
        return getValue();
    }

    public abstract boolean canJoin(UserCard target);

    public abstract int getIconRes();

    public enum LockType {
        /**
         * 0：未锁定
         */
        UNLOCK(0),
        /**
         * 1：使用密码
         */
        USE_PASSWORD(1),
        /**
         * 2：仅男性
         */
        ONLY_MALE(2),
        /**
         * 3：仅女性
         */
        ONLY_FEMALE(3),
        /**
         * 4：仅限指定id
         */
        SPECIFIED_ID(4),
        /**
         * 5：仅好友
         */
        ONLY_FRIEND(5),
        /**
         * 6：所有好友
         */
        ALL_FRIENDS(6);

        /**
         * The number for each type. getCode and getValue return the same number, e.g. SPECIFIED_ID
         * gives 4.
         */
        int code;

        LockType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public int getValue() {
            return code;
        }
    }

}
