/*
 * Extends FriendInviteAdapter to label friends already invited to the room. onBindItem shows
 * markView with the invited text when the friend's id is in the set given to setInvitedIds, and
 * hides it otherwise. Until a set is supplied, markView is left untouched.
 */
package chatroom.invite.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.common.torvedor.base.model.Friend;

import com.torvedor.music.R;

import friend.adapter.FriendInviteAdapter;

import java.util.Set;

/**
 * 查询好友添加好友列表的适配器
 */
public class InvitedFriendAdapter extends FriendInviteAdapter {

    private int roomId;
    /**
     * Holds the caller's set by reference, not a copy. Changes the caller makes appear the next
     * time a row is bound.
     */
    private Set<Integer> invitedIds;

    public InvitedFriendAdapter(Context context) {
        super(context);
    }

    public InvitedFriendAdapter(Context context, int roomId) {
        super(context);
        this.roomId = roomId;
    }

    /**
     * 标记已邀请的好友
     *
     * @param holder 数据Holder
     */
    @Override
    public void onBindItem(Friend friend, int position, ViewHolder holder) {
        if (invitedIds != null) {
            if (invitedIds.contains(friend.getUserId())) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText(R.string.chat_room_friend_invited);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Delegates directly to FriendInviteAdapter.
        super.onItemClick(parent, view, position, id);
    }

    public void setInvitedIds(Set<Integer> invitedIds) {
        this.invitedIds = invitedIds;
    }

}
