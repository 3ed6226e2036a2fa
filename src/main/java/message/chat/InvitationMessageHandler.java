/*
 * Handles chat-server callbacks by turning incoming messages and server events into ChatMessage
 * records. Each record gets a status, goes through PrivilegeMessageHandler, is saved through
 * MessageManager and is announced with proxy message 40070001 carrying its target id. Several
 * callbacks build local tip messages, taking fresh local and sequence ids from MessageUtils.
 * Result codes from invitation actions become toasts, and a status change also rewrites the flag
 * of the newest stored tip. The class has no fields, so no state is kept between calls.
 */
package message.chat;

import android.content.ContentValues;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import java.util.List;

import api.net.AttachmentApi;
import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.settings.UserSettings;
import message.content.AttachmentData;
import message.content.CallNotice;
import message.content.ChatMessage;
import message.content.ChatRoomInfo;
import message.content.InteractionItem;
import message.content.PictureAttachmentData;
import message.content.RecommendRoomInfo;
import message.content.TipsData;
import message.item.SessionManager;

public class InvitationMessageHandler implements MessageListener {

    @Override
    public void onMessageReceived(int chatType, int userId, long seqId, int msgType) {
        MessageManager.onRevokeResult(chatType, userId, seqId, msgType);
    }

    @Override
    public void onMessageSent(int id, int code, int err, int result, long msgId) {

    }

    @Override
    public void onSystemMessage(CallNotice notice) {
        // Call records are saved only when the notice belongs to the logged-in master user;
        // notices for any other id are ignored.
        if (notice.getUserId() == MasterManager.getMasterId()) {
            MessageManager.saveCallRecord(notice);
        }
    }

    @Override
    public void onMessageAdded(ChatMessage msg) {
        // Each attachment gets a local path keyed by target id and file id. Images (1) and voice
        // (3) also start a download for this message id, thumbnails (2) only get a path, and any
        // other type is left untouched.
        for (AttachmentData data : msg.getContents(AttachmentData.class)) {
            switch (data.getType()) {
                case 1:
                    data.setLocalPath(PathUtil.getImagePath(msg.getTargetId(), data.getFileId()));
                    AttachmentApi.downloadAttachment(msg.getMsgId(), data);
                    break;
                case 2:
                    data.setLocalPath(PathUtil.getThumbPath(msg.getTargetId(), data.getFileId()));
                    break;
                case 3:
                    data.setLocalPath(PathUtil.getVoicePath(msg.getTargetId(), data.getFileId()));
                    AttachmentApi.downloadAttachment(msg.getMsgId(), data);
                    break;
            }
        }
        // Replaces any time already on the message with the local clock in whole seconds,
        // truncated to int.
        msg.setTime((int) (System.currentTimeMillis() / 1000L));
        msg.setDirection(1); // received (1), so it shows and counts as such and its chat marks it read

        // Only special types get a status: 6 for chat type 1 and 4 for every other chat type.
        // Other types keep the status they already had, and the same block recurs in the callbacks
        // below.
        if (BaseMessageLayout.isSpecialType(msg.getMsgType())) {
            if (msg.getChatType() != 1) {
                msg.setStatus(4);
            } else {
                msg.setStatus(6);
            }
        }

        switch (msg.getTargetId()) {
            case SessionManager.SYSTEM_ID:
                // A message from 10000 is saved only when the privilege handler returns false.
                if (!PrivilegeMessageHandler.handlePrivilegeMessage(msg))
                    MessageManager.saveIncomingMessage(msg);
                break;

            case 10003:
                // A message from 10003 goes only to the offline handler, which stores just chat
                // type 11. Other chat types from this sender are not stored.
                OfflineMessageHandler.saveOfflineMessage(msg);
                break;

            default:
                MessageManager.saveIncomingMessage(msg);
                break;
        }
        // Posted after the switch, so it goes out for every message, whether or not it was stored.
        MessageProxy.sendMessage(40070001, msg.getTargetId());
    }

    @Override
    public void onMessageAcked(long seqId) {
        // Records the acked sequence id as the highest received one.
        UserSettings.setMaxRecvMsgId(seqId);
    }

    @Override
    public void onMessageExtraChanged(int code, ChatRoomInfo profile) {
        ChatMessage msg = new ChatMessage();
        int seqId = MessageUtils.nextSeqId();
        // Picks the other party: if the mode field equals the master id the kind field is used,
        // else mode. For example, with master 5, mode 5 and kind 9 the target is 9, and with mode
        // 7 it is 7.
        int openId = profile.getMode() == MasterManager.getMasterId() ? profile.getKind() : profile.getMode();
        int newRank = profile.getRank();

        msg.setChatType(102);
        msg.setLocalId(MessageUtils.nextLocalMsgId());
        msg.setSeqId(seqId);
        msg.setTargetId(openId);
        msg.setUserCard(UserCardLoader.getUserCard(openId));
        // The room rank is carried in the leave-time field.
        msg.setLeaveTime(newRank);

        // 添加消息内容
        if (profile.getLevel() == 1 && profile.getCount() == 0) {
            // Level 1 with a zero count becomes a picture message whose url is the room title.
            msg.setMsgType(1002);
            PictureAttachmentData content = new PictureAttachmentData(2);
            content.setUrl(profile.getTitle());
            msg.setContent(content);
        } else if (profile.getLevel() == 6 && profile.getCount() == 0 && profile.getKind() == MasterManager.getMasterId()) {
            // Level 6 with a zero count gives a type 15 tip with flag 2, but only when the master
            // is the kind side, so the chat is with the mode side.
            msg.setMsgType(1003);
            TipsData tips = new TipsData();
            tips.setTitle(profile.getTitle());
            tips.setFlag(2);
            tips.setTipsType(15);
            msg.setContent(tips);
        } else {
            // Everything else, including any nonzero count, becomes a plain type 8 tip of tips
            // type 11 carrying the title.
            msg.setMsgType(8);
            TipsData tips = new TipsData();
            tips.setTitle(profile.getTitle());
            tips.setTipsType(11);
            msg.setContent(tips);
        }

        if (BaseMessageLayout.isSpecialType(msg.getMsgType())) {
            if (msg.getChatType() != 1) {
                msg.setStatus(4);
            } else {
                msg.setStatus(6);
            }
        }

        // The privilege check runs only for a zero count, and its result is ignored. Unlike
        // onMessageAdded, the message is saved even when privilege items were stored.
        if (profile.getCount() == 0) {
            PrivilegeMessageHandler.handlePrivilegeMessage(msg);
        }
        MessageManager.saveIncomingMessage(msg);

        MessageProxy.sendMessage(40070001, msg.getTargetId());
    }

    @Override
    public void onMessageDeleted(int id, int msgId) {
        // The id is a result code: 1020050 and 0 each have their own toast, and any other value
        // gets the third one.
        if (id == 1020050) {
            AppUtils.showToast(R.string.invitation_had_yours);
        } else if (id == 0) {
            AppUtils.showToast(R.string.invitation_add_invitation_ok);
        } else {
            AppUtils.showToast(R.string.invitation_had_others);
        }
    }

    @Override
    public void onMessagesLoaded(int code, int chatType, int seqId, int condition, List<RecommendRoomInfo> list) {
        // Room lists for chat types other than 1 are dropped.
        if (chatType == 1)
            SessionManager.onRecommendRoomList(code, seqId, condition, list);
    }

    @Override
    public void onMessageStatusChanged(int id, int msgId, int reason) {
        // Posted before the stored tip is touched, and even when no tip is found.
        MessageProxy.sendMessage(40070026, id, msgId, reason);

        // Loads the newest special message for this msg id. If it has a tip, the reason becomes
        // the tip's flag and the message data is written back to the row with the same sms id;
        // with no row or no tip nothing is written.
        ChatMessage message = DatabaseManager.getDataTable(FunctionDatabase.class,
                MessageTable.class).loadLatestSpecialMessage(msgId);
        if (message != null) {
            TipsData tips = message.getContent(TipsData.class);
            if (tips != null) {
                tips.setFlag(reason);
                ContentValues values = new ContentValues();
                values.put("data", message.getData());
                DatabaseManager.getDataTable(FunctionDatabase.class,
                        MessageTable.class).updateMessageBySmsId(message.getSmsId(), values);
            }
        }

        // Id 0 means success and shows no toast. 1020051 and 1020063 have their own messages, and
        // any other code gets the generic failure.
        if (id != 0) {
            if (id == 1020051) {
                AppUtils.showToast(R.string.invitation_agree_fail);
            } else if (id == 1020063) {
                AppUtils.showToast(R.string.invitation_prentice_max_count);
            } else {
                AppUtils.showToast(R.string.invitation_add_invitation_fail);
            }
        }
    }

    @Override
    public void onSessionCleared(int result, int userId, int time) {
        // Nonzero results are ignored with no feedback, unlike onSessionStateChanged, which shows
        // a toast.
        if (result == 0) {
            ChatMessage msg = new ChatMessage();
            msg.setLocalId(MessageUtils.nextLocalMsgId());
            msg.setSeqId(MessageUtils.nextSeqId());
            msg.setMsgType(8);
            msg.setTargetId(userId);
            // The tip carries the time passed in. The highlight color is stored in the tips level
            // field.
            msg.setLeaveTime(time);

            TipsData tips = new TipsData();
            tips.setTipsType(16);
            tips.setTitle(AppUtils.getContext().getString(R.string.invitation_give_up_task_tips));
            tips.setContent(AppUtils.getContext().getString(R.string.invitation_give_up_task_high_light_tips));
            tips.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            msg.setContent(tips);

            if (BaseMessageLayout.isSpecialType(msg.getMsgType())) {
                if (msg.getChatType() != 1) {
                    msg.setStatus(4);
                } else {
                    msg.setStatus(6);
                }
            }

            // The privilege check's result is ignored here, so the tip is always saved and
            // announced.
            PrivilegeMessageHandler.handlePrivilegeMessage(msg);

            MessageManager.saveIncomingMessage(msg);
            MessageProxy.sendMessage(40070001, msg.getTargetId());
        }
    }

    @Override
    public void onSessionStateChanged(int result, int userId) {
        if (result == 0) {
            ChatMessage msg = new ChatMessage();
            msg.setLocalId(MessageUtils.nextLocalMsgId());
            msg.setSeqId(MessageUtils.nextSeqId());
            msg.setMsgType(8);
            msg.setTargetId(userId);
            // Here the tip's time is the local time in seconds, not a time passed in.
            msg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));

            TipsData tips = new TipsData();
            tips.setTitle(AppUtils.getContext().getString(R.string.invitation_apprentice_task_fail));
            msg.setContent(tips);

            if (BaseMessageLayout.isSpecialType(msg.getMsgType())) {
                if (msg.getChatType() != 1) {
                    msg.setStatus(4);
                } else {
                    msg.setStatus(6);
                }
            }

            PrivilegeMessageHandler.handlePrivilegeMessage(msg);
            MessageManager.saveIncomingMessage(msg);
            MessageProxy.sendMessage(40070001, msg.getTargetId());
        } else {
            // A failed state change only shows a toast; no message is created.
            AppUtils.showToast(R.string.invitation_give_up_rookie_terminator);
        }
    }

    @Override
    public void onMessageTextChanged(int result, int userId, String value, int count) {
        if (result == 0) {
            // Value and count are each stored twice, as text and count and again as praise name
            // and praise time. The record is inserted before the profile visit is reported.
            InteractionItem interionItem = new InteractionItem();
            interionItem.setKind(0);
            interionItem.setUserId(userId);
            interionItem.setText(value);
            interionItem.setCount(count);
            interionItem.setPraiseName(value);
            interionItem.setPraiseTime(count);
            MessageDbCommon.insertRecord(interionItem);

            SessionManager.onProfileVisit(interionItem);
        }
    }
}
