/*
 * Shows the signed-in user's followers in the base fragment's pull-to-refresh list, backed by
 * FriendListManager's master group. The adapter is refilled from that group's init() result on
 * view creation, when the fragment is shown again, and on either registered message. Message
 * 40030038 also ends a refresh started by loadMore.
 */
package friend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import friend.adapter.FollowerAdapter;
import friend.util.FriendListManager;

import java.util.ArrayList;

/**
 * 我的粉丝列表
 *
 */

public class MyFollowersFragment extends FavoriteBaseFragment{
    /**
     * Registered in onViewCreated and dispatched in onHandleMessage.
     */
    private int[] messageIds = new int[]{
        40030038,
        40030053
    };
    @Override
    protected void loadMore() {
        FriendListManager.getMasterGroup().getMasterGroup();
    }

    @Override
    protected BaseListAdapter createAdapter() {
       return new FollowerAdapter(getContext(), new ArrayList<>(), 1);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_followers_list_empty_tips);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Both messages rebind. Only 40030038 also ends the pull-to-refresh, passing whether the
        // list is empty and whether arg2 is 0. Returns false in every case.
        switch (msg.what) {
            case 40030053:
                bindAdapter();
                break;
            case 40030038:
                bindAdapter();
                ptrListView.onRefreshComplete(adapter.isEmpty(), msg.arg2 == 0);
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerMessages(messageIds);
        bindAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            bindAdapter();
        }
    }

    private void bindAdapter() {
        // Clears and refills the adapter's own list in place, then redraws.
        adapter.getItems().clear();
        adapter.getItems().addAll(FriendListManager.getMasterGroup().init());
        adapter.notifyDataSetChanged();
    }

}
