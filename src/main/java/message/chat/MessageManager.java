/*
 * Keeps private chat messages in step across the in-memory session lists (SessionMessagesCache),
 * the message table and the server send path. An outgoing message gets fresh local and sequence
 * ids and is added to its session list at once. It is then saved and sent on the common thread.
 * While online it is tracked in messageCache by seqId until a 10-second send transaction completes
 * or times out; a server result reaches that transaction through onRevokeResult. Revoke notices
 * are tracked in revokingMessages, and a revoke requested while the original is still in flight
 * waits in pendingMessages until the original's send outcome. Incoming messages, call records and
 * local tip rows are also written here, with UI refreshes signalled by numeric MessageProxy
 * events; clearCache resets all four static maps.
 */
package message.chat;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.net.TaskApi;

import api.cpp.request.FriendRequest;
import api.cpp.request.MessageApi;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;

import call.session.CallLog;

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

import common.cache.BadgeManager;
import common.cache.UserCardLoader;
import common.settings.UserSettings;

import friend.model.ParsedApplyInfo;
import friend.util.FriendManager;

import java.util.List;

import message.voice.upload.UploadManager;
import message.content.AttachmentData;
import message.content.BubbleMessageInfo;
import message.content.CallInfo;
import message.content.CallNotice;
import message.content.ChatMessage;
import message.content.FocusInfo;
import message.content.MessageExtraInfo;
import message.content.RevokeData;
import message.content.ShareLinkData;
import message.content.TextData;
import message.content.TipsData;
import message.item.ChatMessageItem;
import message.item.SessionManager;

import privilege.data.store.PrivilegeStore;

/**
 * 聊天管理
 */
public class MessageManager {

    /**
     * 消息缓存
     */
    private final static SparseArray<ChatMessage> messageCache = new SparseArray<>();

    /**
     * 发送完成后需要撤销的消息
     */
    private final static SparseArray<ChatMessage> pendingMessages = new SparseArray<>();

    /**
     * 正在撤销的消息
     */
    private final static SparseArray<ChatMessage> revokingMessages = new SparseArray<>();

    /**
     * Maps a seqId to a second int that is reported through reportApprenticeMessageRead once that
     * seqId's send succeeds in onRevokeResult, after which the entry is removed.
     * SparseIntArray.get returns 0 for a missing key, so a stored value of 0 is treated the same
     * as no entry.
     */
    private static final SparseIntArray pendingSeqIds = new SparseIntArray();

    /**
     * Empties every in-memory tracking map before resyncing. A send transaction still open
     * afterwards finds no messageCache entry when it ends.
     */
    public static void clearCache() {
        messageCache.clear();
        pendingMessages.clear();
        revokingMessages.clear();
        pendingSeqIds.clear();
        loadMessageCache();
    }

    /**
     * 同步消息序列号并拉取消息缓存
     */
    private static void loadMessageCache() {
        // The 3000 ms transaction keyed by the master id acts as a guard: isRepeated is true while
        // one with the same key is open, so a second clearCache within that window skips the
        // resync. The listener callbacks are empty; only the key's lifetime matters.
        boolean transact = TransactionManager.newTransaction("getMessageCache_" + MasterManager.getMasterId(), null,
                3000L, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object transactionKey, boolean isRepeated) {

                    }

                    @Override
                    public void onTransactionTimeout(Object transactionKey) {

                    }

                    @Override
                    public void onTransactionCompleted(Object transactionKey, Object response) {

                    }
                }).isRepeated();
        if (!transact) {
            // The resync reads and rewrites the message table, so when called on the UI thread it
            // is moved to a new thread. Otherwise it runs inline in the same order as
            // reloadMessageCache.
            if (Dispatcher.isOnUiThread()) {
                AppLogger.e("updateSeqId Dispatcher.isOnUiThread");
                Dispatcher.runOnNewThread(MessageManager::reloadMessageCache);
            } else {
                // syncSeqIdWithDb runs first so that nextSeqId continues past the stored ids
                // before updateSeqIdIfNeeded hands out new ones. The server fetch comes last.
                MessageUtils.syncSeqIdWithDb();
                // 升级消息的序列号，只执行一次
                updateSeqIdIfNeeded();
                MessageApi.fetchMsgCache(MasterManager.getMasterId());
            }
        }
    }

    /**
     * Body run on a new thread when loadMessageCache is called from the UI thread; the steps and
     * their order match the inline branch.
     */
    private static void reloadMessageCache(){
        // 重新设置消息Id
        MessageUtils.syncSeqIdWithDb();
        // 升级消息的序列号，只执行一次
        updateSeqIdIfNeeded();
        MessageApi.fetchMsgCache(MasterManager.getMasterId());
    }

    /**
     * 处理消息发送结果（包括撤销消息）
     *
     * @param sendResult  发送结果， 0：成功，其他为错误码
     * @param seqId       消息序列号
     * @param newServerId 服务器消息id
     * @param revokeTime  服务器时间
     */
    public static void onRevokeResult(int sendResult, int seqId, long newServerId, int revokeTime) {
        //根据序列号取到消息对象
        ChatMessage targetMessage = SessionMessagesCache.findBySeqId(seqId);
        // Two kinds of result arrive here: results for revoke notices this class sent, keyed in
        // revokingMessages, and results for ordinary sends. Only the ordinary branch ends the send
        // transaction.
        if (revokingMessages.get(seqId) != null) { //有撤销的消息
            if (sendResult == 0) {
                // RevokeData's flag holds the revoked message's sort time, as set in
                // onMessageReceived. With a flag of 1000, a revokeTime of 1100 gives 100 ≤ 120 and
                // the revoke is applied; a revokeTime of 1121 gives 121 and shows the overtime tip
                // instead.
                ChatMessage chatMessage = revokingMessages.get(seqId);
                //当前时间 -撤销消息的发送时间  <2分钟时
                if (revokeTime - chatMessage.getContent(RevokeData.class).getFlag() <= 120) {
                    // updateMessage saves this object as the replacement row, so the server id and
                    // state must be set before the call.
                    chatMessage.setSmsId(newServerId); //更新撤回消息的smsId
                    chatMessage.setState(2);  //更新消息状态
                    updateMessage(chatMessage);
                    MessageProxy.sendMessage(40070024);
                } else {
                    //否则发送提示
                    MessageProxy.sendMessage(40070024, R.string.message_revoke_overtime_failed);
                }
            } else {
                MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
            }
            // The entry is removed on every outcome, so a repeated result for the same seqId falls
            // into the ordinary branch.
            revokingMessages.remove(seqId);
        } else {
            if (sendResult == 0) {
                // On success the row is found by seq_id and given the server id, state 2 and the
                // server time as leave_dt. The cached object gets the same server id and sort
                // time, so later lookups by server id, as in markMessageRead, can find it.
                if (pendingSeqIds.get(seqId) != 0) {
                    TaskApi.reportApprenticeMessageRead(newServerId, pendingSeqIds.get(seqId), 0);
                    pendingSeqIds.delete(seqId);
                }
                ContentValues values = new ContentValues();  //消息的内容值
                values.put("seq_id", seqId);
                values.put("sms_id", newServerId);  //新的消息id
                values.put("state", 2);
                values.put("leave_dt", revokeTime);
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).updateMessageBySeqId(seqId, values);
                if (targetMessage != null) {
                    targetMessage.setSmsId(newServerId);
                    targetMessage.setSortTime(revokeTime);
                }
            } else {
                // Code 1020063 adds a stranger tip and code 1040006 adds a black-list tip after
                // the failed message. Any other non-zero code only marks the row with state 3.
                if (sendResult == 1020063) {   //如果发送失败  结果码为 1020063 时
                    // 非好友禁止聊天的提示
                    addStrangerTip(seqId);
                }
                if (sendResult == 1040006 && targetMessage != null) {
                    addTipMessage(targetMessage, AppUtils.getContext().getString(R.string.message_in_black_list_send_tips));
                }

                ContentValues values = new ContentValues();
                values.put("leave_dt", revokeTime);
                values.put("state", 3);
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).updateMessageBySeqId(seqId, values);
            }
            // Ends the transaction opened by waitForSendResult under the same seqId tag, passing
            // whether the result was 0.
            endSendTransaction(sendResult, seqId);
        }
    }

    /**
     * Adds a local tip row (type 8, tips type 4) just after the message with this seqId. Sort and
     * extra times are the original's plus one second: an original at 500 gives 501, so the tip
     * sorts directly below it. Nothing happens if the seqId is not in any session list.
     */
    public static void addStrangerTip(int seqId) {
        ChatMessage chatMessage = SessionMessagesCache.findBySeqId(seqId);
        if (chatMessage == null) return;
        ChatMessage message = new ChatMessage();
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setSenderId(chatMessage.getSenderId());
        message.setMsgType(8);
        message.setTargetId(chatMessage.getTargetId());
        message.setDirection(0); // 0 发
        message.setState(3);
        message.setSortTime(chatMessage.getSortTime() + 1);
        message.setExtraTime(chatMessage.getExtraTime() + 1);
        TipsData data = new TipsData();
        data.setTipsType(4);
        data.setTitle(AppUtils.getContext().getString(R.string.message_stranger_msg_new_tip));
        data.setContent(AppUtils.getContext().getString(R.string.friends_add_friend));
        data.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
        message.putContent(data);
        SessionMessagesCache.addMessage(chatMessage.getTargetId(), message);
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);
        MessageProxy.sendEmptyMessage(40070022);
    }

    /**
     * 添加一条发送失败的本地消息，并附带提示
     */
    public static void addOutgoingMessage(int target, ChatMessage message, boolean isResend, String sendFailTips) {
        // Any ids the caller set are replaced. State 3 marks the message as failed at once;
        // nothing is sent to the server.
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setState(3);
        message.setTargetId(target);
        message.setDirection(0);
        message.setSortTime((int) (System.currentTimeMillis() / 1000));

        // A bubble style is attached only when the privilege level is not 1 and the message has
        // none; an existing BubbleMessageInfo is kept. sendOnline and sendOutgoing follow the same
        // rule.
        int level = PrivilegeStore.getLevel();
        if (level != 1) {
            if (!message.hasContent(BubbleMessageInfo.class)) {
                message.putContent(new BubbleMessageInfo(level));
            }
        }
        // On resend the earlier copy is removed first, so the session list does not hold it twice.
        if (isResend)
            SessionMessagesCache.removeMessage(target, message);

        SessionMessagesCache.addMessage(target, message);

        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);

        addTipMessage(message, sendFailTips);
    }

    /**
     * Adds a tips-type-9 row with the given text one second after chatMessage, then saves it and
     * posts event 40070022. A null message is ignored.
     */
    private static void addTipMessage(ChatMessage chatMessage, String tips) {
        if (chatMessage == null) return;
        ChatMessage message = new ChatMessage();
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setMsgType(8);
        message.setTargetId(chatMessage.getTargetId());
        message.setDirection(0);
        message.setState(3);
        message.setSortTime(chatMessage.getSortTime() + 1);
        AppLogger.i("MessageManger", chatMessage.getSortTime() + "===" + (message.getSortTime() + 1));
        TipsData data = new TipsData();
        data.setTipsType(9);
        data.setTitle(tips);
        message.putContent(data);
        SessionMessagesCache.addMessage(message.getTargetId(), message);
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);
        MessageProxy.sendEmptyMessage(40070022);
    }

    /**
     * Unlike the other tip helpers, this tip is stamped with the current time and prepended to the
     * session list. It is not saved to the message table, so it exists only in memory until that
     * list is rebuilt.
     */
    public static void addStrangenessTip(int targetId) {
        ChatMessage message = new ChatMessage();
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setMsgType(8);
        message.setTargetId(targetId);
        message.setDirection(0);
        message.setState(3);
        message.setSortTime((int) (System.currentTimeMillis() / 1000));
        TipsData data = new TipsData();
        data.setTipsType(9);
        data.setTitle(AppUtils.getContext().getString(R.string.message_strangeness_send_msg_tips));
        message.putContent(data);
        SessionMessagesCache.prependMessage(targetId, message);
        MessageProxy.sendEmptyMessage(40070022);
    }

    /**
     * handleSpecialMessage returns true only for revoke notices, which it consumes itself. The
     * protocol-tip path returns false, so the triggering message is still saved, cached and passed
     * to SessionManager.
     */
    public static void saveIncomingMessage(ChatMessage chatMessage) {
        // 处理消息
        if (!handleSpecialMessage(chatMessage)) {
            //保存消息到数据库
            DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(chatMessage);
            //将消息加到本地缓存以便拿出来做展示
            SessionMessagesCache.addMessage(chatMessage.getTargetId(), chatMessage);
            SessionManager.onMessage(chatMessage);
        }
    }

    /**
     * 收到消息后的后续处理(用户信息，以及一些特殊消息的处理)
     *
     * @param message 接收的消息
     */
    private static boolean handleSpecialMessage(ChatMessage message) {
        // 获取用户信息
        UserCardLoader.loadUserCard(message.getTargetId(), null);

        // 官方账号来消息且需要提示时，插入一条用户协议提示
        if (message.getTargetId() == SessionManager.OFFICIAL_ID && UserSettings.isTorvedorOfficialUserProtocolTips()) {
            // The setting is cleared before the tip is built, so the protocol tip is inserted
            // once. It is placed one second before the incoming message: a message sorted at 2000
            // gets a tip at 1999, which shows above it.
            UserSettings.setTorvedorOfficialUserProtocolTips(false);
            ChatMessage chatMessage = new ChatMessage();

            chatMessage.setLocalMsgId(MessageUtils.nextLocalMsgId());
            chatMessage.setSeqId(MessageUtils.nextSeqId());
            chatMessage.setTargetId(message.getTargetId());
            chatMessage.setMsgType(8);
            chatMessage.setState(4);
            chatMessage.setSortTime(message.getSortTime() - 1);
            chatMessage.setExtraTime(message.getExtraTime() - 1);
            TipsData data = new TipsData();
            data.setTitle(AppUtils.getContext().getString(R.string.official_user_protocol_tips));
            data.setContent(AppUtils.getContext().getString(R.string.official_user_protocol_tips_highlight));
            data.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            data.setTipsType(3);
            chatMessage.putContent(data);

            SessionMessagesCache.addMessage(chatMessage.getTargetId(), chatMessage);
            DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(chatMessage);
            MessageProxy.sendEmptyMessage(40070022);
            return false;
        } else if (message.getMsgType() == 17 && message.hasContent(RevokeData.class)) { // message 为撤销消息的结果
            // 撤回消息
            RevokeData revokeData = message.getContent(RevokeData.class);
            // An incoming revoke is applied only within 120 seconds of the revoked message's sort
            // time (the flag). The method returns true either way, so a late revoke notice is
            // neither saved nor shown.
            if (message.getSortTime() - revokeData.getFlag() <= 120) { // 小于两分钟撤回消息
                message.setState(4);
                updateMessage(message);
            }
            return true;
        }
        return false;
    }

    /**
     * 更新消息
     *
     * @param chatMessage 撤销消息
     */
    private static void updateMessage(ChatMessage chatMessage) {
        //1 根据data得到撤销消息的数据
        RevokeData revokeData = chatMessage.getContent(RevokeData.class);
        //2 根据msgId(消息的唯一标识)取到撤销消息  得到旧消息（被撤销的消息）
        long msgId = revokeData.getMsgId();
        // If the revoked message's stored state is 0, the session's unread counter is decremented
        // and event 40000025 is posted, before the row is deleted.
        if (0 == DatabaseManager.getDataTable(FunctionDatabase.class,
                MessageTable.class).getMessageState(msgId)) {
            // 删除未读聊天消息个数
            ChatMessageItem session = SessionManager.getPrivateSession(chatMessage.getTargetId());
            if (session != null) {
                session.decrement();
                MessageProxy.sendEmptyMessage(40000025);
            }
        }
        //从数据库中删除被撤销的消息
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).deleteMessageBySmsId(msgId);
        // The revoke row takes the revoked message's sort time, so it appears where that message
        // was.
        chatMessage.setSortTime(revokeData.getFlag()); //消息的排序时间 - >撤销的时间
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(chatMessage);
        ChatMessageItem session = SessionManager.getPrivateSession(chatMessage.getTargetId());
        // The session preview is moved to the revoke row only when the session has no last message
        // or its last message is the revoked one; otherwise the newer preview stays.
        if (session == null || session.getMessage() == null) {
            SessionManager.onMessage(chatMessage);
        } else if (session.getMessage().getMsgId() == msgId) {
            SessionManager.onMessage(chatMessage);
        }
        // Swaps the revoked message, found by server id, for the revoke row in the session list,
        // then refreshes badge counts.
        SessionMessagesCache.replaceMessage(chatMessage.getTargetId(), msgId, chatMessage);
        BadgeManager.refreshMessageCounts();
    }

    public static void onMessageReceived(ChatMessage message) {
        // Only own messages (direction 0) are acted on. A sent one (state 2) is revoked at once; one
        // still sending is parked until its send result.
        if (message.getDirection() == 0) {
            MessageProxy.sendMessage(40070023);
            // hasPendingMessage is true while the seqId is still in messageCache, meaning its send
            // is unresolved. The revoke notice (type 17, state 1) carries the original's server id
            // and sort time. It is registered under its own new seqId before sending, so
            // onRevokeResult can match the result.
            if (message.getState() == 2 && !hasPendingMessage(message.getSeqId())) {
                // 撤销消息
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setLocalMsgId(MessageUtils.nextLocalMsgId());
                chatMessage.setSeqId(MessageUtils.nextSeqId());
                chatMessage.setTargetId(message.getTargetId());
                chatMessage.setUserId(message.getUserId());
                chatMessage.setMsgType(17);
                chatMessage.setDirection(0);
                chatMessage.setState(1);
                chatMessage.setSortTime((int) (System.currentTimeMillis() / 1000)); //当前时间作为消息的留言时间
                chatMessage.putContent(new RevokeData(message.getMsgId(), message.getSortTime())); //添加一条撤销消息
                chatMessage.putContent(new TipsData(10));
                revokingMessages.put(chatMessage.getSeqId(), chatMessage); //seqId -》 撤回消息
                MessageApi.sendMessage(message.getTargetId(), chatMessage); //向对方发 要撤销消息的通知
            } else if (hasPendingMessage(message.getSeqId())) {
                // The parked message is replayed from waitForSendResult once its send succeeds, or
                // dropped with a failure tip if it fails or times out.
                pendingMessages.put(message.getSeqId(), message);
            }
        }
    }

    /**
     * 去掉气泡样式后发送消息
     */
    public static void sendMessageWithFlag(int masterId, ChatMessage message) {
        // Drops any bubble style, then takes the normal send path with fresh ids.
        message.removeContent(BubbleMessageInfo.class);
        sendMessageAsSelf(masterId, message);
    }

    /**
     * masterId is used as the send target. Fresh local and sequence ids are assigned before
     * sendOutgoing.
     */
    public static void sendMessageAsSelf(int masterId, ChatMessage message) {
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());

        sendOutgoing(masterId, message, false);
    }

    /**
     * Does nothing when the network or the user is offline. A sent message is not added to a
     * session list, the message table or messageCache, and no send transaction is opened for it.
     */
    public static void sendOnline(int targetId, ChatMessage message) {
        if (!(NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline())) {
            return;
        }

        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setTargetId(targetId);
        message.setDirection(0);
        message.setSortTime((int) (System.currentTimeMillis() / 1000));

        int level = PrivilegeStore.getLevel();
        if (level != 1) {
            if (!message.hasContent(BubbleMessageInfo.class)) {
                message.putContent(new BubbleMessageInfo(level));
            }
        }

        MessageApi.sendMessage(targetId, message);
    }

    /**
     * Resends an existing message under a new seqId. The old seqId is kept in a local so the
     * background update can find the row by it and rewrite seq_id to the new value. The new seqId
     * is registered in messageCache before sendOutgoing runs.
     */
    public static void recallMessage(ChatMessage message) {
        int seqId = message.getSeqId();
        messageCache.remove(seqId);

        message.setSeqId(MessageUtils.nextSeqId());

        final ContentValues values = new ContentValues();
        values.put("seq_id", message.getSeqId());

        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).updateMessageBySeqId(seqId, values);
            }
        });
        addPendingMessage(message);

        // fromSchedule true makes sendOutgoing replace the earlier session copy. It also makes
        // saveAndSend re-upload an attachment whose path is empty, whatever its status.
        sendOutgoing(message.getTargetId(), message, true);
    }

    /**
     * 发送卡片消息
     *
     * @param targetId 接收方
     * @param title    标题
     * @param summary  简介
     * @param url      链接地址
     */
    public static void sendCardMessage(int targetId, String title, String summary, String url) {
        // Builds a type-25 link card. Alongside the ShareLinkData it carries a TextData holding
        // the title.
        ChatMessage message = new ChatMessage();
        message.setMsgType(25);
        message.setContentType(0);
        ShareLinkData data = new ShareLinkData();
        data.setTitle(title);
        data.setSummary(summary);
        data.setUrl(url);
        message.putContent(data);

        TextData textData = new TextData(title);
        message.putContent(textData);

        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());

        sendOutgoing(targetId, message, false);
    }

    /**
     * 向对方发送私聊消息
     */
    private static void sendOutgoing(int targetId, ChatMessage message, boolean fromSchedule) {
        // For a target flagged by isXingFriend nothing is sent. The message is recorded on the
        // common thread as a failed local message with the black-list tip, and addOutgoingMessage
        // gives it new ids again.
        if (FriendManager.isXingFriend(targetId)) {
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    addOutgoingMessage(targetId, message, false, AppUtils.getContext().getString(R.string.message_black_list_send_tips));
                }
            });
            return;
        }
        // Connectivity is sampled once. It sets state 1 or 3 and decides whether saveAndSend
        // tracks and sends the message; an offline message is stored as failed and left unsent.
        boolean online = NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline();
        message.setState(online ? 1 : 3);
        message.setTargetId(targetId);
        message.setDirection(0);
        message.setSortTime((int) (System.currentTimeMillis() / 1000));

        int level = PrivilegeStore.getLevel(); //获取等级
        if (level != 1) {
            if (!message.hasContent(BubbleMessageInfo.class)) {
                message.putContent(new BubbleMessageInfo(level));
            }
        }

        if (fromSchedule)
            SessionMessagesCache.removeMessage(message.getTargetId(), message);

        // The session list and session preview are updated on the caller's thread so the message
        // shows at once; database work is deferred to the common thread.
        SessionMessagesCache.addMessage(message.getTargetId(), message);
        SessionManager.onMessage(message);

        // The stored copy is forced to state 3, so the row reads as failed until onRevokeResult
        // rewrites it with state 2 on success.
        final ChatMessage chatMessage = new ChatMessage(message, false);
        chatMessage.setState(3);
        Dispatcher.runOnCommonThread(() -> saveAndSend(chatMessage, online, message, fromSchedule));
    }

    /**
     * Runs on the common thread. It saves the failed-state copy, starts tracking and sending when
     * online, and then posts event 40070001 whatever the connectivity.
     */
    private static void saveAndSend(ChatMessage chatMessage, boolean online, ChatMessage message, boolean fromSchedule) { //保存消息
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(chatMessage);
        // 添加到缓存消息集合
        if (online) {
            // An attachment with an empty path is uploaded first with state 5. The upload is
            // skipped only on a first send whose attachment status is 1. A message with no
            // attachment, or with a path already set, goes straight to waitForSendResult. The
            // upload result comes back through updateMessageContent with the same seqId.
            messageCache.put(message.getSeqId(), message);
            AttachmentData data = message.getContent(AttachmentData.class);
            if (data != null && TextUtils.isEmpty(data.getPath())) {
                if (fromSchedule || data.getStatus() != 1) {
                    message.setState(5);
                    UploadManager.startUpload(message.getSeqId(), message, 4);
                }
            } else {
                waitForSendResult(message.getSeqId(), message); //开启消息发送定时器，通过定时器获取消息的发送结果
            }
        }

        MessageProxy.sendMessage(40070001, message.getTargetId());
    }

    /**
     * targetId is used as the messageCache key, which holds seqIds; updateMessageByKey passes one.
     * An empty url or the literal "null" fails the message through removeMessage and ends its
     * transaction with -1, a failed result. Otherwise the path is filled in and the send starts on
     * the common thread.
     */
    public static void updateMessageContent(int targetId, String url) {
        ChatMessage chatMessage = messageCache.get(targetId);
        if (chatMessage != null) {
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                removeMessage(chatMessage);
                SessionManager.onMessage(chatMessage);
                endSendTransaction(-1, targetId);
            } else {
                AttachmentData data = chatMessage.getContent(AttachmentData.class);
                if (data != null) {
                    data.setPath(url);
                }
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(chatMessage);
                        chatMessage.setState(1);
                        waitForSendResult(chatMessage.getSeqId(), chatMessage);
                    }
                });
            }
        }
    }

    /**
     * Scans messageCache for the first message whose FocusInfo targetKey equals targetKey. message
     * is reset to null after each mismatch, so it stays null when nothing matches. The lock is
     * held only for the scan.
     */
    public static void updateMessageByKey(String targetKey, String url) {
        ChatMessage message = null;
        synchronized (messageCache) {
            for (int i = 0; i < messageCache.size(); i++) {
                message = messageCache.valueAt(i);
                FocusInfo focusInfo = message.getContent(FocusInfo.class);
                if (focusInfo != null && focusInfo.getTargetKey().equals(targetKey)) {
                    break;
                }
                message = null;
            }
        }
        if (message != null) {
            updateMessageContent(message.getSeqId(), url);
        }
    }

    /**
     * Stops tracking the seqId and marks the session copy with state 3 plus event 40070001; the
     * message table is not touched. If getOrCreate yields null, a fresh list is created and
     * flagged as not loaded so it is rebuilt later.
     */
    public static void removeMessage(ChatMessage message) {
        SessionMessages sessionMessages = SessionMessagesCache.getOrCreate(message.getTargetId());
        messageCache.remove(message.getSeqId());
        if (sessionMessages != null) {
            ChatMessage msg = sessionMessages.findBySeqId(message.getSeqId());
            if (msg != null) {
                removePendingMessage(message.getSeqId());
                msg.setState(3);
                MessageProxy.sendMessage(40070001, msg.getTargetId());
            }
        } else {
            SessionMessages chatMessages = SessionMessagesCache.create(message.getTargetId());
            if (chatMessages != null) {
                ChatMessage msg = chatMessages.findBySeqId(message.getSeqId());
                if (msg != null) {
                    removePendingMessage(message.getSeqId());
                    msg.setState(3);
                    MessageProxy.sendMessage(40070001, msg.getTargetId());
                }
            }

            SessionMessagesCache.setLoaded(message.getTargetId(), false);
        }
    }

    /**
     * Uses the same key scan as updateMessageByKey. It marks both the tracked object and its
     * session copy with state 3, looking the copy up by server id first and by seqId second.
     */
    public static void deleteMessageByKey(String targetKey) {
        ChatMessage message = null;
        synchronized (messageCache) {
            for (int i = 0; i < messageCache.size(); i++) {
                message = messageCache.valueAt(i);
                FocusInfo focusInfo = message.getContent(FocusInfo.class);
                if (focusInfo != null && focusInfo.getTargetKey().equals(targetKey)) {
                    break;
                }
                message = null;
            }
        }
        if (message != null) {
            messageCache.remove(message.getSeqId());
            message.setState(3);
            SessionMessages sessionMessages = SessionMessagesCache.getOrCreate(message.getTargetId());
            if (sessionMessages != null) {
                ChatMessage messages = sessionMessages.findByMsgId(message.getMsgId());
                if (messages == null) {
                    messages = sessionMessages.findBySeqId(message.getSeqId());
                }
                if (messages != null) {
                    messages.setState(3);
                }
            }
            MessageProxy.sendMessage(40070001, message.getTargetId());
            SessionManager.onMessage(message);
        }
    }

    /**
     * True from addPendingMessage or saveAndSend until the seqId is removed by a transaction
     * outcome, removeMessage or removePendingMessage.
     */
    public static boolean hasPendingMessage(int seqId) {
        return messageCache.get(seqId) != null;
    }

    /**
     * Compares each tracked message's targetId with the argument and returns on the first match.
     */
    public static boolean containsMessageType(int type) {
        ChatMessage message;
        for (int i = 0; i < messageCache.size(); i++) {
            message = messageCache.valueAt(i);

            if (!(message instanceof ChatMessage)) {
                throw new IllegalArgumentException("message instanceof " + message.getClass().getName());
            }
            if (message != null && message.getTargetId() == type) {
                return true;
            }
        }
        return false;
    }

    public static void addPendingMessage(ChatMessage message) {
        messageCache.put(message.getSeqId(), message);
    }

    /**
     * targetId is a seqId here and names the transaction through sendMessageTag. The message is
     * sent only when no transaction with that tag is already open, so a second call within the 10
     * seconds does not send again. Each callback prefers the current session copy, found by seqId,
     * over the captured instance.
     */
    private static void waitForSendResult(final int targetId, final ChatMessage message) {
        boolean isRepeated = TransactionManager.newTransaction(MessageUtils.sendMessageTag(targetId), null,
                10 * 1000L, new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionTimeout(Object key) {
                        // On timeout the message gets state 3, tracking ends, and any revoke
                        // parked for it is dropped with the revoke-failed tip.
                        ChatMessage msg = SessionMessagesCache.findBySeqId(targetId);
                        if (msg == null) {
                            msg = message;
                        }
                        if (msg != null) {
                            msg.setState(3);
                            SessionManager.onMessage(msg);
                            MessageProxy.sendMessage(40070001, msg.getTargetId());
                        }
                        messageCache.remove(targetId);

                        ChatMessage pendingMessage = pendingMessages.get(targetId);
                        if (pendingMessage != null) {
                            pendingMessages.remove(targetId);
                            MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
                        }
                    }

                    @Override
                    public void onTransactionCompleted(Object key, Object arg) {
                        // The completion argument is a Boolean: true gives state 2, false gives 3.
                        int result = (boolean) arg ? 2 : 3;
                        ChatMessage msg = SessionMessagesCache.findBySeqId(targetId);
                        if (msg == null) {
                            msg = message;
                        }
                        if (msg != null) {
                            msg.setState(result);
                            SessionManager.onMessage(msg);
                            MessageProxy.sendMessage(40070001, msg.getTargetId());
                        }
                        // Tracking is removed before the parked revoke is replayed.
                        // onMessageReceived sends the revoke only when hasPendingMessage is false,
                        // so replaying earlier would just park it again.
                        messageCache.remove(targetId);

                        ChatMessage pendingMessage = pendingMessages.get(targetId);
                        if (pendingMessage != null) {
                            pendingMessages.remove(targetId);
                            if (result == 2) {
                                onMessageReceived(pendingMessage);
                            } else {
                                MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
                            }
                        }
                    }
                }).isRepeated();
        if (!isRepeated) {
            MessageApi.sendMessage(message.getTargetId(), message); //向发送目标发送消息
        }
    }

    public static void removePendingMessage(int seqId) {
        messageCache.remove(seqId);
    }

    /**
     * Turns a call log into a type-24 row with state 2, keyed and grouped by the call id. Call
     * type 2 gives direction 0 and any other type gives direction 1. getOrCreate means the row is
     * also added to a session list, which is created if needed.
     */
    public static void saveCallEvent(CallLog callLog) {
        ChatMessage message = new ChatMessage();
        SessionMessages sessionMessages = SessionMessagesCache.getOrCreate(callLog.getCallId());

        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setTargetId(callLog.getCallId());
        message.setUserId(callLog.getPhoneNumber());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setState(2);
        message.setMsgType(24);
        message.setSortTime(callLog.getCallTime());
        if (callLog.getCallType() == 2)
            message.setDirection(0);
        else
            message.setDirection(1);
        message.putContent(new CallInfo(callLog));

        if (sessionMessages != null) {
            sessionMessages.addMessage(message);
        }

        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);

        SessionManager.onMessage(message);

        MessageProxy.sendMessage(40070001, message.getTargetId());
    }

    /**
     * 语音视频通话消息
     */
    public static void saveCallRecord(CallNotice call) {
        // The peer is whichever end is not the master user. If master 10 calls user 20, the target
        // is 20 with direction 0; if 20 calls 10, the target is 20 with direction 1.
        ChatMessage message = new ChatMessage();

        int targetId;
        if (call.getFromUserId() == MasterManager.getMasterId()) {
            targetId = call.getToUserId();
        } else {
            targetId = call.getFromUserId();
        }
        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setTargetId(targetId);
        message.setUserId(UserCardLoader.getUserName(targetId));
        message.setState(2);
        message.setMsgType(24);
        message.setSortTime(call.getTime());
        if (call.getFromUserId() == MasterManager.getMasterId()) {
            message.setDirection(0);
        } else {
            message.setDirection(1);
        }
        message.putContent(new CallInfo(call));

        // 写入消息集合中
        SessionMessages sessionMessages = SessionMessagesCache.get(targetId);
        // The row is added in memory only when that session list already exists, but it is written
        // to the table in every case.
        if (sessionMessages != null) {
            sessionMessages.addMessage(message);
        }

        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);

        SessionManager.onMessage(message);

        MessageProxy.sendMessage(40070001, message.getTargetId());
    }

    /**
     * Delegates entirely to FriendRequest.dealFriendApply; no local message is created.
     */
    public static void sendPrivateTip(int friendId, String score) {
        FriendRequest.dealFriendApply(friendId, score, true, 5);
    }

    public static void addFriendPassedTip(ParsedApplyInfo applyInfo) {
        // Nothing is added, not even a table row, unless the session for getMode() is already
        // cached. The tip (type 8, tips type 17, direction 1, state 4) uses the current time for
        // both times.
        if (!SessionMessagesCache.isCached(applyInfo.getMode())) {
            return;
        }

        ChatMessage message = new ChatMessage();

        message.setLocalMsgId(MessageUtils.nextLocalMsgId());
        message.setSeqId(MessageUtils.nextSeqId());
        message.setMsgType(8);
        message.setTargetId(applyInfo.getMode());

        message.setDirection(1); // 1 收
        message.setState(4);
        message.setSortTime((int) (System.currentTimeMillis() / 1000));
        message.setExtraTime((int) (System.currentTimeMillis() / 1000));

        TipsData data = new TipsData();
        data.setTipsType(17);
        data.setTitle(AppUtils.getContext().getString(R.string.message_friend_apply));
        data.setContent(AppUtils.getContext().getString(R.string.friend_apply_pass));
        data.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
        message.putContent(data);

        SessionMessagesCache.addMessage(applyInfo.getMode(), message);
        DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).saveMessage(message);
        MessageProxy.sendEmptyMessage(40070022);
    }

    /**
     * Hours are shown only when non-zero and are not padded; minutes and seconds are padded to two
     * digits. 3725 gives 1 hour with 125 left, then 2 minutes and 5 seconds, so "1:02:05"; 65
     * gives "01:05".
     */
    public static String formatDuration(int duration) {
        int hour, minute, second;

        hour = duration / 3600;
        duration %= 3600;

        minute = duration / 60;
        second = duration % 60;
        return (hour == 0 ? "" : hour + ":") +
                (minute < 10 ? "0" + minute + ":" : minute + ":") +
                (second < 10 ? "0" + second : second + "");
    }

    /**
     * targetId is the seqId that names the send transaction; result 0 ends it as success and any
     * other value as failure.
     */
    private static void endSendTransaction(int result, int targetId) {
        TransactionManager.endTransaction(MessageUtils.sendMessageTag(targetId), result == 0);
    }


    /**
     * 从会话缓存和数据库中移除消息
     */
    public static void replaceLocalMessage(ChatMessage message) {
        // The session list changes immediately. The table delete by server id and the session
        // refresh run in order on the common thread, so the refresh reads the table after the
        // delete.
        SessionMessagesCache.removeMessage(message.getTargetId(), message);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).
                        deleteMessageBySmsId(message.getMsgId());
                SessionManager.refreshSession(message.getTargetId());
            }
        });
    }

    /**
     * 删除聊天对象的所有消息
     */
    public static void deleteMessagesByUser(final int masterId) {
        // Both the table delete and the session-list reset run on the common thread, table first.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).deleteMessagesByUserId(masterId);
                SessionMessagesCache.reset(masterId);
            }
        });
    }

    /**
     * 聊天消息状态置为已读
     */
    public static void clearMessagesForUser(final int masterId) {
        // Updates stored states and clears the session's unread counter on the common thread;
        // cached message objects keep their states.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).updateStatesForUser(masterId);
                SessionManager.clearPrivateUnread(masterId);
            }
        });
    }

    /**
     * 聊天消息状态置为已读
     */
    public static void markMessageRead(long smsId) {
        // A cached message is updated only if it is in state 1 and its direction is not 4;
        // otherwise the call returns without touching the table. An uncached server id still gets
        // the table update.
        ChatMessage message = SessionMessagesCache.findByMsgId(smsId);
        if (message != null && (message.getState() != 1 || message.getDirection() == 4)) {
            return;
        }
        if (message != null) {
            message.setState(4);
        }
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).markMessageRead(smsId);
            }
        });
    }

    /**
     * Reads straight from the table through loadMediaMessages for the given id, without the
     * session cache.
     */
    public static List<ChatMessage> loadMessages(int masterId) {
        return DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadMediaMessages(masterId);
    }

    /**
     * One-time migration controlled by a user setting. Every stored message gets the next seqId in
     * turn, written back by server id. The flag is cleared only after the loop, so an interrupted
     * run repeats in full.
     */
    public static void updateSeqIdIfNeeded() {
        // 升级消息的序列号，只执行一次
        if (UserSettings.isNotUpdateMessageSeqIdV800()) {
            List<ChatMessage> list = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadAllMessages();
            AppLogger.e("updateMessageSeqIdIfNeed true message count = " + list.size());
            for (ChatMessage message : list) {
                message.setSeqId(MessageUtils.nextSeqId());
                ContentValues values = new ContentValues();
                values.put("seq_id", message.getSeqId());
                DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).
                        updateMessageBySmsId(message.getMsgId(), values);
            }
            UserSettings.setNotUpdateMessageSeqIdV800(false);
        }
    }

    /**
     * Moves the read-state check to the common thread.
     */
    public static void markReadStateAsync(ChatMessage message) {
        Dispatcher.runOnCommonThread(() -> updateReadState(message));
    }

    private static void updateReadState(ChatMessage message) {
        MessageExtraInfo data = message.getContent(MessageExtraInfo.class);
        // Only status 1 is acted on: it becomes 0, is saved and is reported with flag 1. A second
        // call finds 0 and does nothing.
        if (data != null && data.getStatus() == 1) {
            data.setStatus(0);
            DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).updateMessageData(message);
            TaskApi.reportApprenticeMessageRead(message.getMsgId(), message.getTargetId(), 1);
        }
    }

    /**
     * The stored value is read when revokeSeqId's send result succeeds in onRevokeResult. A
     * pendingSeqId of 0 is indistinguishable from no entry, so it is never reported.
     */
    public static void putPendingSeqId(int revokeSeqId, int pendingSeqId) {
        pendingSeqIds.put(revokeSeqId, pendingSeqId);
    }
}
