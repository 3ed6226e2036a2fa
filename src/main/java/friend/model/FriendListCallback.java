/*
 * Receives the loaded list of Friend objects once a friend fetch finishes.
 */
package friend.model;

import cn.velmeria.common.torvedor.base.model.Friend;

import java.util.List;

/**
 * 好友拉取
 */
public interface FriendListCallback {
    void onFriendsLoaded(List<Friend> friends);
}
