/*
 * Keeps the in-memory message lists of group chats in a cache keyed by group id, and routes
 * outgoing and incoming group messages through that cache, the message database tables and the
 * session list. An outgoing message gets its ids on a worker thread, is added to its cached list,
 * and is stored in the database. It is then either handed to the upload manager for an attachment,
 * or sent with GroupRequest under a ten-second transaction. The server reply in onGroupSmsSent, or
 * the upload result in updateMessageText, ends that transaction and settles the message state.
 * pendingMessages, keyed by sequence id, is the state shared by the send path, the transaction
 * callbacks and recall handling. Other static fields track the current group, the voice room
 * listener and a voice join deferred until the chat room is left.
 */
package group.chat;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import app.db.tables.GroupDeletedMessageTable;
import app.db.tables.GroupListTable;
import app.db.tables.GroupMessageTable;
import app.db.tables.GroupSmsTable;

import app.database.FunctionDatabase;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.GroupRequest;
import api.net.AttachmentApi;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.cache.NotificationHelper;
import common.cache.PathUtil;
import common.model.ObjectRef;

import group.model.GroupVoiceRoom;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import message.chat.MessageManager;
import message.chat.MessageUtils;
import message.chat.SessionMessagesCache;
import message.voice.upload.UploadManager;
import message.content.AttachmentData;
import message.content.BubbleMessageInfo;
import message.content.FocusInfo;
import message.content.GiftMessage2;
import message.content.GiftMessage3;
import message.content.GroupMessage;
import message.content.TipsData;
import message.content.ChatMessage;
import message.item.SessionManager;
import privilege.data.store.PrivilegeStore;

public class GroupChatManager {
    /**
     * Group the user is in: set by enterGroup or setCurrentGroupId, reset to 0 by leaveGroup, and
     * used by flushPendingSync as the target of a deferred voice join.
     */
    private static int currentGroupId;
    /**
     * Voice room supplied by setGroupListener. When it is open, syncGroupMessages joins its room,
     * and refreshGroup queries its members through its room id.
     */
    private static GroupVoiceRoom groupListener;
    /**
     * True only while the cache yields a live list for the group; handleGroupMessages treats false
     * as the case for GroupManager.addMemberCount and a possible notification.
     */
    public static boolean isGroupLoaded(int groupId){
        return getCachedGroup(groupId) != null;
    }

    /**
     * Returns null both when no reference is cached and when the cached reference no longer yields
     * a list. Callers must therefore null-check; the helpers below look the entry up again rather
     * than keeping the first result.
     */
    public static GroupMessageList getCachedGroup(int groupId){
        if (groupCache.get(groupId) != null){
            return groupCache.get(groupId) != null ? groupCache.get(groupId).get() : null;
        }
        return null;
    }

    /**
     * A live cached list is held again and reloaded before being returned. Otherwise a new list is
     * wrapped in an ObjectRef built with true, held once and stored, replacing any entry whose
     * list was gone.
     */
    public static GroupMessageList getOrCreateGroup(int groupId){
        ObjectRef<GroupMessageList> groupMessageListCachedValue = groupCache.get(groupId);
        if (groupMessageListCachedValue != null && groupMessageListCachedValue.get() != null){
            GroupMessageList messageList = groupMessageListCachedValue.hold();
            messageList.reload();
            return messageList;
        }else {
            GroupMessageList groupMessage = new GroupMessageList(groupId);
            ObjectRef<GroupMessageList> value = new ObjectRef<>(groupMessage, true);
            value.hold();
            groupCache.put(groupId,value);
            return groupMessage;
        }
    }

    /**
     * The cache entry is dropped only when its reference reports isStrong. The unread count is
     * cleared through GroupManager in every case, even when nothing was cached.
     */
    public static void releaseGroup(int groupId) {
        ObjectRef<GroupMessageList> groupMessageListCachedValue = groupCache.get(groupId);
        if (groupMessageListCachedValue != null && groupMessageListCachedValue.isStrong()) {
            groupCache.remove(groupId);
        }
        GroupManager.clearGroupUnread(groupId);
    }

    /**
     * With no cached list this reports true, the same answer as a cached list whose getHasMore is
     * true.
     */
    public static boolean isGroupLocked(int groupId){
        return getCachedGroup(groupId) != null ? getCachedGroup(groupId).getHasMore() : true;
    }

    /**
     * Keyed by sequence id, so a later message with the same sequence id replaces the earlier one.
     */
    public static void cachePendingMessage(GroupMessage groupMessage){
        pendingMessages.put(groupMessage.getSeqId(),groupMessage);
    }

    /**
     * A group with no cached list gives a new empty list, not null.
     */
    public static List<GroupMessage> getGroupMessages(int groupId){
        return getCachedGroup(groupId) != null ? getCachedGroup(groupId).getMessages() : new ArrayList<>();
    }

    /**
     * Like the forwarding helpers below, this does nothing for a group without a cached list; here
     * it starts the list's loadAsync.
     */
    public static void resetGroupUnread(int groupId){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).loadAsync();
        }
    }

    public static void flushGroupData(int groupId){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).loadMoreAsync();
        }
    }

    /**
     * unread is passed on unchanged as the argument of loadHistoryAsync.
     */
    public static void setGroupStatus(int groupId, int unread){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).loadHistoryAsync(unread);
        }
    }

    public static void addGroupMessage(int groupId,GroupMessage groupMessage){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).addMessage(groupMessage);
        }
    }

    public static void removeGroupMessage(int groupId,GroupMessage groupMessage){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).removeMessage(groupMessage);
        }
    }

    /**
     * Returns 0 for an uncached group, otherwise the list's getRemaining.
     */
    public static int getGroupUnreadCount(int groupId){
        return getCachedGroup(groupId) != null ? getCachedGroup(groupId).getRemaining() : 0;
    }

    public static void clearGroupCache(int groupId){
        if (getCachedGroup(groupId) != null){
            getCachedGroup(groupId).requestSync();
        }
    }

    /**
     * The cached list's mergeMessages decides which messages are kept, and only those are inserted
     * and counted. An uncached group stores nothing and returns 0.
     */
    public static int saveGroupMessages(int groupId,boolean from, List<GroupMessage> cache){
        if (getCachedGroup(groupId) != null) {
            List<GroupMessage> group = getCachedGroup(groupId).mergeMessages(groupId, from, cache);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessages(group);
            return group.size();
        }
        return 0;
    }
    
    /**
     * fillMessageContent runs on every message before the batch is inserted, so the stored rows
     * carry the local attachment paths. The cached list, if any, then receives the batch through
     * prependMessages.
     */
    public static void addGroupMessages(final int groupId, final List<GroupMessage> groupMessages) {
        for (GroupMessage groupMessage : groupMessages) {
            fillMessageContent(groupId, groupMessage);
            TipsData tipsData = groupMessage.getItem(TipsData.class);
            // A tips item with tips type 1 shows the sender's name in the highlight colour.
            if (tipsData != null && tipsData.getTipsType() == 1) {
                tipsData.setContent(groupMessage.getSenderName());
                tipsData.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }
        }
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessages(groupMessages);
        if (getCachedGroup(groupId) != null) {
            getCachedGroup(groupId).prependMessages(groupMessages);
        }
    }

    /**
     * Deletes one message by sms id on the common thread, in three steps: from the cached list,
     * then from the message table, and finally the id is recorded in the deleted-message table.
     */
    public static void addMessagesToGroup(int groupId, long smsId) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                if (getCachedGroup(groupId) != null){
                    getCachedGroup(groupId).deleteMessage(smsId);
                }
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).deleteMessageBySmsId(groupId, smsId);
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupDeletedMessageTable.class).addDeletedMessage(groupId, smsId);
            }
        });
    }

    public static void clearGroupMessages(int groupId) {
        // The clearing itself, including its database work, runs on the common thread rather than
        // on the caller's thread.
        Dispatcher.runOnCommonThread(() -> clearGroupMessagesNow(groupId));
    }

    /**
     * clearAll on the cached list returns an sms id, which is saved as the group's last-cleared
     * id. Without a cached list that id is not updated, but the stored messages and
     * deleted-message records are removed either way.
     */
    private static void clearGroupMessagesNow(final int groupId) {
        if (getCachedGroup(groupId) != null) {
            long lastSmsId = getCachedGroup(groupId).clearAll();
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).setLastClearSmsId(groupId, lastSmsId);
        }
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).deleteGroupMessages(groupId);
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupDeletedMessageTable.class).deleteDeletedMessages(groupId);
    }
    
    /**
     * Forwards lastMsgId to the cached list's cancelRecall; an uncached group is left as is.
     */
    public static void setGroupLastMsgId(int groupId, long lastMsgId) {
        if (getCachedGroup(groupId) != null) {
            getCachedGroup(groupId).cancelRecall(lastMsgId);
        }
    }
    /**
     * Messages sent but not yet settled, keyed by sequence id. Entries are added by sendMessage or
     * cachePendingMessage, and removed by the transaction callbacks, removeSentMessage and
     * removeMessageByKey. Only the two key searches lock this array.
     */
    private static final SparseArray<GroupMessage> pendingMessages = new SparseArray<>();
    // set when joining the group voice has to wait until the chat room is left
    private static boolean pendingSync = false;

    /**
     * Resets the session status and any deferred voice join. After one second it calls
     * refreshGroup, which uses whatever listener is set at that moment.
     */
    public static synchronized void enterGroup(int groupId) {
        currentGroupId = groupId;
        sessionStatus = 0;
        pendingSync = false;
        Dispatcher.runOnScheduledThread(new Runnable() {
            @Override
            public void run() {
                refreshGroup();
            }
        },1000,TimeUnit.MILLISECONDS);
    }

    public static synchronized void leaveGroup(int groupId) {
        currentGroupId = 0;
        sessionStatus = 0;
        pendingSync = false;
    }

    public static void setCurrentGroupId(int currentGroupId) {
        GroupChatManager.currentGroupId = currentGroupId;
    }
    public static int getCurrentGroupId(){
        return currentGroupId;
    }
    /**
     * Off the UI thread the send runs inline; on the UI thread it moves to the common thread,
     * because sendMessageInternal reads the database for the next sms id.
     */
    public static void sendGroupMessage(int groupId, GroupMessage groupMessage) {
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnCommonThread(() -> sendMessageInternal(groupId, groupMessage));
        } else {
            sendMessageInternal(groupId, groupMessage);
        }
    }
    /**
     * The local sms id is one above the largest stored for the group, for example a stored maximum
     * of 41 gives 42. After a success, onGroupSmsSent replaces it with the server's sms id.
     */
    private static void sendMessageInternal(int groupId ,GroupMessage groupMessage){
        groupMessage.setSeqId(MessageUtils.nextSeqId());
        long maxId = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMaxSmsId(groupId);
        groupMessage.setSmsId(maxId + 1);
        groupMessage.setGroupId(groupId);
        sendMessage(groupMessage,false);
    }

    /**
     * Sends the message again without new ids. The true flag makes sendMessage remove the message
     * from the cached list before adding it back, and lets an attachment of type 1 be uploaded.
     */
    public static void sendMessageAsync(GroupMessage groupMessage){
        Dispatcher.runOnCommonThread(() -> deliverGroupMessage(groupMessage));
    }

    private static void deliverGroupMessage(GroupMessage groupMessage){
        sendMessage(groupMessage, true);
    }

    private static void sendMessage(GroupMessage groupMessage, boolean flag) {
        // Both a network connection and an online user are needed. Offline, the message gets state
        // 3 and is only shown and stored, with no pending entry, upload or transaction.
        boolean isOpen = NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline();
        groupMessage.setSendFlag(0);
        groupMessage.setSenderId(MasterManager.getMasterId());
        groupMessage.setSenderName(MasterManager.getMasterName());
        groupMessage.setTime((int) (System.currentTimeMillis() / 1000));
        groupMessage.setState(isOpen ? 1 : 3);
        // A user whose privilege level is not 1 gets a bubble item carrying that level, unless the
        // message already has one.
        if (PrivilegeStore.getPrivilegeLevel() != 1){
            if (!groupMessage.hasItem(BubbleMessageInfo.class)){
                groupMessage.addItem(new BubbleMessageInfo(PrivilegeStore.getPrivilegeLevel()));
            }
        }
        // With flag set, the message is removed from the cached list before being added again.
        if (flag){
            removeGroupMessage(groupMessage.getGroupId(), groupMessage);
        }
        addGroupMessage(groupMessage.getGroupId(), groupMessage);
        SessionManager.onGroupMessage(groupMessage);
        MessageProxy.sendMessage(40130019, groupMessage.getGroupId());

        // A GroupMessage built from this one is saved with state 3, so the stored row reads state
        // 3 until onGroupSmsSent rewrites it. The in-memory message keeps the state chosen above.
        final GroupMessage storedMessage = new GroupMessage(groupMessage, false);
        storedMessage.setState(3);
        AppLogger.e("save Group Message seqId=" + storedMessage.getSeqId() + ", smsId=" + storedMessage.getSeqId());
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).saveMessage(storedMessage);
        if (isOpen) {
            // Only online sends become pending, keyed by sequence id, so the upload result and the
            // server reply can find the message again.
            pendingMessages.put(groupMessage.getSeqId(), groupMessage);
            AttachmentData attachmentData = groupMessage.getItem(AttachmentData.class);
            // An attachment without a local path is uploaded with state 5, and its result comes
            // back through updateMessageText. When flag is false and the attachment type is 1,
            // neither an upload nor a send happens here.
            if (attachmentData != null && TextUtils.isEmpty(attachmentData.getLocalPath())) {
                if (flag || attachmentData.getType() != 1) {
                    groupMessage.setState(5);
                    UploadManager.startUpload(groupMessage.getSeqId(), groupMessage, 3);
                }
            } else {
                // A message without an attachment, or whose attachment already has a local path,
                // is sent at once and watched by a transaction.
                GroupRequest.sendGroupSms(groupMessage);
                registerSendTransaction(groupMessage.getSeqId(), groupMessage);
            }
        }
    }

    /**
     * A groupId of 0 is ignored. Otherwise the message gets a fresh sequence id and sms id on the
     * common thread and goes through sendMessage with flag false, as in sendMessageInternal.
     */
    public static void resendGroupMessage(int groupId,GroupMessage groupMessage){
        if (groupId == 0){
            return;
        }
        Dispatcher.runOnCommonThread(() -> resendMessage(groupMessage, groupId));
    }

    private static void resendMessage(GroupMessage groupMessage,int groupId){
        groupMessage.setSeqId(MessageUtils.nextSeqId());
        long maxId = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMaxSmsId(groupId);
        groupMessage.setSmsId(maxId + 1);
        groupMessage.setGroupId(groupId);
        sendMessage(groupMessage,false);
    }

    /**
     * Finds the first pending message whose FocusInfo key equals key, scanning under the
     * pendingMessages lock. The lock is released before updateMessageText runs.
     */
    public static void updateMessageByKey(String key, String url){
        ChatMessage value = null;
        synchronized (pendingMessages){
            for (int i=0; i < pendingMessages.size(); i++){
                ChatMessage item = pendingMessages.valueAt(i);
                FocusInfo focusInfo = item.getItem(FocusInfo.class);
                if (focusInfo != null && focusInfo.getKey().equals(key)){
                    value = item;
                    break;
                }
            }
        }
        if (value != null){
            updateMessageText(value.getSeqId(), url);
        }
    }

    /**
     * Acts only on a sequence id that is still pending. An empty url, or the literal text "null",
     * counts as a failed upload: the message gets state 3, leaves the pending set and the cached
     * list is updated, and the send transaction is ended as failed. A real url becomes the
     * attachment's remote url, and the send continues on the common thread.
     */
    public static void updateMessageText(int seqId, String url) {
        GroupMessage groupMessage = pendingMessages.get(seqId);
        if (groupMessage != null) {
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                groupMessage.setState(3);
                removeSentMessage(groupMessage);
                SessionManager.onGroupMessage(groupMessage);
                TransactionManager.endTransaction(MessageUtils.sendGroupMessageTag(seqId), false);
            } else {
                AttachmentData attachmentData = groupMessage.getItem(AttachmentData.class);
                if (attachmentData != null) {
                    attachmentData.setRemoteUrl(url);
                }
                Dispatcher.runOnCommonThread(() -> confirmSentMessage(groupMessage));
            }
        }
    }

    /**
     * The row is updated by sequence id. The transaction is registered before GroupRequest sends,
     * so a reply reaching onGroupSmsSent finds a transaction to end.
     */
    private static void confirmSentMessage(GroupMessage groupMessage){
        DatabaseManager.getDataTable(FunctionDatabase.class,GroupMessageTable.class).updateMessage(groupMessage,groupMessage.getSeqId());
        groupMessage.setState(1);
        registerSendTransaction(groupMessage.getSeqId(),groupMessage);
        GroupRequest.sendGroupSms(groupMessage);
    }

    /**
     * Opens a transaction tagged by sequence id that times out after 10 seconds (10000 ms).
     * onGroupSmsSent ends it with its success flag, and updateMessageText ends it with false.
     */
    private static void registerSendTransaction(final int seqId, final GroupMessage sentMessage){
        TransactionManager.newTransaction(MessageUtils.sendGroupMessageTag(seqId), null, TimeUnit.SECONDS.toMillis(10), new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionTimeout(Object o) {
                // The pending entry is preferred; the captured message is the fallback when the
                // entry was already removed.
                GroupMessage groupMessage = pendingMessages.get(seqId);
                if (groupMessage == null){
                    groupMessage = sentMessage;
                }
                if (groupMessage != null){
                    // A timeout sets state 3, the same state as a failed reply.
                    groupMessage.setState(3);
                    MessageProxy.sendMessage(40130012, groupMessage.getGroupId());
                }
                SessionManager.onGroupMessage(groupMessage);
                pendingMessages.remove(seqId);
            }

            @Override
            public void onTransactionCompleted(Object o, Object data) {
                // data is the boolean given to endTransaction: true gives state 2 and false gives
                // state 3.
                boolean flag = (boolean) data;
                int state = flag ? 2 : 3;
                GroupMessage groupMessage = pendingMessages.get(seqId);
                if (groupMessage == null){
                    groupMessage = sentMessage;
                }
                if (groupMessage != null){
                    groupMessage.setState(state);
                    groupMessage.setState((boolean) data ? 2 : 3);
                    // The message found in the cached list by sequence id is given the same state.
                    GroupMessageList messageList = getCachedGroup(groupMessage.getGroupId());
                    if (messageList != null){
                        GroupMessage cachedMessage = messageList.findByCode(groupMessage.getSeqId());
                        if (cachedMessage != null){
                            cachedMessage.setState(flag ? 2 : 3);
                        }
                    }
                    SessionManager.onGroupMessage(groupMessage);
                    MessageProxy.sendMessage(40130012, groupMessage.getGroupId());
                }
                // The pending entry is removed whatever the outcome.
                pendingMessages.remove(seqId);
            }
        });
    }

    /**
     * Builds a tips message with sms id 0 and state 2, carrying the invite title and highlighted
     * text. It is only inserted into the table; the cached list and the session list are not
     * updated.
     */
    public static void addGroupCreatedTip(int groupId) {
        GroupMessage groupMessage = new GroupMessage();
        groupMessage.setGroupId(groupId);
        groupMessage.setChatType(8);
        groupMessage.setSmsId(0);
        groupMessage.setSendFlag(0);
        groupMessage.setState(2);
        groupMessage.setTime((int) (System.currentTimeMillis() / 1000));
        TipsData tipsData = new TipsData();
        tipsData.setTipsType(2);
        tipsData.setTitle(AppUtils.getContext().getString(R.string.group_created_invite));
        tipsData.setContent(AppUtils.getContext().getString(R.string.group_created_invite_highlight));
        tipsData.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
        groupMessage.addItem(tipsData);
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessage(groupMessage);
    }

    /**
     * Only result 0 takes the success path: the row found by sequence id gets the server sms id,
     * leave time and state 2, and the pending message takes the server sms id. Any other result
     * sets the row to state 3. Ending the transaction then runs the completion callback, which
     * sets the in-memory states and removes the pending entry.
     */
    static void onGroupSmsSent(int result, int groupId, int seqId, long smsId, int leaveTime) {
        if (result == 0) {
            ContentValues values = new ContentValues();
            values.put("sms_id", Long.valueOf(smsId));
            values.put("leave_dt", Integer.valueOf(leaveTime));
            values.put("state", Integer.valueOf(2));
            AppLogger.d("save Group Message updateSentMessage seqId =" + seqId + ", smsId =" + smsId);
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).updateMessageWithSeqId(seqId, values);
            ChatMessage chatMessage = pendingMessages.get(seqId);
            if (chatMessage != null) {
                chatMessage.setSmsId(smsId);
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("state", Integer.valueOf(3));
            DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).updateMessageWithSeqId(seqId, values);
        }
        TransactionManager.endTransaction(MessageUtils.sendGroupMessageTag(seqId), result == 0);
    }

    public static boolean hasPendingMessage(int groupId){
        GroupMessage groupMessage = pendingMessages.get(groupId);
        return groupMessage != null;
    }

    /**
     * Linear scan of all pending entries, returning true on the first one whose group id matches.
     */
    public static boolean hasPendingSenderMessage(int groupId){
        for (int i=0; i < pendingMessages.size(); i++){
            if (pendingMessages.valueAt(i) != null){
                if (pendingMessages.valueAt(i).getGroupId() == groupId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles a recall key. The matching pending message is dropped, and its copy in the list
     * cached under its session id gets state 3, looked up by sms id first and by sequence id
     * second. Listeners and the session list are then told. A key with no pending match changes
     * nothing.
     */
    public static void removeMessageByKey(String key) {
        GroupMessage found = null;
        synchronized (pendingMessages) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                GroupMessage item = pendingMessages.valueAt(i);
                FocusInfo focusInfo = item.getItem(FocusInfo.class);
                if (focusInfo != null && focusInfo.getKey().equals(key)) {
                    found = item;
                    break;
                }
            }
        }
        if (found != null) {
            pendingMessages.remove(found.getSeqId());
            GroupMessageList messageList = getCachedGroup(found.getSessionId());
            if (messageList != null) {
                GroupMessage cachedMessage = messageList.findBySmsId(found.getSmsId());
                if (cachedMessage == null) {
                    cachedMessage = messageList.findByCode(found.getSeqId());
                }
                if (cachedMessage != null) {
                    cachedMessage.setState(3);
                }
            }
            MessageProxy.sendMessage(40130012);
            SessionManager.onGroupMessage(found);
        }
    }

    /**
     * Wraps the gift item in a message of type 1001 and adds it only to the cached list; it is not
     * stored.
     */
    public static void addNoticeMessage(int groupId, GiftMessage2 giftMessage) {
        GroupMessage groupMessage = new GroupMessage();
        groupMessage.setGroupId(groupId);
        groupMessage.addItem(giftMessage);
        groupMessage.setMsgType(1001);
        addGroupMessage(groupId, groupMessage);
    }

    public static void handleGroupMessages(int groupId, List<GroupMessage> groupMessageList) {
        List<GroupMessage> message = new ArrayList<>();
        for (GroupMessage groupMessage : groupMessageList) {
            // A message that mentions the user becomes the group's temp message and is announced.
            // Its sms id is saved so reloadGroupMessage can restore it later.
            if (MessageUtils.findSelfMentionId(groupMessage) != -1) {
                tempMessages.put(groupId, groupMessage);
                MessageProxy.sendMessage(40130058,groupId,groupMessage);
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupSmsTable.class).saveSmsId(groupId, groupMessage.getSmsId());
            }
            // Type 14 messages are still stored and added to the cached list, but are collected
            // here to be dropped before the count and notification steps. Every other type updates
            // the session list, and type 8 with tips type 1 first gets the sender name and
            // highlight colour.
            switch (groupMessage.getMsgType()) {
                case 14:
                    message.add(groupMessage);
                    break;
                case 8:
                    TipsData tipsData = groupMessage.getItem(TipsData.class);
                    if (tipsData != null && tipsData.getTipsType() == 1) {
                        tipsData.setContent(groupMessage.getSenderName());
                        tipsData.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
                    }
                    // falls through
                default:
                    SessionManager.onGroupMessage(groupMessage);
                    break;
            }
            fillMessageContent(groupId, groupMessage);
            addGroupMessage(groupId, groupMessage);
            // A type 13 message carries a recall: removeMessageByKey sets the pending message with
            // its recall key to state 3, and the recall id is posted.
            if (groupMessage.getMsgType() == 13) {
                GiftMessage3 giftMessage3 = groupMessage.getItem(GiftMessage3.class);
                removeMessageByKey(giftMessage3.getRecallKey());
                int recallId = giftMessage3.getRecallId();
                MessageProxy.sendMessage(40130056, groupId, recallId, giftMessage3);
            }
        }
        // The whole batch, type 14 included, is inserted before removeAll, and removeAll changes
        // the caller's list.
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessages(groupMessageList);
        MessageProxy.sendMessage(40130021,groupId);
        groupMessageList.removeAll(message);
        // Nothing further happens when only type 14 messages arrived.
        if (groupMessageList.size() == 0) return;
        boolean isLoaded = isGroupLoaded(groupId);
        if (!isLoaded){
            GroupManager.addMemberCount(groupId, groupMessageList.size());
        }
        int setting = GroupInfoManager.getOrCreateGroupInfo(groupId).getDisturbSet();//免打扰状态 0 没有免打扰
        boolean isNotify = setting == 0;
        // A notification is shown only for a group with no cached list and a setting of 0. Without
        // a group name a default text is used; otherwise the new-message count is capped in the
        // text, for example 150 shows as 99+ and 7 as 7.
        if (!isLoaded && isNotify) {
            String name = GroupInfoManager.getOrCreateGroupInfo(groupId).getName();
            String content = "";
            if (TextUtils.isEmpty(name)){
                content = AppUtils.getContext().getString(R.string.group_notification_default);
            }else {
                int count = DatabaseManager.getDataTable(FunctionDatabase.class, GroupListTable.class).getNewSmsCount(groupId);
                String extra = count > 99 ? "99+" : String.valueOf(count);
                String format = AppUtils.getContext().getString(R.string.group_new_sms_notification_format);
                content = String.format(Locale.getDefault(), format, name, extra);
            }
            NotificationHelper.showGroupInviteNotification(groupId, content);
        }
    }

    /**
     * On the database single thread, creates a tip sent by the current user with an sms id one
     * above the stored maximum. It stores the tip, adds it to the cached list and updates the
     * session list.
     */
    public static void addGroupVoiceModeTip(final int groupId){
        Dispatcher.runOnDBSingleThread(new Runnable() {
            @Override
            public void run() {
                GroupMessage groupMessage = new GroupMessage();
                groupMessage.setSenderId(MasterManager.getMasterId());
                groupMessage.setGroupId(groupId);
                long smsId = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMaxSmsId(groupId);
                groupMessage.setSmsId(smsId + 1);
                groupMessage.setSendFlag(0);
                groupMessage.setState(2);
                groupMessage.setMsgType(0);
                groupMessage.setChatType(8);
                groupMessage.setTime((int) (System.currentTimeMillis() / 1000));
                TipsData tipsData = new TipsData();
                tipsData.setTitle(AppUtils.getContext().getString(R.string.group_chat_voice_mode_enter_tips));
                groupMessage.addItem(tipsData);
                DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessage(groupMessage);
                addGroupMessage(groupId, groupMessage);
                SessionManager.onGroupMessage(groupMessage);
                MessageProxy.sendMessage(40130021, groupId);
            }
        });
    }

    /**
     * Prepares messages the same way as addGroupMessages, but writes the batch to both the message
     * table and GroupSmsTable and touches no cached list.
     */
    static void saveGroupMessagesToDb(int groupId,List<GroupMessage> messages){
        for (GroupMessage groupMessage : messages) {
            fillMessageContent(groupId, groupMessage);
            TipsData tipsData = groupMessage.getItem(TipsData.class);
            if (tipsData != null && tipsData.getTipsType() == 1) {
                tipsData.setContent(groupMessage.getSenderName());
                tipsData.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }
        }
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessages(messages);
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupSmsTable.class).saveMessages(messages);
    }

    /**
     * Sets each attachment's local path by type: type 1 gets PathUtil.getFilePath and type 3 gets
     * getGroupThumbPath, and both start a download keyed by the message's sms id. Type 2 gets
     * getGroupFilePath without a download, and other types are left alone.
     */
    static void fillMessageContent(int groupId, GroupMessage groupMessage) {
        for (AttachmentData data : groupMessage.getItems(AttachmentData.class)) {
            switch (data.getType()) {
                case 1:
                    data.setLocalPath(PathUtil.getFilePath(data.getFileName()));
                    AttachmentApi.downloadAttachment(groupMessage.getSmsId(), data);
                    break;
                case 2:
                    data.setLocalPath(PathUtil.getGroupFilePath(groupId, data.getFileName()));
                    break;
                case 3:
                    data.setLocalPath(PathUtil.getGroupThumbPath(groupId, data.getFileName()));
                    AttachmentApi.downloadAttachment(groupMessage.getSmsId(), data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any new listener, null included, posts the same empty message as setSessionStatus.
     */
    public static void setGroupListener(GroupVoiceRoom listener) {
        groupListener = listener;
        MessageProxy.sendEmptyMessage(40130046);
    }

    /**
     * Drops the pending entry and gives the cached message state 3. Without a list cached under
     * the session id, a list is created for the group id just to find and update the message; its
     * session cache is then released and the entry removed again.
     */
    public static void removeSentMessage(GroupMessage groupMessage){
        GroupMessageList messageList = getCachedGroup(groupMessage.getSessionId());
        pendingMessages.remove(groupMessage.getSeqId());
        if (messageList != null){
            GroupMessage cachedMessage = messageList.findByCode(groupMessage.getSeqId());
            if (cachedMessage != null){
                MessageManager.removePendingMessage(groupMessage.getSeqId());
                cachedMessage.setState(3);
                MessageProxy.sendMessage(40130030,cachedMessage.getSessionId());
            }
        }else {
            messageList = getOrCreateGroup(groupMessage.getGroupId());
            if (messageList != null) {
                GroupMessage cachedMessage = messageList.findByCode(groupMessage.getSeqId());
                if (cachedMessage != null){
                    pendingMessages.remove(groupMessage.getSeqId());
                    cachedMessage.setState(3);
                    MessageProxy.sendMessage(40130030,cachedMessage.getSessionId());
                }
            }
            SessionMessagesCache.release(groupMessage.getSessionId(),false);
            groupCache.remove(groupMessage.getGroupId());
        }
    }

    /**
     * Runs the voice join that syncGroupMessages deferred, for the current group, and then clears
     * the flag.
     */
    public static void flushPendingSync() {
        if (pendingSync){
            syncGroupMessages(currentGroupId);
            pendingSync = false;
        }
    }

    /**
     * With an open voice room, the join uses its group and room ids and the current room
     * connection. Otherwise a connected chat room is exited first and the join is deferred to
     * flushPendingSync. With neither, the join uses groupId and room 0.
     */
    public static void syncGroupMessages(int groupId) {
        if (groupListener != null && groupListener.isOpen()) {
            GroupRequest.joinGroupVoice(groupListener.getGroupId(),groupListener.getRoomId(),ChatRoomManager.isRoomConnected());
        }else if (ChatRoomManager.isRoomConnected()){
            pendingSync = true;
            ChatRoomApi.exitChatRoom();
        }else {
            GroupRequest.joinGroupVoice(groupId,0,false);
        }
    }

    /**
     * Reset to 0 by enterGroup and leaveGroup; setSessionStatus also posts a change message.
     */
    private static int sessionStatus = 0;

    public static void setSessionStatus(int sessionStatus) {
        GroupChatManager.sessionStatus = sessionStatus;
        MessageProxy.sendEmptyMessage(40130046);
    }

    public static int getSessionStatus() {
        return sessionStatus;
    }

    /**
     * Reads from the table only, not from the cached list.
     */
    public static List<ChatMessage> loadGroupMessagesFromDb(int groupId) {
        return DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMediaMessages(groupId);
    }

    public static void refreshGroup() {
        if (groupListener != null){
            GroupRequest.queryGroupVoiceMember(groupListener.getRoomId());
        }
    }

    public static GroupVoiceRoom getGroupListener() {
        return groupListener;
    }

    /**
     * Starts at 0, so isCurrentSession(0) is true until an id is set.
     */
    private static long currentSessionId = 0L;

    public static void setCurrentSessionId(long sessionId) {
        currentSessionId = sessionId;
    }

    public static boolean isCurrentSession(long sessionId) {
        return sessionId == currentSessionId;
    }

    public static void logGroup(String log) {
        AppLogger.d("GroupChat", log, false);
    }

    /**
     * One mention message per group id; a newer mention replaces the older one.
     */
    private static final SparseArray<GroupMessage> tempMessages = new SparseArray<>();

    public static void removeTempMessage(int groupId) {
        tempMessages.remove(groupId);
    }

    public static GroupMessage getTempMessage(int groupId){
        return tempMessages.get(groupId);
    }

    /**
     * Stored only when findSelfMentionId finds a mention, meaning it does not return -1.
     */
    public static void addTempMessage(GroupMessage groupMessage) {
        if (MessageUtils.findSelfMentionId(groupMessage) != -1){
            tempMessages.put(groupMessage.getGroupId(),groupMessage);
        }
    }

    /**
     * Restores the temp message from the sms id saved by handleGroupMessages; a stored id of -1 is
     * skipped.
     */
    public static void reloadGroupMessage(int groupId) {
        long index = DatabaseManager.getDataTable(FunctionDatabase.class, GroupSmsTable.class).getSmsId(groupId);
        if (index != -1) {
            GroupMessage groupMessage = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMessageBySmsId(index);
            addTempMessage(groupMessage);
        }
    }

    /**
     * Message lists by group id, each wrapped in an ObjectRef whose get may return null; accessed
     * without a lock.
     */
    private static SparseArray<ObjectRef<GroupMessageList>> groupCache = new SparseArray<>();
    
}
