/*
 * Lists the friends returned by FriendManager.getXingFriendList, newest first by the time each was
 * added. The list is loaded and sorted on a common worker thread and then copied into the adapter
 * on the UI thread. Two registered message ids keep the list current: 40030002 only redraws the
 * rows, while 40060009 fetches and sorts the list again. The comparator is created in the loading
 * task and reused by that reload.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import friend.adapter.BlacklistAdapter;
import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlackListUI extends BaseActivity {

    /**
     * Replaced with a new list on each load rather than changed in place.
     */
    private List<Friend> friends = new ArrayList<>();
    private BlacklistAdapter adapter;
    private ListView listView;
    private AddTimeComparator comparator;

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40030002:
                if (message.arg1 == 0) {
                    // Redraws the existing rows only; the list contents stay the same.
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40060009:
                if (message.arg1 == 0) {
                    // Unlike onInitData, this path hands the new sorted list to setItems instead
                    // of refilling the adapter's current list.
                    friends = FriendManager.getXingFriendList();
                    Collections.sort(friends, comparator);
                    adapter.setItems(friends);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_blacklist);
    }

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.blacklist);
        listView = findViewById(R.id.list_blacklist);
        EmptyViews.setEmptyView(listView, EmptyViews.createImageEmptyView(this, R.string.blacklist_tip_not_data,
                UserSettings.isMasterGender()));

        // The adapter starts empty; rows appear only after the background load in onInitData posts
        // back to the UI thread.
        adapter = new BlacklistAdapter(this, new ArrayList<Friend>());
        listView.setAdapter(adapter);
        // The adapter handles both taps and long presses on rows.
        listView.setOnItemLongClickListener(adapter);
        listView.setOnItemClickListener(adapter);
        // messageIds is a field initializer, so it has already been assigned when onInitView runs.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Fetching and sorting run off the UI thread; only the copy into the adapter
                // happens on it.
                friends = FriendManager.getXingFriendList();
                comparator = new AddTimeComparator();
                Collections.sort(friends, comparator);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the sorted friends into the adapter's own list instead of sharing
                        // the list reference.
                        adapter.getItems().clear();
                        adapter.getItems().addAll(friends);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private int[] messageIds = new int[]{
            40060009,
            40030002};

    // Newest added friend first
    private static class AddTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // The comparator is raw, so every element must be a Friend or the cast throws
            // ClassCastException.
            return compareByAddTime((Friend) o1, (Friend) o2);
        }

        /**
         * Sorts in descending order: for add times 100 and 200, key2 > key1 returns 1, so the
         * friend added at 200 comes first. Comparing the values, instead of subtracting them,
         * keeps a large long difference from overflowing an int result.
         */
        public int compareByAddTime(Friend friend1, Friend friend2) {
            long key1 = friend1.getAddFriendTime();
            long key2 = friend2.getAddFriendTime();

            if (key2 > key1) {
                return 1;
            } else if (key2 < key1) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
