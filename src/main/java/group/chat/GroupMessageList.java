/*
 * Keeps an in-memory window of one group's messages, filled from the local database and from
 * batches handed to mergeMessages. The constructor loads the five newest stored messages and then,
 * on the common thread, sets a pending backlog from the unread count. loadMore, loadHistoryAsync,
 * mergeMessages and prependMessages insert older pages at the front, and addMessage appends at the
 * end. Writes to the message list and the removed-id set lock on that collection itself. Each
 * result is announced through MessageProxy with the group id.
 */
package group.chat;

import app.database.FunctionDatabase;
import app.db.tables.GroupDeletedMessageTable;
import app.db.tables.GroupListTable;
import app.db.tables.GroupMessageTable;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import message.content.ChatMessage;
import message.content.GiftMessage3;
import message.content.GroupMessage;
import message.content.TipsData;

public class GroupMessageList {
    /**
     * Index 0 holds the oldest loaded message because older pages are sorted and inserted at the
     * front while addMessage appends at the end.
     */
    private final List<GroupMessage> messages = new ArrayList<>();
    /**
     * Ids from the deleted-message table plus ids deleted through deleteMessage; mergeMessages
     * skips these.
     */
    private final Set<Long> removedIds = new HashSet<>();
    private boolean hasMore;
    /**
     * Unread messages beyond the first five, capped at 195; mergeMessages counts it down and
     * requestSync sends it as the count.
     */
    private int remaining;
    private int groupId;
    /**
     * Cleared once a merged message reaches the clear point; otherwise set by the last message
     * mergeMessages accepted.
     */
    private boolean canLoadMore;
    private Comparator<GroupMessage> comparator = (msg1, msg2) -> compareMessages(msg1, msg2);

    public GroupMessageList(int groupId) {
        this.groupId = groupId;
        canLoadMore = true;
        hasMore = true;
        reload();
    }

    /**
     * Orders by message id ascending and breaks ties by seq: ids 10 and 12 put 10 first, and two
     * messages with id 10 and seqs 3 and 5 put seq 3 first.
     */
    private static int compareMessages(GroupMessage msg1, GroupMessage msg2) {
        if (msg1.getMessageId() != msg2.getMessageId()) {
            return Long.compare(msg1.getMessageId(), msg2.getMessageId());
        }

        return msg1.getSeq() - msg2.getSeq();
    }

    /**
     * The database load runs on the caller's thread; only the unread count is queued on the common
     * thread.
     */
    public void reload() {
        loadFromDatabase();
        initPending();
    }

    public List<GroupMessage> getMessages() {
        return messages;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void loadAsync() {
        Dispatcher.runOnCommonThread(() -> loadFromDatabase());
    }

    /**
     * Refreshes the deleted ids first, then replaces the list with at most five stored messages,
     * passing the largest possible id and seq as anchors.
     */
    private void loadFromDatabase() {
        Set<Long> deleted = DatabaseManager.getDataTable(FunctionDatabase.class, GroupDeletedMessageTable.class).getDeletedMessageIds(groupId);
        synchronized (removedIds) {
            removedIds.clear();
            removedIds.addAll(deleted);
        }
        int limit = 5;
        List<GroupMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMessagesBefore(groupId, Long.MAX_VALUE, Integer.MAX_VALUE, limit);
        Collections.sort(list, comparator);

        synchronized (messages) {
            messages.clear();
            messages.addAll(list);
        }
        // An empty list keeps hasMore true so that a later loadMore still tries the server.
        if (messages.isEmpty()) {
            hasMore = true;
        } else {
            long clearId = DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).getLastClearSmsId(groupId);
            // True only if an id lies between the clear point and the oldest loaded id: with clear
            // id 100, an oldest id of 101 gives false and 102 gives true.
            hasMore = getMinMessageId() - 1 > clearId;
        }

        MessageProxy.sendMessage(40130030, groupId);
    }

    public void loadMoreAsync() {
        Dispatcher.runOnCommonThread(() -> loadMore());
    }

    /**
     * Picks one of three paths: page older messages, fetch history from the top for an empty list,
     * or report that nothing older exists.
     */
    private void loadMore() {
        if (!messages.isEmpty() && canLoadMore) {
            long id = getMinMessageId();
            int limit = 20;
            boolean ping = NetworkHelper.isConnected(AppUtils.getContext());
            // Offline, up to 20 rows older than the oldest id and seq come from the database.
            // Online, only the server request is sent, and this method adds nothing to the list.
            if (!ping || !canLoadMore) {
                int seq = getMinSeq();
                List<GroupMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMessagesBefore(groupId, id, seq, limit);
                Collections.sort(list, comparator);
                // hasMore is set only when a full page of `limit` rows came back.
                hasMore = list.size() >= limit;
                synchronized (messages) {
                    messages.addAll(0, list);
                }
                // The notification carries the number of rows prepended.
                MessageProxy.sendMessage(40130016, groupId, list.size());
            } else {
                GroupRequest.getGroupHistorySms(groupId, id);
            }
            return;
        }

        // With nothing loaded and no clear point recorded, history is requested from the newest
        // end by passing Long.MAX_VALUE.
        if (DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).getLastClearSmsId(groupId) <= 0 && canLoadMore) {
            boolean ping = NetworkHelper.isConnected(AppUtils.getContext());
            if (ping) {
                GroupRequest.getGroupHistorySms(groupId, Long.MAX_VALUE);
            } else {
                MessageProxy.sendMessage(40130016, groupId);
            }
            return;
        }

        // Reached when the list is empty and a clear point exists, or when canLoadMore is false.
        hasMore = false;
        MessageProxy.sendMessage(40130016, groupId);
    }

    /**
     * Works like the offline branch of loadMore but uses the caller's limit: asking for 20 and
     * getting 12 sets hasMore to false.
     */
    public void loadHistoryAsync(final int limit) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int seq = getMinSeq();
                List<GroupMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMessagesBefore(groupId, getMinMessageId(), seq, limit);
                Collections.sort(list, comparator);
                hasMore = list.size() >= limit;
                synchronized (messages) {
                    messages.addAll(0, list);
                }
                MessageProxy.sendMessage(40130059, groupId);
            }
        });
    }

    /**
     * Appends without sorting and without checking the removed ids.
     */
    public void addMessage(GroupMessage msg) {
        synchronized (messages) {
            messages.add(msg);
        }
    }

    public List<GroupMessage> mergeMessages(int groupId, boolean fromServer, List<GroupMessage> list) {
        // The clear point is read for this list's group, while fillMessageContent gets the groupId
        // argument.
        long clearId = DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).getLastClearSmsId(this.groupId);
        List<GroupMessage> extraList = new ArrayList<>();
        for (GroupMessage msg : list) {
            if (removedIds.contains(msg.getMessageId())) {
                continue;
            }

            // The first message at or below the clear point stops the loop, drops the rest of the
            // batch and blocks further loads.
            if (msg.getMessageId() <= clearId) {
                canLoadMore = false;
                break;
            }

            // Each accepted message sets canLoadMore again: true for a local batch, false for a
            // server batch.
            canLoadMore = !fromServer;

            GroupChatManager.fillMessageContent(groupId, msg);

            TipsData tipsData = msg.getContent(TipsData.class);
            // Tips of tips type 1 show the sender's name in the highlight colour.
            if (tipsData != null && tipsData.getTipsType() == 1) {
                tipsData.setContent(msg.getSenderName());
                tipsData.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }

            extraList.add(msg);

            remaining--;
        }

        // Accepting more messages than were pending would go negative, for example 3 pending minus
        // 5 accepted gives -2, so the count is clamped to 0.
        if (remaining < 0) {
            remaining = 0;
        }

        // Only the accepted messages are sorted and prepended, and they are also the ones
        // returned.
        Collections.sort(extraList, comparator);

        synchronized (messages) {
            messages.addAll(0, extraList);
        }

        return extraList;
    }

    /**
     * Inserts the list as given, with no sorting or filtering, and drops the pending count to
     * zero.
     */
    public void prependMessages(List<GroupMessage> list) {
        remaining = 0;

        synchronized (messages) {
            messages.addAll(0, list);
        }
    }

    private void initPending() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int count = DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).getNewSmsCount(groupId);
                int limit = 5;
                // Five messages are already loaded, so only the excess is pending: a count of 30
                // gives 25, and 300 gives 195 after the cap; at five or fewer, nothing is set or
                // sent.
                if (count > limit) {
                    remaining = count - limit;
                    if (remaining > 195) {
                        remaining = 195;
                    }
                    MessageProxy.sendMessage(40130029, groupId);
                }

                // Runs whatever the unread count is.
                GroupManager.clearMemberIds(groupId);
            }
        });
    }

    public int getRemaining() {
        return remaining;
    }

    public void requestSync() {
        // If nothing is loaded, this anchor is Long.MAX_VALUE.
        long id = getMinMessageId();
        GroupRequest.getGroupSmsCache(groupId, id, remaining);
    }

    /**
     * Linear scan that returns the first match by message id, or null.
     */
    public GroupMessage findById(long id) {
        synchronized (messages) {
            for (GroupMessage msg : messages) {
                if (msg.getMessageId() == id) {
                    return msg;
                }
            }

            return null;
        }
    }

    public GroupMessage findBySmsId(long smsId) {
        return findById(smsId);
    }

    public GroupMessage findMessage(long msgId) {
        return findById(msgId);
    }

    /**
     * Matches on local id instead of message id.
     */
    public GroupMessage findByCode(int code) {
        synchronized (messages) {
            for (GroupMessage msg : messages) {
                if (msg.getLocalId() == code) {
                    return msg;
                }
            }

            return null;
        }
    }

    // Smallest positive message id, skipping messages of type 1001
    private long getMinMessageId() {
        // Returns Long.MAX_VALUE when no message qualifies, and loadMore and requestSync then send
        // that as the anchor.
        synchronized (messages) {
            long minId = Long.MAX_VALUE;
            for (ChatMessage msg : messages) {
                if (msg.getType() == 1001) {
                    continue;
                }

                if (msg.getMessageId() > 0 && msg.getMessageId() < minId) {
                    minId = msg.getMessageId();
                }
            }

            return minId;
        }
    }

    // Smallest positive seq, skipping messages of type 1001
    private int getMinSeq() {
        // Returns Integer.MAX_VALUE when no message qualifies.
        synchronized (messages) {
            int minSeq = Integer.MAX_VALUE;
            for (GroupMessage msg : messages) {
                if (msg.getType() == 1001) {
                    continue;
                }

                if (msg.getSeq() > 0 && msg.getSeq() < minSeq) {
                    minSeq = msg.getSeq();
                }
            }

            return minSeq;
        }
    }

    public void removeMessage(GroupMessage target) {
        synchronized (messages) {
            // Walks backwards so that a removal does not shift entries still to be visited, and
            // removes every entry with the target's local id.
            for (int i = messages.size() - 1; i >= 0; i--) {
                GroupMessage msg = messages.get(i);
                if (msg.getLocalId() == target.getLocalId()) {
                    messages.remove(i);
                }
            }

            MessageProxy.sendMessage(40070001, groupId);
        }
    }

    public void deleteMessage(long anchorId) {
        // The id goes into removedIds even if no loaded message has it, so later merges still skip
        // it.
        GroupMessage msg = findById(anchorId);
        synchronized (messages) {
            messages.remove(msg);
        }

        synchronized (removedIds) {
            removedIds.add(anchorId);
        }

        MessageProxy.sendMessage(40130012, groupId);
    }

    public long clearAll() {
        // Returns the id of the last, newest entry, or 0 if the list was empty: a list ending with
        // id 500 returns 500.
        long anchor = 0;
        if (!messages.isEmpty()) {
            synchronized (messages) {
                anchor = messages.get(messages.size() - 1).getMessageId();
            }
        }

        synchronized (messages) {
            messages.clear();
        }

        synchronized (removedIds) {
            removedIds.clear();
        }

        GroupManager.clearMemberIds(groupId);

        MessageProxy.sendMessage(40130012, groupId);

        // The pending count resets before the count notification so that listeners read zero.
        remaining = 0;
        MessageProxy.sendMessage(40130029, groupId);

        return anchor;
    }

    public void cancelRecall(long msgId) {
        synchronized (messages) {
            // Cancels every gift content that targets msgId; the messages themselves stay in the
            // list.
            for (ChatMessage msg : messages) {
                GiftMessage3 giftMsg = msg.getContent(GiftMessage3.class);
                if (giftMsg != null && giftMsg.getTargetMessageId() == msgId) {
                    giftMsg.cancel();
                }
            }
        }
    }
}
