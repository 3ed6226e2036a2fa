/*
 * Shows the conversation list tab. Sessions are read from SessionManager on a background thread
 * and copied on the UI thread into the list that backs PendingMsgAdapter. onCreateView, onResume
 * and the ids 40000025, 40060008 and 40130058 each trigger that reload, while 40130060 only
 * redraws the current rows. A tap opens the screen matching the row's item type, and a long press
 * offers delete or pin toggling. Becoming visible clears chat, invite and missed-call
 * notifications.
 */
package home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import call.CallLogUI;

import chatroom.core.RoomNotifyUI;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.AnalyticsManager;
import common.cache.NotificationHelper;
import common.stat.StatManager;
import common.ui.BaseFragment;

import group.GroupChatUI;
import group.chat.GroupChatManager;

import home.adapter.PendingMsgAdapter;

import java.util.ArrayList;
import java.util.List;

import message.ChatUI;
import message.InteractionNotifyUI;
import message.OfficialChatUI;
import message.SystemChatUI;
import message.item.CallLogItem;
import message.item.ChatMessageItem;
import message.item.InteractionNotice;
import message.item.MessageListItem;
import message.item.MessageSession;
import message.item.MessageStatus;
import message.item.OfficialMessageItem;
import message.item.RoomNotifyItem;
import message.item.SessionManager;
import message.item.SystemMessageItem;

/**
 * refresh(), from FrameworkUI.Refreshable, scrolls the list back to its first row.
 */
public class MessageUI35 extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FrameworkUI.Refreshable {

    private PendingMsgAdapter messageAdapter;
    /**
     * Created in onCreate and handed to PendingMsgAdapter. showMessages refills this same
     * instance, so the adapter sees the new rows.
     */
    private List<MessageListItem> messages;

    private ListView listView;
    private LinearLayout emptyView;

    private int[] messageIds = new int[]{
            40000025,
            40060008,
            40130058,
            40130060,
    };

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40000025:
            case 40060008:
                loadMessagesAsync();
                break;

            case 40130058:
                loadMessagesAsync();
                break;

            case 40130060:
                // Redraws the existing rows without reading SessionManager again.
                messageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayList<>();
        SessionManager.reportOnlineTimeIfEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ui_message_list, container, false);
        // A 10dp white header row spaces the list from the top. The header and footer occupy list
        // positions that carry no item.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 10.0f));
        ImageView header = new ImageView(getContext());
        header.setLayoutParams(layoutParams);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView = (LinearLayout) root.findViewById(R.id.message_list_empty);
        listView = (ListView) root.findViewById(R.id.list_message);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.custom_message_list_view_footer, null, false);
        listView.addFooterView(footer);
        // The adapter is bound to the shared messages list before any load runs.
        messageAdapter = new PendingMsgAdapter(getActivity(), messages);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.addHeaderView(header);

        registerMessages(messageIds);

        // First load. onResume loads again right after.
        loadMessagesAsync();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onFragmentResume(this);

        // The reload runs even when hidden, while notification clearing runs only when visible.
        loadMessagesAsync();

        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onFragmentPause(this);

        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onInvisible();
        } else {
            refreshData();
        }
    }

    public void onInvisible() {
    }

    /**
     * Clears chat notifications and cancels invite and missed-call ones each time the list becomes
     * visible.
     */
    public void refreshData() {
        NotificationHelper.clearChatNotification();
        NotificationHelper.cancelInviteNotification();
        NotificationHelper.cancelMissedCallNotification();
    }

    private void loadMessagesAsync() {
        // SessionManager is read on the common thread, and loadMessages posts the result back
        // through runOnUiThreadSafely.
        Dispatcher.runOnCommonThread(() -> loadMessages());
    }

    private void loadMessages() {
        final List<MessageListItem> localMessages = SessionManager.getAllSessions();
        runOnUiThreadSafely(() -> {
            showMessages(localMessages);
        });
    }

    /**
     * Mutates the adapter's list, so it runs on the UI thread. Zero sessions show only emptyView,
     * and one or more show only the list.
     */
    private void showMessages(List<MessageListItem> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        messageAdapter.notifyDataSetChanged();
        listView.setVisibility(this.messages.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(this.messages.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        if (listView.getAdapter().getCount() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MessageListItem item = null;
        try {
            // Header and footer positions yield null and return without action. A failed cast is
            // logged and treated the same way.
            item = (MessageListItem) adapterView.getItemAtPosition(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (item == null) {
            return;
        }

        if (item instanceof CallLogItem) {
            AnalyticsManager.addAnalyticsEvent(305);
            Intent intent = new Intent(getActivity(), CallLogUI.class);
            startActivity(intent);
        } else {
            // The item's getType() value is the id passed to the group and private chat screens.
            final int targetId = item.getType();
            // Types are tested in this order, and an item matching none of them does nothing.
            if (item instanceof MessageSession) {
                AnalyticsManager.addAnalyticsEvent(302);
                GroupChatUI.startWithMessage(getActivity(), targetId, GroupChatManager.getTempMessage(targetId), item.getCount());
            } else if (item instanceof SystemMessageItem) {
                AnalyticsManager.addAnalyticsEvent(306);
                SystemChatUI.open(getActivity());
            } else if (item instanceof RoomNotifyItem) {
                AnalyticsManager.addAnalyticsEvent(307);
                RoomNotifyUI.start(getActivity());
            } else if (item instanceof OfficialMessageItem) {
                AnalyticsManager.addAnalyticsEvent(304);
                OfficialChatUI.launch(getActivity());
            } else if (item instanceof InteractionNotice) {
                AnalyticsManager.addAnalyticsEvent(317);
                InteractionNotifyUI.launch(getActivity());
            } else if (item instanceof ChatMessageItem) {
                AnalyticsManager.addAnalyticsEvent(303);
                ChatUI.startWithCalling(getActivity(), targetId, false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final MessageListItem item;
        try {
            item = (MessageListItem) adapterView.getItemAtPosition(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (item == null) {
            return false;
        }
        // The second option's label reflects the current pin state: pinned rows offer to cancel,
        // others offer to pin.
        String topStr = item.isPinned() ? getActivity().getString(R.string.message_placed_top_cancel) : getActivity().getString(R.string.message_placed_top);
        String[] entry = new String[2];
        entry[0] = getActivity().getString(R.string.common_delete);
        entry[1] = topStr;
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(entry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        try {
                            // Index errors from clearing are logged and swallowed, and this path
                            // does not reload the list.
                            SessionManager.clearSession(item);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Toggle the pinned state of the session.
                        MessageStatus messageStatus = new MessageStatus();
                        // The new status holds the inverted pin flag and the current time.
                        // saveTopic persists it, and the list reloads to show the change.
                        messageStatus.setFlag(!item.isPinned());
                        messageStatus.setTimestamp(System.currentTimeMillis());
                        messageStatus.setUnreadCount(item.getType());
                        SessionManager.saveTopic(messageStatus);
                        loadMessagesAsync();
                    default:
                        break;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Returning true consumes the long press, so no item click follows.
        return true;
    }

}
