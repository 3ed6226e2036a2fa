/*
 * Shows the system session's messages as a chat list kept in step with SessionMessagesCache.
 * onCreate creates the cache entry for SessionManager.SYSTEM_ID and clears that session's stored
 * messages. onInitView wires the list and registers two message ids, and handleMessage rebuilds
 * the list from the cache when either id arrives for that session. Pulling down asks the cache for
 * older messages, and a later message can move the selection to a given row. finish releases the
 * cache entry, the unread count and the proximity player, and resets a static foreground flag that
 * onPreInitView sets.
 */
package message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import message.adapter.OfficialChatAdapter;
import message.chat.MessageManager;
import message.chat.ProximityPlayer;
import message.chat.SessionMessagesCache;
import message.content.ChatMessage;
import message.item.SessionManager;

/**
 * 系统消息聊天界面
 */
public class SystemChatUI extends BaseActivity {
    protected PtrWithListView pullToRefreshView;
    private ListView listView;

    private OfficialChatAdapter adapter;

    /**
     * The ids registered in onInitView; each one has its own case in handleMessage.
     */
    private int[] messageIds = {40070001, 40070021};

    /**
     * Static flag, true from onPreInitView until finish, readable through getForeground.
     */
    public static boolean foreground = false;

    public static void open(Context context) {
        Intent chatIntent = new Intent(context, SystemChatUI.class);
        context.startActivity(chatIntent);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Set before the view is built, so the flag is already true while onInitView runs.
        setForeground(true);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void onInitView() {
        super.onInitView();
        pullToRefreshView = (PtrWithListView) findViewById(R.id.list_message);
        // Only pull-down is used; the empty, loading and load-more views are all turned off, so
        // onLoadMore below has nothing to do.
        pullToRefreshView.setEmptyViewEnabled(false);
        pullToRefreshView.setLoadingViewEnabled(false);
        pullToRefreshView.setLoadMoreEnabled(false);
        setupHeader();
        adapter = new OfficialChatAdapter(this, new ArrayList<ChatMessage>());
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                // Pull-down asks the cache for older system messages; handleMessage rebuilds the
                // list when a message for this session arrives.
                SessionMessagesCache.loadMore(SessionManager.SYSTEM_ID);
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {

            }

        });

        listView = pullToRefreshView.getListView();
        listView.setAdapter(adapter);

        registerMessages(messageIds);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40070001:
                if (msg.arg1 == SessionManager.SYSTEM_ID) {
                    // bottom is false here, so the list jumps to the end only if the user was
                    // already near it (see refreshList).
                    refreshList(false);
                }
                break;
            case 40070021:
                // obj is cast to Boolean before arg1 is checked, so every message with this id
                // must carry one.
                boolean refresh = (Boolean) msg.obj;
                if (msg.arg1 == SessionManager.SYSTEM_ID) {
                    refreshList(refresh);

                    // arg2 - 1 is shifted past the header views; e.g. arg2 = 5 with one header row
                    // selects position 5.
                    if (!refresh && msg.arg2 > 0) {
                        listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                    }

                    // Pull-down is enabled or disabled according to
                    // SessionMessagesCache.isFinished for this session.
                    pullToRefreshView.setPullToRefreshEnabled(SessionMessagesCache.isFinished(SessionManager.SYSTEM_ID));
                }
                break;
        }

        // Returns false for every id, handled or not.
        return false;
    }

    /**
     * 设置头部控件
     */
    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.message_list_system_message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_system_msg);

        SessionMessagesCache.create(SessionManager.SYSTEM_ID);
        MessageManager.clearMessagesForUser(SessionManager.SYSTEM_ID);
    }

    private void refreshList(boolean bottom) {
        // Decided before the adapter is refilled: scroll when asked, or when the last visible row
        // is within the last two; e.g. with 20 rows, position 18 scrolls and 17 does not.
        boolean scroll = bottom || listView.getLastVisiblePosition() > listView.getCount() - 3;
        List<ChatMessage> messages = SessionMessagesCache.getMessages(SessionManager.SYSTEM_ID);
        // The right header button is enabled only when the session has messages.
        getHeader().getRightTextView().setEnabled(!messages.isEmpty());

        /*
         * 聊天列表排序
         */
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMessages((ChatMessage) lhs, (ChatMessage) rhs);
            }

            public int compareMessages(ChatMessage lhs, ChatMessage rhs) {
                // Ascending by time, so the newest message is last, where the list scrolls to;
                // equal times return 0 and Collections.sort keeps their cache order.
                return lhs.getTime() > rhs.getTime() ? 1 : lhs.getTime() < rhs.getTime() ? -1 : 0;
            }
        });

        adapter.getItems().clear();
        adapter.getItems().addAll(messages);
        adapter.notifyDataSetChanged();
        // Ends any pull-down animation, passing whether the list is empty.
        pullToRefreshView.onRefreshComplete(adapter.isEmpty());

        if (scroll) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        setForeground(false);
        // Pairs with the SessionMessagesCache.create call in onCreate for the same session id.
        SessionMessagesCache.release(SessionManager.SYSTEM_ID, false);
        SessionManager.clearPrivateUnread(SessionManager.SYSTEM_ID);
        ProximityPlayer.getInstance().release();
    }

    public static boolean getForeground() {
        return foreground;
    }

    public static void setForeground(boolean state) {
        foreground = state;
    }
}
