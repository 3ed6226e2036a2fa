/*
 * Holds one session's messages in memory, oldest first, and pages them in from MessageTable.
 * loadLatest replaces the list with the newest page of 10 rows, and loadMore prepends pages of 20
 * older rows, using a cursor taken from the oldest loaded row. Both run on the common thread and
 * post 40070021 when done. Received, replaced and removed messages change the list under its own
 * lock, and updateMediaState also writes the changed data back to the table.
 */
package message.chat;

import android.content.ContentValues;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import message.content.ChatMessage;
import message.content.TipsData;

/**
 * 表示同一个会话下的所有聊天消息，包括加载本地消息，
 * 以及将收到的消息更新到内存
 */

public class SessionMessages {
    private int sessionId;
    /**
     * True when the last query returned a full page (10 or 20 rows), so an older page may exist;
     * it is written on the common thread without a lock.
     */
    private boolean hasMore;

    /**
     * Guarded by synchronizing on itself. getMessages returns this live list, so readers need the
     * same lock while iterating.
     */
    private final List<ChatMessage> messages = new ArrayList<>();

    /**
     * Seq id and time of the oldest row loaded so far, passed to loadMessages as the paging
     * position.
     */
    private int cursorSeqId;

    private int cursorTime;

    /**
     * Starts an asynchronous load, so a new instance stays empty until queryLatest finishes.
     */
    public SessionMessages(int sessionId) {
        this.sessionId = sessionId;
        refresh();
    }

    public void refresh() {
        loadLatest();
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void loadLatest() {
        Dispatcher.runOnCommonThread(() -> queryLatest());
    }

    private void queryLatest() {
        List<ChatMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadMessages(sessionId, 0, 0, 10);
        // A full page of 10 sets hasMore; 9 or fewer rows clear it.
        hasMore = list.size() == 10;
        if (list.size() > 0) {
            // Index 0 is the oldest row, since loadMore prepends its pages ahead of it, and it
            // becomes the cursor for the next page. An empty result leaves the previous cursor in
            // place.
            cursorSeqId = list.get(0).getSeqId();
            cursorTime = list.get(0).getTime();
        }

        synchronized (this.messages) {
            messages.clear();
            messages.addAll(list);
        }

        // The final flag is true for this full reload and false for the page loadMore adds.
        MessageProxy.sendMessage(40070021, sessionId, true);
    }

    public void loadMore() {
        // With nothing in memory there is no cursor yet, so the newest page is loaded instead.
        if (messages.isEmpty()) {
            loadLatest();
            return;
        }
        // 加载旧数据
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).
                        loadMessages(sessionId, cursorSeqId, cursorTime, 20);
                hasMore = list.size() == 20;
                if (list.size() > 0) {
                    cursorSeqId = list.get(0).getSeqId();
                    cursorTime = list.get(0).getTime();
                }

                synchronized (messages) {
                    // 从最新的一条开始，去掉与内存中最早消息重复的部分，遇到不重复的即停止
                    List<ChatMessage> spliceList = new ArrayList<>();
                    // Each loaded message, newest first, is compared with memory from its start.
                    // An equal time with an equal msgId marks a duplicate, an equal time with
                    // another msgId moves on, and a different time ends the search. Example:
                    // memory [A t=100, B t=100, C t=105] and page [X t=90, A t=100] drop A, then X
                    // stops the scan and [X] is prepended.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        boolean isFind = false;
                        ChatMessage chatMessage = list.get(i);
                        Iterator<ChatMessage> iterator = messages.iterator();
                        while (iterator.hasNext()) {
                            ChatMessage inMessages = iterator.next();
                            if (inMessages.getTime() == chatMessage.getTime()) {
                                if (inMessages.getMsgId() == chatMessage.getMsgId()) {
                                    spliceList.add(chatMessage);
                                    isFind = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!isFind) {
                            break;
                        }
                    }
                    list.removeAll(spliceList);
                    messages.addAll(0, list);
                }
                // The count sent is the number actually prepended after duplicates were dropped.
                MessageProxy.sendMessage(40070021, sessionId, list.size(), false);
            }
        });
    }

    /**
     * 收到新的消息时，插入内存中
     */
    public void addMessage(ChatMessage message) {
        synchronized (messages) {
            messages.add(message);
        }
    }


    /**
     * Puts a message at the oldest end of the list.
     */
    public void prependMessage(ChatMessage message) {
        synchronized (messages) {
            messages.add(0, message);
        }
    }

    /**
     * 查找消息
     */
    public ChatMessage findByMsgId(long msgId) {
        synchronized (messages) {
            for (ChatMessage message : messages) {
                if (message.getMsgId() == msgId) {
                    return message;
                }
            }
        }
        return null;
    }

    public ChatMessage findBySeqId(final int seqId) {
        synchronized (messages) {
            for (ChatMessage message : messages) {
                if (message.getSeqId() == seqId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * 替换消息
     */
    public void replaceMessage(long oldMsgId, ChatMessage newMessage) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId() == oldMsgId) {
                    messages.set(i, newMessage);
                }
            }
            // Every entry with oldMsgId is replaced, and 40070001 is posted even when none
            // matched.
            MessageProxy.sendMessage(40070001, sessionId);
        }
    }

    public void removeMessage(ChatMessage message) {
        synchronized (messages) {
            Iterator<ChatMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                ChatMessage next = iterator.next();
                // Matching uses equals, so every equal entry is removed; the notification is
                // posted either way.
                if (next.equals(message)) {
                    iterator.remove();
                }
            }
            MessageProxy.sendMessage(40070001, sessionId);
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public void updateMediaState(int seqId, int flag) {
        synchronized (messages) {
            // Scans from the newest end and updates only the first type-1003 message that carries
            // TipsData. Memory changes now; the data column is written later on the common thread.
            // seqId is not compared: ChatUI passes 40070026's arg1 there, the deal's result code.
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = messages.get(i);
                if (chatMessage.getMsgType() == 1003) {
                    ChatMessage message = messages.get(i);
                    TipsData tipsData = message.getContent(TipsData.class);
                    if (null != tipsData) {
                        tipsData.setFlag(flag);
                        MessageProxy.sendMessage(40070001, sessionId);

                        final ContentValues values = new ContentValues();
                        // The data column is serialized now, after setFlag, so the later write
                        // stores the new flag.
                        values.put("data", message.getData());
                        Dispatcher.runOnCommonThread(() -> updateMessageRow(message, values));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Writes the row selected by the message's seq id in MessageTable.
     */
    private static void updateMessageRow(ChatMessage message, ContentValues values) {
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class)
                .updateMessageBySeqId(message.getSeqId(), values);
    }

}
