/*
 * Lists the messages of session 10001 held in SessionMessagesCache. The session cache is created
 * and its unread messages are cleared in onInitData, and it is released in onDestroy.
 * Pull-to-refresh asks the cache for more messages, and the cache's messages come back through
 * handleMessage, which rebuilds the adapter's items. A static flag records whether this screen is
 * open: it is set before the views are built and cleared in finish.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import chatroom.core.adapter.RoomNotifyAdapter;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FavoriteUI;

import message.chat.MessageManager;
import message.chat.SessionMessagesCache;

public class RoomNotifyUI extends BaseActivity {

    private PtrWithListView   ptrLayout;
    private ListView          listView;
    private RoomNotifyAdapter adapter;
    /**
     * The flag is static, so it is shared by every instance and can be read without one through
     * isVisible2.
     */
    private static boolean visible;

    @Override
    protected boolean handleMessage(Message msg) {
        int id = msg.what;
        switch (id) {
        // This message rebuilds the list only for session 10001, and it does not force a scroll to
        // the end.
        case 40070001:
            if (msg.arg1 == 10001) {
                refreshList(false);
            }
            break;
        case 40070021:
            // obj must carry a Boolean; the cast unboxes it.
            boolean isRefresh = (boolean) msg.obj;
            if (msg.arg1 == 10001) {
                refreshList(isRefresh);
                if (!isRefresh && msg.arg2 > 0) {
                    // With arg2 of 5 and one header view, the list selects position 5.
                    listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                }
                // Pulling is enabled according to SessionMessagesCache.isFinished for the session.
                ptrLayout.setPullToRefreshEnabled(SessionMessagesCache.isFinished(10001));
            }
            break;
        }
        return false;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RoomNotifyUI.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_notify_list);
    }

    @Override
    protected void onPreInitView() {
        setVisible2(true);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.message_room_notify);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_message_room_notify_remind);
        ptrLayout = (PtrWithListView) findViewById(R.id.list_message);
        listView = ptrLayout.getListView();
        ptrLayout.setEmptyText(R.string.message_tip_list_no_data);
        ptrLayout.bindEmptyViewToList();
        // Load-more is off, so onLoadMore stays empty and more messages are only requested by
        // pulling.
        ptrLayout.setLoadMoreEnabled(false);
        ptrLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                SessionMessagesCache.loadMore(10001);
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
            }

        });
        adapter = new RoomNotifyAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onInitData() {
        registerMessages(40070001, 40070021);
        SessionMessagesCache.create(10001);
        MessageManager.clearMessagesForUser(10001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The read time is stored in seconds.
        UserSettings.setMessageListReadDt(System.currentTimeMillis() / 1000);
        SessionMessagesCache.release(10001, true);
    }

    private void refreshList(boolean resetSelection) {
        // This is computed before the items are replaced: with 10 items, a last visible position
        // of 8 or 9 counts as near the end.
        boolean lastCanSee = resetSelection || listView.getLastVisiblePosition() > adapter.getCount() - 3 ? true : false;
        adapter.getItems().clear();
        adapter.getItems().addAll(SessionMessagesCache.getMessages(10001));
        adapter.notifyDataSetChanged();
        ptrLayout.onRefreshComplete(adapter.isEmpty());
        if (lastCanSee) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // The right header icon opens FavoriteUI with 0.
        FavoriteUI.start(this, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // The visibility flag is cleared after super.finish runs.
        setVisible2(false);
    }

    public static boolean isVisible2() {
        return visible;
    }

    public static void setVisible2(boolean visible) {
        RoomNotifyUI.visible = visible;
    }
}
