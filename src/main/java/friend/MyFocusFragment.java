/*
 * Shows the signed-in user's follow list in the base fragment's pull-to-refresh list, backed by
 * FriendListManager's normal group. The adapter's items are replaced from that group's init()
 * result when the view is created, when the fragment is shown again, and when list messages
 * arrive. loadMore calls the group's getMasterGroup, and message 40030036 then ends the refresh.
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
 * 我的关注列表
 *
 */

public class MyFocusFragment extends FavoriteBaseFragment {

    /**
     * Registered in onViewCreated and dispatched in onHandleMessage.
     */
    private int[] messageIds = new int[]{
            40030037,
            40030035,
            40030036
    };

    @Override
    protected void loadMore() {
        FriendListManager.getNormalGroup().getMasterGroup();
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new FollowerAdapter(getActivity(), new ArrayList<>(), 0);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_focus_list_empty_tips);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // 40030036 also ends the pull-to-refresh, passing whether the list is now empty and
        // whether arg2 is 0. 40030037 updates one member's state from arg1 and arg2 and only
        // redraws. Returns false in every case.
        switch (msg.what) {
            case 40030035:
                bindAdapter();
                break;
            case 40030036:
                bindAdapter();
                ptrListView.onRefreshComplete(adapter.isEmpty(), msg.arg2 == 0);
                break;
            case 40030037:
                FriendListManager.updateMemberState(msg.arg1, msg.arg2);
                adapter.notifyDataSetChanged();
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

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        // Clears and refills the adapter's own list in place rather than swapping it, then
        // redraws.
        adapter.getItems().clear();
        adapter.getItems().addAll(FriendListManager.getNormalGroup().init());
        adapter.notifyDataSetChanged();
    }
}
