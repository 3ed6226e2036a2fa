/*
 * Holds, in static state shared by every caller, the message stream of the current chat room.
 * There are three queues built with a limit of 200 each: all messages; own sends plus mentions,
 * favourite-category messages and kick notices; and displayable messages. It also keeps per-room
 * favourite and masked category sets, the send time limit and unread flags. enterRoom must run
 * first, because it assigns the sets that isFavorite, isMasked and onReceiveMessage read. Outgoing
 * messages pass through prepareAndSend and then dispatchMessage on the common thread. Incoming
 * ones pass through onReceiveMessage, addMessage and addToDisplay, and screens learn of changes as
 * MessageProxy ids.
 */
package chatroom.daodao.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomMember;
import chatroom.daodao.image.DaodaoImageLoader;

import api.cpp.request.ChatRoomApi;
import api.net.AttachmentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import com.torvedor.music.R;

import common.cache.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import message.chat.MessageUtils;
import message.voice.upload.UploadManager;
import message.content.AtMessage;
import message.content.AttachmentData;
import message.content.BubbleMessageInfo;
import message.content.ChatMessage;
import message.content.GiftMessage3;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;
import message.content.TipsData;
import privilege.data.store.PrivilegeStore;

public class DaodaoManager {
    private static final Queue<MessageInfo> messageQueue = new LimitMessageQueue<>(200);
    private static final Queue<MessageInfo> sentQueue = new LimitMessageQueue<>(200);
    private static final Queue<MessageInfo> displayQueue = new LimitMessageQueue<>(200);
    /**
     * Category sets keyed by room id. They outlive leaveRoom, so favourites and masks come back
     * when the same room is entered again in this process.
     */
    private static Map<Integer, Set<Integer>> favoritesByRoom = new HashMap<>();
    private static Map<Integer, Set<Integer>> maskedByRoom = new HashMap<>();
    /**
     * Points at messageQueue between enterRoom and leaveRoom and is null otherwise, so clearQueues
     * leaves it alone outside a room.
     */
    private static Queue<MessageInfo> currentQueue;
    /**
     * Last message that mentions the user. addMessage sets it; enterRoom, leaveRoom and
     * clearLatest clear it.
     */
    private static MessageInfo lastMessage;
    private static MessageInfo pinnedMessage;
    private static RoomLikeModel sessionData;
    private static Set<Integer> favoriteIds;
    private static Set<Integer> maskedIds;
    private static int roomId;
    /**
     * While this is 2, mentions and favourite-category messages are still put in sentQueue but are
     * not counted.
     */
    private static int currentMode = 0;
    private static int ownMessageCount = 0;
    private static int memberMessageCount = 0;
    private static long sessionId = 0;
    /**
     * Seconds between sends; 0xFFFF turns sending off in isSendBlocked. enterRoom resets this to 5
     * but leaves timeLimitMode unchanged.
     */
    private static int timeLimitSeconds = 5;
    /**
     * Mode 1 lets only speakers send.
     */
    private static int timeLimitMode = 0;
    private static boolean hasNewMessage;
    /**
     * Incoming messages raise hasNewMessage and hasGift only while this is true.
     */
    private static boolean started;
    private static boolean hasGift;
    /**
     * Last direct send time in milliseconds, keyed by ChatRoomManager's room id. The cooldown is
     * therefore per room and survives leaving it.
     */
    private static SparseArray<Long> lastSendTimes = new SparseArray<>();
    private static final SparseArray<UserHonor> honors = new SparseArray<>(0);
    /**
     * Copy of the last list returned by filterSessionMembers; emptied on entering and leaving a
     * room.
     */
    private static List<RoomMember> lastSessionMembers = new ArrayList<>();


    /**
     * Resets the per-room state for identifier and marks the stream started. Call this before
     * anything that reads favoriteIds or maskedIds.
     */
    public static synchronized void enterRoom(int identifier) {
        sessionData = new RoomLikeModel();
        roomId = identifier;
        currentQueue = messageQueue;
        currentMode = 0;
        memberMessageCount = 0;
        ownMessageCount = 0;
        hasNewMessage = false;
        hasGift = false;
        started = true;

        // Reuses a stored set, so the map and the field share one HashSet and later edits persist
        // for that room.
        if (!favoritesByRoom.containsKey(identifier)) {
            favoriteIds = new HashSet<>();
            favoritesByRoom.put(identifier, favoriteIds);
        } else {
            favoriteIds = favoritesByRoom.get(identifier);
        }
        // A key mapped to null gets a fresh set here that is not put back in the map.
        if (favoriteIds == null) {
            favoriteIds = new HashSet<>();
        }
        if (!maskedByRoom.containsKey(identifier)) {
            maskedIds = new HashSet<>();
            maskedByRoom.put(identifier, maskedIds);
        } else {
            maskedIds = maskedByRoom.get(identifier);
        }
        if (maskedIds == null) {
            maskedIds = new HashSet<>();
        }

        timeLimitSeconds = 5;
        messageQueue.clear();
        displayQueue.clear();
        sentQueue.clear();
        lastSessionMembers.clear();
        // Keeps a mention from an earlier room from staying as lastMessage.
        clearLatest();
    }


    /**
     * Drops the room's messages and flags and clears the image loader's cache. Favourites, masks
     * and per-room send times are kept.
     */
    public static synchronized void leaveRoom() {
        sessionData = new RoomLikeModel();
        roomId = 0;
        messageQueue.clear();
        displayQueue.clear();
        sentQueue.clear();
        currentQueue = null;
        hasNewMessage = false;
        hasGift = false;
        started = false;
        lastMessage = null;
        pinnedMessage = null;
        lastSessionMembers.clear();
        DaodaoImageLoader.clearCache();
    }

    /**
     * Returns false when the user may send now; otherwise it shows one toast saying why and
     * returns true. The checks run in order. A room whose id equals the user's id never blocks.
     * Mode 1 blocks non-speakers. A limit of 0xFFFF blocks everyone. Otherwise the time since this
     * room's last send is compared with the limit.
     */
    public static boolean isSendBlocked() {
        if (roomId == MasterManager.getMasterId()) {
            return false;
        }
        if (timeLimitMode != 1 || ChatRoomManagers.getMusicManager().isSpeaker(MasterManager.getMasterId())) {
            if (timeLimitSeconds != 0xFFFF) {
                // A room with no recorded send counts as time 0, so its first send passes.
                // Example: with a 30 s limit and the last send 31 s ago, 31000 > 30000 and the
                // send is not blocked.
                if (System.currentTimeMillis() - lastSendTimes.get((int) ChatRoomManager.getRoomData().getRoomId(), Long.valueOf(0L)) > timeLimitSeconds * 1000) {
                    return false;
                }
                // Whole seconds still to wait. Example: with a 90 s limit and the last send 20.4 s
                // ago, the wait is 90 - 20 = 70.
                int timeLeft = timeLimitSeconds - (int) ((System.currentTimeMillis() - lastSendTimes.get((int) ChatRoomManager.getRoomData().getRoomId(), Long.valueOf(0L))) / 1000);

                if (timeLeft >= 0x0000FFFF) {
                    AppUtils.showToast(R.string.chat_room_daodao_daodao_is_disable);
                    return true;
                }

                String minutes = String.valueOf(timeLeft / 60);
                String minuteLabel = AppUtils.getContext().getString(R.string.chat_room_daodao_minute);
                int seconds = timeLeft % 60;
                // With 70 left, the toast shows minutes "1", the minute label and 10 seconds. With
                // 45 left, both minute parts are blank and 45 is shown.
                if (timeLeft < 60) {
                    minutes = "";
                    minuteLabel = "";
                }
                AppUtils.showToast(String.format(AppUtils.getContext().getString(
                        R.string.chat_room_daodao_send_text_time_limit), minutes, minuteLabel, seconds));
                return true;
            }
            AppUtils.showToast(R.string.chat_room_daodao_daodao_is_disable);
        } else {
            AppUtils.showToastInCenter(R.string.chat_room_daodao_limit_only_speaker_usable);
        }
        return true;
    }

    /**
     * A new message gets a fresh sequence id before it is stamped and queued.
     */
    public static void sendMessage(MessageInfo msg) {
        msg.setSeqId(MessageUtils.nextSeqId());
        prepareAndSend(msg, false);
    }

    /**
     * A retry keeps its ids and is not queued again. The list is told to redraw with 40120064 even
     * when the send is blocked.
     */
    public static void sendRetryMessage(MessageInfo msg) {
        prepareAndSend(msg, true);
        MessageProxy.sendEmptyMessage(40120064);
    }

    /**
     * Fields are stamped on the caller's thread after the rate check, with the timestamp in
     * seconds. When the privilege level is not 1, a bubble component is added unless the message
     * already has one.
     */
    private static void prepareAndSend(MessageInfo message, boolean retry) {
        if (isSendBlocked()) {
            return;
        }

        message.setRoomId(roomId);
        message.setStatus(0);
        message.setSenderId(MasterManager.getMasterId());
        message.setSenderName(MasterManager.getMasterName());
        message.setTimestamp((int) (System.currentTimeMillis() / 1000));
        message.setSendState(1);
        if (PrivilegeStore.getPrivilegeLevel() != 1 && !message.hasComponent(BubbleMessageInfo.class)) {
            message.setContent(new BubbleMessageInfo(PrivilegeStore.getPrivilegeLevel()));
        }
        // Queueing and network work run on the common thread, after the message is fully stamped.
        Dispatcher.runOnCommonThread(() -> dispatchMessage(retry, message));
    }

    private static void dispatchMessage(boolean retry, MessageInfo msg) {
        if (!retry) {
            // Only first sends are queued. Dropping the oldest entry first keeps messageQueue at
            // 200 and lets dropOldestMessage announce a lost mention.
            if (messageQueue.size() == 200) {
                dropOldestMessage();
            }
            DanmakuPlugin.onSendDanmaku(msg);
            addMessage(msg);
            sentQueue.add(msg);
        }
        AttachmentData attachment = msg.getComponent(AttachmentData.class);
        // A message with no attachment, or whose attachment already has a path, is sent now and
        // starts this room's cooldown. Otherwise, a retry or any type other than 1 is marked state
        // 5 and uploaded, without starting the cooldown here. A first send of type 1 without a
        // path is neither sent nor uploaded.
        if (attachment == null || !TextUtils.isEmpty(attachment.getPath())) {
            ChatRoomApi.sendDaoDaoSMS(msg);
            lastSendTimes.put((int) ChatRoomManager.getRoomData().getRoomId(), System.currentTimeMillis());
        } else {
            if (retry || attachment.getType() != 1) {
                msg.setSendState(5);
                UploadManager.startUpload(msg.getId(), msg, 2);
            }
        }
        // Posted whichever branch was taken.
        MessageProxy.sendEmptyMessage(40120074);
    }

    /**
     * Finds the queued message by id, then either marks it failed or fills in its attachment text
     * and sends it.
     */
    public static void updateTextMessage(int id, final String text) {
        final MessageInfo msg = findMessageByIndex(id);
        if (msg != null) {
            // Empty text or the literal string "null" marks the message failed (state 3, as in
            // updateSendStatus) and triggers a redraw.
            if (TextUtils.isEmpty(text) || text.equals("null")) {
                msg.setSendState(3);
                MessageProxy.sendEmptyMessage(40120064);
            } else {
                AttachmentData data = msg.getComponent(AttachmentData.class);
                if (data != null) {
                    data.setText(text);
                    // A picture attachment also carries the text as its extra.
                    if (data instanceof PictureAttachmentData) {
                        data.setExtra(text);
                    }
                }
                // Sends on the common thread and restarts this room's cooldown.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        msg.setSendState(1);
                        ChatRoomApi.sendDaoDaoSMS(msg);
                        lastSendTimes.put((int) ChatRoomManager.getRoomData().getRoomId(), System.currentTimeMillis());
                    }
                });
            }
        }
    }

    /**
     * Empties messageQueue while in a room and leaves sentQueue alone. displayQueue is emptied and
     * announced with 40120417 only in mode 0.
     */
    public static void clearQueues() {
        if (currentQueue != null) {
            currentQueue.clear();
        }
        if (currentMode == 0 && displayQueue != null) {
            displayQueue.clear();
            MessageProxy.sendEmptyMessage(40120417);
        }
        MessageProxy.sendEmptyMessage(40120064);
    }

    /**
     * id is matched against getId() of the messages in messageQueue. State 2 marks success and 3
     * marks failure; only a failure triggers a redraw.
     */
    static void updateSendStatus(int id, boolean success) {
        ChatMessage message = findMessageByIndex(id);
        if (message != null) {
            message.setSendState(success ? 2 : 3);
            if (!success) {
                MessageProxy.sendEmptyMessage(40120064);
            }
        }
    }

    /**
     * Drops messages for another room, and masked categories unless the message carries a
     * GiftMessage3. Attachment paths are set before addMessage, so stored messages already point
     * at their local file. Unread flags rise only while started, but every accepted message is
     * posted with 40120118.
     */
    public static void onReceiveMessage(MessageInfo message) {
        if (message.getRoomId() != roomId) {
            return;
        }

        if (isMasked(message.getCategory()) && message.getComponent(GiftMessage3.class) == null) {
            return;
        }
        downloadAttachments((ChatMessage) message);

        addMessage(message);
        handleMentions(message);
        handleTargetedMessage(message);
        DanmakuPlugin.onDanmaku(message);

        if (started) {
            if (message.getComponent(GiftMessage3.class) != null) {
                hasGift = true;
            }
            hasNewMessage = true;
            MessageProxy.sendEmptyMessage(40120066);
        }
        MessageProxy.sendMessage(40120118, message);
    }

    /**
     * Each @ target equal to the user adds the message to sentQueue and posts 40120200. The userId
     * != 0 test keeps unset targets from matching. A message that names the user twice is queued
     * twice.
     */
    static void handleMentions(MessageInfo message) {
        AtMessage atMessage = message.getComponent(AtMessage.class);
        if (atMessage != null) {
            List<AtMessage.AtTarget> atTargets = atMessage.getTargets();
            if (atTargets != null && !atTargets.isEmpty()) {
                for (AtMessage.AtTarget target : atTargets) {
                    if (target.userId != 0 && target.userId == MasterManager.getMasterId()) {
                        sentQueue.add(message);
                        if (currentMode != 2) {
                            ownMessageCount++;
                        }
                        MessageProxy.sendEmptyMessage(40120200);
                    }
                }
            }
        }
    }

    /**
     * Messages in a favourite category go into sentQueue and are posted with 40120201.
     */
    static void handleTargetedMessage(MessageInfo message) {
        if (isFavorite(message.getCategory())) {
            if (currentMode != 2) {
                memberMessageCount++;
            }
            sentQueue.add(message);
            MessageProxy.sendMessage(40120201, message);
        }
    }

    /**
     * Builds a local tips message (category 8, tips type 5) with the kick-out text. It is only
     * queued and announced, never sent. Unlike onReceiveMessage, it posts 40120118 without the
     * message.
     */
    public static void sendKickNotice() {
        MessageInfo message = new MessageInfo();
        message.setCategory(8);
        TipsData tips = new TipsData();
        tips.setTipsType(5);
        tips.setTitle(AppUtils.getContext().getString(R.string.chat_room_daodao_memberAdmin_kickout));
        message.setContent(tips);
        sentQueue.add(message);
        addMessage(message);
        if (started) {
            hasNewMessage = true;
            MessageProxy.sendEmptyMessage(40120066);
        }
        MessageProxy.sendEmptyMessage(40120118);
    }

    /**
     * Type 2 attachments only get a local path in the attachment directory. Type 3 attachments get
     * a path in the download directory and a download is started. Other types are left as they
     * are, and a path that resolves outside its directory is not set.
     */
    private static void downloadAttachments(ChatMessage message) {
        AppLogger.d("onMemberDaoDaoSMS", "downloadAttachIfNeed");
        for (AttachmentData attachment : message.getComponents(AttachmentData.class)) {
            switch (attachment.getType()) {
                case 2: {
                    String attachmentDir = PathUtil.getAttachmentDir();
                    String path = attachmentDir + "/" + attachment.getFileName();
                    if (isInsideDir(attachmentDir, path)) {
                        attachment.setPath(path);
                    }
                    break;
                }
                case 3: {
                    String downloadDir = PathUtil.getDownloadDir();
                    String path = downloadDir + "/" + attachment.getFileName();
                    if (isInsideDir(downloadDir, path)) {
                        attachment.setPath(path);
                        AttachmentApi.downloadAttachment(message.getAttachmentOwnerId(), attachment);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved first. The
     * added trailing separator makes "/a/att" reject "/a/attic/x", which a bare prefix test would
     * accept. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Linear scan of messageQueue. Returns null once the message has been dropped from the queue.
     */
    private static MessageInfo findMessageByIndex(int targetIndex) {
        for (MessageInfo message : messageQueue) {
            if (message.getId() == targetIndex) {
                return message;
            }
        }
        return null;
    }

    /**
     * These checks read sets assigned in enterRoom, so it must have run.
     */
    public static boolean isFavorite(int category) {
        return favoriteIds.contains(category);
    }

    /**
     * A category stays in at most one of the two sets: adding a favourite removes its mask, and
     * addMask removes the favourite. The success toast shows even when the category was already a
     * favourite; only the return value tells.
     */
    public static boolean addFavorite(int category) {
        if (isMasked(category)) {
            removeMask(category);
        }
        boolean added = favoriteIds.add(category);
        AppUtils.showToast(R.string.chat_room_favorite_success);
        return added;
    }

    public static boolean removeFavorite(int category) {
        return favoriteIds.remove(category);
    }

    public static boolean isMasked(int category) {
        return maskedIds.contains(category);
    }

    public static void addMask(int category) {
        if (isFavorite(category)) {
            removeFavorite(category);
        }
        maskedIds.add(category);
        AppUtils.showToast(R.string.chat_room_mask_success);
    }

    public static boolean removeMask(int category) {
        return maskedIds.remove(category);
    }

    public static void logDebug(String message) {
        AppLogger.d("DaoDao", message, false);
    }


    /**
     * Refreshes every queued gift component with this gift id, not just the first.
     */
    public static void refreshGiftState(long giftId) {
        for (ChatMessage message : messageQueue) {
            GiftMessage3 giftMessageInfo = message.getComponent(GiftMessage3.class);
            if (giftMessageInfo != null && giftMessageInfo.getGiftId() == giftId) {
                giftMessageInfo.refreshState();
            }
        }
    }

    public static int getTimeLimit() {
        return timeLimitSeconds;
    }

    public static int getTimeLimitMode() {
        return timeLimitMode;
    }

    /**
     * Stores the new limit only on code 0 and shows a toast either way. onSyncTimeLimit stores the
     * same way but silently and ignores failures.
     */
    public static void onSetTimeLimit(int retCode, int seconds, int mode) {
        if (retCode == 0) {
            timeLimitSeconds = seconds;
            timeLimitMode = mode;
            AppUtils.showToast(R.string.chat_room_daodao_set_time_limit_success);
        } else {
            AppUtils.showToast(R.string.chat_room_daodao_set_time_limit_fail);
        }
    }

    public static void onSyncTimeLimit(int retCode, int seconds, int mode) {
        if (retCode == 0) {
            timeLimitSeconds = seconds;
            timeLimitMode = mode;
        }
    }

    public static void setSessionId(long id) {
        sessionId = id;
    }

    /**
     * True only for the id last given to setSessionId; 0 matches before any id is set.
     */
    public static boolean isSessionId(long id) {
        return id == sessionId;
    }

    public static void setPinnedMessage(MessageInfo message) {
        pinnedMessage = message;
    }

    /**
     * Removes the head of messageQueue and posts 40120205 when it was the recorded mention. It
     * also posts when no mention is recorded, since isSameAsLatest treats null as a match.
     */
    public static void dropOldestMessage() {
        MessageInfo message = messageQueue.poll();
        if (isSameAsLatest(message)) {
            MessageProxy.sendEmptyMessage(40120205);
        }
    }

    /**
     * A message that mentions the user (findSelfMentionId is not -1) becomes lastMessage. If the
     * queue refuses the message, the oldest entry is dropped and the offer is repeated before
     * addToDisplay.
     */
    public static void addMessage(MessageInfo message) {
        if (MessageUtils.findSelfMentionId(message) != -1) {
            lastMessage = message;
        }
        if (!messageQueue.offer(message)) {
            dropOldestMessage();
            messageQueue.offer(message);
        }
        addToDisplay(message);
    }

    /**
     * Only message types 0, 2, 3, 4, 8 and 29 are displayed. Type 1 and all others, including the
     * 1001, 1004, 1005 and 1008 messages DaodaoMessageListener builds, stay out of displayQueue. A
     * full displayQueue loses its oldest entry, then 40120411 is posted with the message.
     */
    public static void addToDisplay(MessageInfo message) {
        if (displayQueue == null) {
            return;
        }
        switch (message.getMsgType()) {
            case 0:
            case 3:
            case 2:
            case 4:
            case 29:
            case 8:
                if (!displayQueue.offer(message)) {
                    displayQueue.poll();
                    displayQueue.offer(message);
                }
                MessageProxy.sendMessage(40120411, message);
                return;
            case 1:
            default:
                return;
        }
    }

    public static Queue<MessageInfo> getDisplayQueue() {
        return displayQueue;
    }

    public static boolean isSameAsLatest(MessageInfo message) {
        return lastMessage == null || lastMessage.equals(message);
    }

    public static void clearLatest() {
        lastMessage = null;
    }

    /** Drops the room's like data of this session. */
    public static void clearSessionData() {
        sessionData = new RoomLikeModel();
    }

    /**
     * Copies into the current model, which enterRoom, leaveRoom and clearSessionData replace.
     */
    public static void addSessionData(RoomLikeModel roomLikeModel) {
        sessionData.copyFrom(roomLikeModel);
    }

    /**
     * Moves the room creator to second place and records the result. Example: [A, C, B, D] with
     * creator C becomes [A, B, D] and then [A, C, B, D]. [C, A] becomes [A] and then [A, C],
     * because only one member is left. raw is changed in place and returned.
     */
    public static List<RoomMember> filterSessionMembers(List<RoomMember> raw) {
        RoomMember creator = null;
        if (!raw.isEmpty()) {
            // 找到创建者并从列表中移除
            for (RoomMember member : raw) {
                if (ChatRoomManager.isRoomCreator(member.getUserId())) {
                    creator = member;
                    // Leaving the loop right after remove keeps the for-each iterator from being
                    // used on the changed list.
                    raw.remove(member);
                    break;
                }
            }
        }
        if (creator != null) {
            if (raw.size() > 1) {
                raw.add(1, creator);
            } else {
                raw.add(creator);
            }
        }
        lastSessionMembers.clear();
        lastSessionMembers.addAll(raw);
        return raw;
    }

    /**
     * Iterates over a copy of messageQueue and matches a long id, unlike findMessageByIndex.
     */
    public static ChatMessage findMessageById(long targetId) {
        for (ChatMessage message : new ArrayList<>(messageQueue)) {
            if (message.getId() == targetId) {
                return message;
            }
        }
        return null;
    }
}
