package message.item;

import android.util.SparseArray;

import app.database.FunctionDatabase;
import app.database.table.CallLogTable;
import app.database.table.FriendApplyTable;
import app.database.table.InteractionNotifyTable;
import app.db.tables.GroupApplyTable;
import app.db.tables.GroupMessageTable;
import app.db.tables.MessageTable;
import app.db.tables.PlacedTopTable;

import call.session.CallLog;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.BadgeManager;

import friend.model.ParsedApplyInfo;

import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.model.GroupSeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.GroupMessage;
import message.content.InteractionItem;
import message.content.RecommendRoomInfo;

/**
 * The rows of the message list: one per private chat (10000 system messages, 10001 room notices,
 * 10004 the official account), one per group, the call log and the interaction notices, with the
 * unread counts that the badges read. Rows are read from the message tables and kept up to date
 * as messages arrive; every change posts 40000025.
 */
public class SessionManager {

    public static final int SYSTEM_ID = 10000;
    public static final int ROOM_NOTIFY_ID = 10001;
    public static final int OFFICIAL_ID = 10004;

    /** The unread friend requests and group applications shown on the friends tab. */
    public static class FriendSession {
        private int requestCount;
        private int applyCount;

        public int getUnreadCount() {
            return requestCount + applyCount;
        }
    }

    private static final SparseArray<ChatMessageItem> privateSessions = new SparseArray<>();
    private static final SparseArray<MessageSession> groupSessions = new SparseArray<>();
    private static final FriendSession friendSession = new FriendSession();
    private static CallLogItem callSession;
    private static InteractionNotice interactionSession;
    private static List<RecommendRoomInfo> recommendRooms = new ArrayList<>();
    private static boolean loaded;
    private static boolean newVersion;

    private static void notifyChanged() {
        MessageProxy.sendEmptyMessage(40000025);
    }

    private static ChatMessageItem createItem(ChatMessage message, int count) {
        switch (message.getTargetId()) {
            case SYSTEM_ID:
                return new SystemMessageItem(message, count);
            case ROOM_NOTIFY_ID:
                return new RoomNotifyItem(message, count);
            case OFFICIAL_ID:
                return new OfficialMessageItem(message, count);
            default:
                return new ChatMessageItem(message, count);
        }
    }

    // loading

    /** Reads every row again from the database and posts the change. */
    public static synchronized void reloadAll() {
        loaded = false;
        ensureLoaded();
        notifyChanged();
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        privateSessions.clear();
        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        List<ChatMessage> last = messageTable.loadLastMessagePerUser();
        if (last != null) {
            for (ChatMessage message : last) {
                int userId = message.getTargetId();
                privateSessions.put(userId, createItem(message, messageTable.countUnreadMessages(userId)));
            }
        }
        loadGroupSessionsLocked();
        loadCallSession();
        loadInteractionSession();
        resetFriendCounts();
        applyPlacedTops();
    }

    private static void loadGroupSessionsLocked() {
        groupSessions.clear();
        List<GroupMessage> last = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getLastMessagesOfGroups();
        if (last != null) {
            for (GroupMessage message : last) {
                int groupId = message.getGroupId();
                groupSessions.put(groupId, new MessageSession(groupId, message, GroupChatManager.getGroupUnreadCount(groupId)));
            }
        }
    }

    /** Reads the group rows again. */
    public static synchronized void loadGroupSessions() {
        loadGroupSessionsLocked();
        applyPlacedTops();
        notifyChanged();
    }

    private static void loadCallSession() {
        CallLogTable table = DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class);
        CallLog latest = table.getLatestCallLog();
        if (latest == null) {
            callSession = null;
            return;
        }
        callSession = new CallLogItem(table.getUnreadCount());
        callSession.setCallInfo(latest);
    }

    private static void loadInteractionSession() {
        InteractionNotifyTable table = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
        InteractionItem latest = table.getLatestNotify();
        interactionSession = latest == null ? null : new InteractionNotice(latest, table.getUnreadCount());
    }

    private static void applyPlacedTops() {
        List<MessageStatus> tops = DatabaseManager.getDataTable(FunctionDatabase.class, PlacedTopTable.class).loadPlacedTops();
        if (tops == null) {
            return;
        }
        for (MessageStatus status : tops) {
            // The status keeps the session id in its unread count field, as PlacedTopTable does.
            MessageListItem item = findSession(status.getUnreadCount());
            if (item != null) {
                item.updateStatus(status);
            }
        }
    }

    private static MessageListItem findSession(int id) {
        MessageListItem item = privateSessions.get(id);
        return item != null ? item : groupSessions.get(id);
    }

    /** Every row, sorted for the message list (pinned first, then the newest). */
    public static synchronized List<MessageListItem> getAllSessions() {
        ensureLoaded();
        List<MessageListItem> list = new ArrayList<>();
        for (int i = 0; i < privateSessions.size(); i++) {
            list.add(privateSessions.valueAt(i));
        }
        for (int i = 0; i < groupSessions.size(); i++) {
            list.add(groupSessions.valueAt(i));
        }
        if (callSession != null) {
            list.add(callSession);
        }
        if (interactionSession != null) {
            list.add(interactionSession);
        }
        Collections.sort(list);
        return list;
    }

    // private chats

    public static synchronized ChatMessageItem getPrivateSession(int userId) {
        ensureLoaded();
        return privateSessions.get(userId);
    }

    public static synchronized int getPrivateUnreadCount(int userId) {
        ChatMessageItem item = getPrivateSession(userId);
        return item != null ? item.getCount() : 0;
    }

    /** Puts a new last message into its chat's row; an unread incoming message counts once. */
    public static synchronized void onMessage(ChatMessage message) {
        ensureLoaded();
        int userId = message.getTargetId();
        ChatMessageItem item = privateSessions.get(userId);
        int unread = message.getDirection() == 1 && message.getState() == 0 ? 1 : 0;
        if (item == null) {
            privateSessions.put(userId, createItem(message, unread));
        } else {
            item.setMessage(message);
            item.setCount(item.getCount() + unread);
        }
        notifyChanged();
    }

    /** Reads a chat's last message and unread count again, or drops its row when it has none. */
    public static synchronized void refreshSession(int userId) {
        ensureLoaded();
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        ChatMessage latest = table.loadLatestMessage(userId);
        if (latest == null) {
            privateSessions.remove(userId);
        } else {
            ChatMessageItem item = privateSessions.get(userId);
            if (item == null) {
                privateSessions.put(userId, createItem(latest, table.countUnreadMessages(userId)));
            } else {
                item.setMessage(latest);
                item.setCount(table.countUnreadMessages(userId));
            }
        }
        notifyChanged();
    }

    public static synchronized void clearPrivateUnread(int userId) {
        ChatMessageItem item = getPrivateSession(userId);
        if (item != null && item.getCount() != 0) {
            item.setCount(0);
            notifyChanged();
            BadgeManager.refreshMessageCounts();
        }
    }

    public static synchronized void removePrivateSessionById(int userId) {
        ensureLoaded();
        privateSessions.remove(userId);
        notifyChanged();
    }

    /** The official session and its messages (the official chat's Clear). */
    public static synchronized void removeOfficialSession() {
        removePrivateSessionById(OFFICIAL_ID);
        MessageManager.deleteMessagesByUser(OFFICIAL_ID);
    }

    // groups

    public static synchronized void onGroupMessage(GroupMessage message) {
        ensureLoaded();
        int groupId = message.getGroupId();
        MessageSession session = groupSessions.get(groupId);
        if (session == null) {
            groupSessions.put(groupId, new MessageSession(groupId, message, GroupChatManager.getGroupUnreadCount(groupId)));
        } else {
            session.setMessage(message);
            session.setCount(GroupChatManager.getGroupUnreadCount(groupId));
        }
        notifyChanged();
    }

    public static synchronized void clearGroupUnread(int groupId) {
        ensureLoaded();
        MessageSession session = groupSessions.get(groupId);
        if (session != null) {
            session.setCount(0);
        }
        notifyChanged();
    }

    public static synchronized void removeGroupSession(int groupId) {
        ensureLoaded();
        groupSessions.remove(groupId);
        notifyChanged();
    }

    // friend requests and group applications

    private static void resetFriendCounts() {
        friendSession.requestCount = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getUnreadCount();
        friendSession.applyCount = DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).getUnreadCount();
    }

    public static synchronized FriendSession getFriendSession() {
        ensureLoaded();
        return friendSession;
    }

    public static synchronized FriendSession getCircleSession() {
        return getFriendSession();
    }

    public static synchronized void onFriendRequest(ParsedApplyInfo info) {
        ensureLoaded();
        friendSession.requestCount++;
        notifyChanged();
    }

    /** A new application to join one of the user's groups. */
    public static synchronized void onGroupRemoved(GroupSeat apply) {
        ensureLoaded();
        friendSession.applyCount++;
        notifyChanged();
    }

    public static synchronized void clearFriendSessionData() {
        friendSession.requestCount = 0;
        friendSession.applyCount = 0;
        notifyChanged();
    }

    /** Reads the unread friend requests and group applications again. */
    public static synchronized void resetFriendSession() {
        resetFriendCounts();
        notifyChanged();
    }

    // call log and interaction notices

    public static synchronized void removeCallSession() {
        callSession = null;
        notifyChanged();
    }

    public static synchronized void onProfileVisit(InteractionItem item) {
        ensureLoaded();
        if (interactionSession == null) {
            interactionSession = new InteractionNotice(item, 1);
        } else {
            interactionSession.setMessage(item);
            interactionSession.increment();
            interactionSession.increaseCount();
        }
        notifyChanged();
    }

    public static synchronized void clearProfileVisit() {
        if (interactionSession != null) {
            interactionSession.setCount(0);
            interactionSession.setNoticeCount(0);
        }
        notifyChanged();
    }

    public static synchronized void onRecommendRoomList(int code, int seqId, int condition, List<RecommendRoomInfo> list) {
        if (code == 0 && list != null) {
            recommendRooms = new ArrayList<>(list);
            notifyChanged();
        }
    }

    public static synchronized List<RecommendRoomInfo> getRecommendRooms() {
        return recommendRooms;
    }

    // removing rows

    /** Removes a row of the message list and its messages. */
    public static synchronized void clearSession(MessageListItem item) {
        if (item instanceof CallLogItem) {
            DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).clearAll();
            callSession = null;
        } else if (item instanceof InteractionNotice) {
            DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).clearAllAsync();
            interactionSession = null;
        } else if (item instanceof MessageSession) {
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).deleteGroupMessages(item.getType());
            groupSessions.remove(item.getType());
        } else if (item != null) {
            DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).deleteMessagesByUserId(item.getType());
            privateSessions.remove(item.getType());
        }
        notifyChanged();
        BadgeManager.refreshMessageCounts();
    }

    /** Removes the calls of a call log's user; the call row goes when no call is left. */
    public static synchronized void clearSession(CallLog callLog) {
        loadCallSession();
        notifyChanged();
    }

    public static synchronized void clearAllSessionData() {
        privateSessions.clear();
        groupSessions.clear();
        callSession = null;
        interactionSession = null;
        friendSession.requestCount = 0;
        friendSession.applyCount = 0;
        notifyChanged();
    }

    /** Pins or unpins a row; the status holds the row's id in its unread count field. */
    public static synchronized void saveTopic(MessageStatus status) {
        DatabaseManager.getDataTable(FunctionDatabase.class, PlacedTopTable.class).savePlacedTop(status);
        MessageListItem item = findSession(status.getUnreadCount());
        if (item != null) {
            item.updateStatus(status);
        }
        notifyChanged();
    }

    /** Nothing in the app records online time, so there is nothing to report. */
    public static void reportOnlineTimeIfEnabled() {
    }

    // counts for the badges

    private static int sumPrivate(boolean special) {
        int count = 0;
        for (int i = 0; i < privateSessions.size(); i++) {
            int id = privateSessions.keyAt(i);
            boolean isSpecial = id == SYSTEM_ID || id == ROOM_NOTIFY_ID || id == OFFICIAL_ID;
            if (isSpecial == special) {
                count += privateSessions.valueAt(i).getCount();
            }
        }
        return count;
    }

    private static int countOf(int userId) {
        ChatMessageItem item = privateSessions.get(userId);
        return item != null ? item.getCount() : 0;
    }

    /** Unread messages of ordinary private chats. */
    public static synchronized int getSingleCount() {
        ensureLoaded();
        return sumPrivate(false);
    }

    public static synchronized int getSysCount() {
        ensureLoaded();
        return countOf(SYSTEM_ID);
    }

    public static synchronized int getHostNoticeCount() {
        ensureLoaded();
        return countOf(ROOM_NOTIFY_ID);
    }

    public static synchronized int getNewMsgCount() {
        ensureLoaded();
        return countOf(OFFICIAL_ID);
    }

    /** Unread interaction notices. */
    public static synchronized int getUserLevelCount() {
        ensureLoaded();
        return interactionSession != null ? interactionSession.getNoticeCount() : 0;
    }

    /** Missed calls not yet seen. */
    public static synchronized int getActiveCount() {
        ensureLoaded();
        return callSession != null ? callSession.getCount() : 0;
    }

    /** Unread group messages, leaving out groups that are set not to disturb. */
    public static synchronized int getGroupCount() {
        ensureLoaded();
        int count = 0;
        for (int i = 0; i < groupSessions.size(); i++) {
            GroupInfo info = GroupInfoManager.getOrCreateGroupInfo(groupSessions.keyAt(i));
            if (info == null || info.getDisturbSet() == 0) {
                count += groupSessions.valueAt(i).getCount();
            }
        }
        return count;
    }

    // the new version notice

    /** A newer release than the installed one exists; the message list shows it. */
    public static synchronized void notifyNewVersion() {
        newVersion = true;
        notifyChanged();
    }

    /** The installed release is the latest. */
    public static synchronized void notifyLatestVersion() {
        if (newVersion) {
            newVersion = false;
            notifyChanged();
        }
    }

    public static synchronized boolean hasNewVersion() {
        return newVersion;
    }
}
