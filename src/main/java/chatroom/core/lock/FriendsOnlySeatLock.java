/*
 * Seat lock of type ALL_FRIENDS that shows the only-friend icon. canJoin asks FriendManager about
 * the current room owner's id to decide whether a user may join.
 */
package chatroom.core.lock;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

import friend.util.FriendManager;

public class FriendsOnlySeatLock extends SeatLock {
    @Override
    public LockType getType() {
        return LockType.ALL_FRIENDS;
    }

    @Override
    public boolean canJoin(UserCard target) {
        return FriendManager.isFriend(ChatRoomManager.getRoomData().getOwnerId());
    }

    @Override
    public int getIconRes() {
        return R.drawable.seat_lock_only_friend;
    }
}
